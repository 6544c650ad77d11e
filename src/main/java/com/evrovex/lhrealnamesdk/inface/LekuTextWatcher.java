/*
 * Supplies empty default bodies for all three TextWatcher callbacks, so an implementation
 * overrides only what it needs; having no abstract method, it cannot be written as a lambda.
 */
package com.evrovex.lhrealnamesdk.inface;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 空实现的TextWatcher, 只重写需要的方法
 */
public interface LekuTextWatcher extends TextWatcher {

    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    default void afterTextChanged(Editable s) {
    }
}
