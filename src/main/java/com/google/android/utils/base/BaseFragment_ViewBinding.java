/*
 * Holds the fragment a binding was made for and clears it on unbind; a second unbind throws
 * IllegalStateException, and subclasses must null their own fields before calling this.
 */
package com.google.android.utils.base;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import unnamed.BaseFragment;

public class BaseFragment_ViewBinding implements Unbinder {
    private BaseFragment target;

    public BaseFragment_ViewBinding(BaseFragment target, View source) {
        this.target = target;
    }

    @CallSuper
    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
