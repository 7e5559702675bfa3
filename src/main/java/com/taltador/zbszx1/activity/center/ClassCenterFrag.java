/*
 * Fragment that only shows the frag_center layout, with no logic of its own.
 */
package com.taltador.zbszx1.activity.center;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltador.zbszx1.R;

/***
 * 课程中心
 */
public class ClassCenterFrag extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here; the fragment manager adds the view to the container.
		return inflater.inflate(R.layout.frag_center, container, false);
	}
}
