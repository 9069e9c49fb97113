/*
 * Fills the learn grid with eleven key ids, set in onCreate before the base class rebuilds its
 * list on resume; keyQuantity matches the array length.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;

public class DevIirCopyToLearnXiaomiboxFragment extends DevIirCopyToLearnFragment{
	public static int keyQuantity=11;
public DevIirCopyToLearnXiaomiboxFragment() {
		
	}
@SuppressLint("ValidFragment")
public DevIirCopyToLearnXiaomiboxFragment(FragmentChangeCallback ichange) {
	super(ichange);
}
@Override
public void onCreate(@Nullable Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	positionInArray= new int[]{0,16,15,17,77,78,79,80,3,4,12};
}
    
}
