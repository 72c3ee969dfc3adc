/*
 * Receives download progress as the total size, the bytes so far and a speed.
 */
package com.landara.sdk;

public interface ProgressListener {

	public void onProgress(long totalSize, long currentSize, int speed);

}
