/*
 * Fills the learn grid with ten key ids, set in onCreate so they exist before the base class
 * rebuilds its list in onResume; keyQuantity equals the array length and no cell is a -1
 * placeholder.
 */
package com.syrora.smallhost.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.syrora.smallhost.fragment.Callback.FragmentChangeCallback;

public class DevIirCopyToLearnVoiceFragment extends DevIirCopyToLearnFragment{
	public static int keyQuantity=10;
   @SuppressLint("ValidFragment")
   public DevIirCopyToLearnVoiceFragment(FragmentChangeCallback ichange) {
	super(ichange);
}
   
public DevIirCopyToLearnVoiceFragment() {
		
	}
@Override
public void onActivityCreated(@Nullable Bundle savedInstanceState) {
	// Adds nothing to the base behaviour.
	super.onActivityCreated(savedInstanceState);
}

@Override
public void onCreate(@Nullable Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	positionInArray= new int[]{0,12,15,14,77,78,79,80,4,3};
}

   
}
