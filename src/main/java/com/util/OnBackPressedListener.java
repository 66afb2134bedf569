/*
 * A single-method callback whose doBack returns a boolean to its caller.
 */
package com.util;

public interface OnBackPressedListener {
    boolean doBack();
}
