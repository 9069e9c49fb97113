/*
 * Same screen as DevIirCopyToLearnFragment with a 16-key set placed into positionInArray in
 * onCreate, and each entity additionally given a second key id from
 * GlobalConstant.iirDvdKeyValueLink in upgradeData.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.syrora.smallhost.config.GlobalConstant;
import com.syrora.smallhost.entity.DevIirLearnKeyEntity;
import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;

import java.util.ArrayList;

public class DevIirCopyToLearnDVDFragment extends DevIirCopyToLearnFragment {

	public DevIirCopyToLearnDVDFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public DevIirCopyToLearnDVDFragment(FragmentChangeCallback iCallback) {
		super(iCallback);
	}

	/**
	 * Equals the number of ids assigned in onCreate.
	 */
	public static int keyQuantity = 16;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		positionInArray = new int[] { 0, 13, 15, 14, 77, 78, 79, 80,
				5, 8, 7, 6, 9, 10, 11, 12};

	}

	@Override
	protected void upgradeData(ArrayList<DevIirLearnKeyEntity> data) {

		// The parent's processing runs first; a failing lookup for one entity is printed, and the
		// loop goes on with the next.
		super.upgradeData(data);
		for (DevIirLearnKeyEntity entity : data) {
			try {
				entity.setThreeKeyId(GlobalConstant.iirDvdKeyValueLink
						.get(entity.getKeyId()));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
