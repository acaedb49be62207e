/*
 * EditText that reports each selection or cursor change to an optional listener, after the
 * platform has applied it.
 */
package com.renravio.call.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class NotSelectEditText extends AppCompatEditText{
    private EditTextSelectionChanged editTextSelectionChanged;

    public void setEditTextSelectionChanged(EditTextSelectionChanged editTextSelectionChanged) {
        this.editTextSelectionChanged = editTextSelectionChanged;
    }

    /**
     * Only the XML constructor exists, so the view is meant to be created from layouts.
     */
    public NotSelectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is left entirely to the parent class.
        super.onDraw(canvas);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The parent runs first so the new selection is in place before the listener sees it; the
        // null check also covers calls made before a listener is set.
        super.onSelectionChanged(selStart, selEnd);
        if(editTextSelectionChanged != null){
            editTextSelectionChanged.selectionChanged(selStart, selEnd);
        }
    }

    public interface EditTextSelectionChanged{
        void selectionChanged(int selStart, int selEnd);
    }
}
