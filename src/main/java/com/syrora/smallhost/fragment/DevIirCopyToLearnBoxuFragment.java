/*
 * Same screen as DevIirCopyToLearnFragment with its own key set: onCreate, after the parent's
 * onCreate and before the view is created, replaces positionInArray with 24 key ids.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;

public class DevIirCopyToLearnBoxuFragment extends DevIirCopyToLearnFragment {

	public DevIirCopyToLearnBoxuFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public DevIirCopyToLearnBoxuFragment(FragmentChangeCallback iCallback) {
		super(iCallback);
	}

	/**
	 * Equals the number of ids assigned in onCreate.
	 */
	public static int keyQuantity = 24;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		positionInArray = new int[] { 19, 14, 15, 12, 77, 78, 79, 80,
				1, 2, 3, 4, 21, 22, 23, 16, 24, 25, 26, 20, 27, 28, 29, 30 };
	}
}
