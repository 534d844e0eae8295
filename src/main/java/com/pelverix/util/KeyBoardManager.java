/*
 * Shows and hides the soft keyboard through the input method service. Each getInstance call builds
 * a new wrapper, and every method does nothing when the service or its argument is missing.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的显示与隐藏。
 */
public class KeyBoardManager {

    private final InputMethodManager imm;

    private KeyBoardManager(Context context) {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static KeyBoardManager getInstance(Context context) {
        return new KeyBoardManager(context);
    }

    public void showSoftInput(EditText editText) {
        if (editText == null || imm == null) {
            return;
        }
        // The input method shows the keyboard for the focused view, so focus is taken first.
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInputFromView(EditText editText) {
        if (editText != null) {
            // A view that is not attached to a window has a null token, which the next method
            // ignores.
            hideSoftInputFromWindow(editText.getWindowToken());
        }
    }

    public void hideSoftInputFromWindow(IBinder token) {
        if (token != null && imm != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }
}
