/*
 * Fills the learn grid with the 25 key ids of a TV remote, set in onCreate so the array exists
 * before the base class rebuilds its list in onResume; keyQuantity matches that count.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;

public class DevIirCopyToLearnTvFragment extends DevIirCopyToLearnFragment{
	public static int keyQuantity=25;
public DevIirCopyToLearnTvFragment() {
		
	}
@SuppressLint("ValidFragment")
public DevIirCopyToLearnTvFragment(FragmentChangeCallback ichange) {
	super(ichange);
}

@Override
public void onCreate(@Nullable Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	positionInArray= new int[]{0,15,14,31,77,78,79,80,//0-7 
			1,2,3,4,21,22,23, //8-14    
			16,24,25,26,20,27,28,29,30,12};//15-24键
}

}
