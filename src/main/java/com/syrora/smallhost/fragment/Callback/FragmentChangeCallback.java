/*
 * Declares the contract for moving between support-library fragments: the add overloads open a
 * fragment of class cls with a Bundle, one also taking the current page's tag, and the pop
 * overloads act on a FragmentManager's stack.
 */
package com.syrora.smallhost.fragment.Callback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.lang.reflect.InvocationTargetException;

public interface FragmentChangeCallback {

    /**
     * The throws clause lets reflective failures in instantiating cls reach the caller unchanged.
     */
    void addFragmentChange(Fragment fromFragment, Class<? extends Fragment> cls, Bundle bundle) throws IllegalAccessException, java.lang.InstantiationException, NoSuchMethodException, InvocationTargetException;

    void addFragmentChange(Fragment fromFragment, Class<? extends Fragment> cls, Bundle bundle, String currentPageTag) throws IllegalAccessException, java.lang.InstantiationException, NoSuchMethodException, InvocationTargetException;

    void popFragmentChange(FragmentManager manager, String toPageTag, int backCount);

    void popFragmentChange(FragmentManager manager);
}
