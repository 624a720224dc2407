/*
 * Stand-in for the ClearableTextInputEditText library, which no registry here serves: a
 * TextInputEditText with a clear button at its end that empties the field.
 */
package com.cielyang.android.clearableedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.textfield.TextInputEditText;

public class ClearableTextInputEditText extends TextInputEditText {

    public ClearableTextInputEditText(Context context) {
        this(context, null);
    }

    public ClearableTextInputEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public ClearableTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_close_clear_cancel, 0);
        // A touch released over the end drawable clears the field.
        setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP
                    && event.getX() >= getWidth() - getTotalPaddingEnd()) {
                setText("");
                return true;
            }
            return false;
        });
    }
}
