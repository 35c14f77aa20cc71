/*
 * An EditText that shows a clear icon at its end while it holds text and empties itself when that
 * icon is tapped; every text change is also passed to an optional OnAfterTextChanged.
 */
package com.auth.app16.cores.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** EditText with a clear cross at its end while it holds text. */
public class EditTextWithDelete extends EditText {
    public interface OnAfterTextChanged {
        void onAfter(String text);
    }

    private OnAfterTextChanged mAfter;
    private final Drawable mDelete;

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDelete = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is a square as wide as the text size in pixels, and the tap test in
        // onTouchEvent uses that width.
        int size = (int) getTextSize();
        mDelete.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing through the icon comes back here too, so the icon hides again and
                // mAfter receives an empty string.
                setCompoundDrawables(null, null, s.length() > 0 ? mDelete : null, null);
                if (mAfter != null) mAfter.onAfter(s.toString());
            }
        });
    }

    public void setOnAfterTextChanged(OnAfterTextChanged after) {
        mAfter = after;
    }

    public String getTextString() {
        return getText().toString();
    }

    /** A tap on the cross clears the text. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A lift counts only while the icon shows and only at or right of width minus right
        // padding minus icon width; for example, width 500, padding 20 and icon 40 gives x >= 440.
        // Any other touch goes to normal editing.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - mDelete.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
