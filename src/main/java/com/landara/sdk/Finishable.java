package com.landara.sdk;

/**
 * What a panel calls when it is done.
 */
public interface Finishable {

    void onFinish();

    void finish();
}
