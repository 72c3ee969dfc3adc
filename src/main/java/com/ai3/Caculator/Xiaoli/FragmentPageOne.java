package com.ai3.Caculator.Xiaoli;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hello.ai3.caculator.R;

/**
 * First key page of the portrait pager: digits and operators, set up by the activity.
 */
public class FragmentPageOne extends Fragment {

	public interface BtnEvent {
		void initBtn(View v, boolean isAnnotation);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_one, container, false);
		((BtnEvent) getActivity()).initBtn(v, true);
		return v;
	}
}
