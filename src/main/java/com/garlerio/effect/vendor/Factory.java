/*
 * Creates a fragment of the given class through its no-argument constructor and stores the layout
 * id in its arguments under "layoutResId". If creation fails, it prints the stack trace and
 * returns a plain BaseFragment built with withLayoutResId.
 */
package com.garlerio.effect.vendor;

import android.os.Bundle;

import com.garlerio.effect.support.BaseFragment;

public class Factory {
    public static <T extends BaseFragment> T createFragment(Class<T> fragmentClass, int layoutId) {
        try {
            T fragment = fragmentClass.newInstance();
            Bundle args = new Bundle();
            args.putInt("layoutResId", layoutId);
            fragment.setArguments(args);

            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return (T)(new BaseFragment().withLayoutResId(layoutId));
        }
    }
}
