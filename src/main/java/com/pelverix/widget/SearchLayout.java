/*
 * Horizontal bar holding one single-line search field, with 8 dp padding on every side. Callers
 * follow typing through addTextWatcher, or take the field from getEditText to handle the search
 * key that the IME option puts on the keyboard.
 */
package com.pelverix.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Search bar of the bookshelf: one single-line text field.
 */
public class SearchLayout extends LinearLayout {

    private final EditText editText;

    public SearchLayout(Context context) {
        this(context, null);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint("搜索书架");
        // Only asks the keyboard to show a search action; reacting to it is left to whoever holds
        // the field.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public EditText getEditText() {
        return editText;
    }
}
