package com.ai3.Caculator.Xiaoli;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hello.ai3.caculator.R;

/**
 * Second key page of the portrait pager: functions and constants, set up by the activity.
 */
public class FragmentPageTwo extends Fragment {

	public interface BtnEvent2 {
		void initBtn2(View v, boolean isAnnotation);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_two, container, false);
		((BtnEvent2) getActivity()).initBtn2(v, true);
		return v;
	}
}
