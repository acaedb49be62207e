/*
 * Inflates the keypad layout, collects every button from the child groups of the rows container
 * and makes itself their click listener. A tap passes the tapped view's tag, cast to String, to
 * the NumberBoardListener. configUIStyleForDTMFKeyPad restyles the same buttons after
 * construction, finding them again through keys().
 */
package com.renravio.call.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renravio.call.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The 0-9, * and # keypad; a tap hands the key's text to the listener.
 */
public class KeyboardNum extends ConstraintLayout implements View.OnClickListener {
    private NumberBoardListener numberBoardListener;
    private ViewGroup rows;

    public void setNumberBoardListener(NumberBoardListener numberBoardListener) {
        this.numberBoardListener = numberBoardListener;
    }

    public KeyboardNum(Context context) {
        this(context, null);
    }

    public KeyboardNum(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardNum(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_keyboard_num, this);
        // The rows container is kept because both the constructor and the restyling walk its
        // children to find the keys.
        rows = findViewById(R.id.keyboard_num_rows);
        for (Button key : keys()) {
            key.setOnClickListener(this);
        }
    }

    /**
     * The in-call style: light keys on a dark panel.
     */
    public void configUIStyleForDTMFKeyPad() {
        rows.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.keypad_dtmf_background));
        // One tint instance is shared by every key.
        ColorStateList keyColor = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.keypad_dtmf_key));
        for (Button key : keys()) {
            ViewCompat.setBackgroundTintList(key, keyColor);
            key.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    /**
     * Assumes two levels: each child of rows is a ViewGroup row, and each child of a row is a
     * Button; any other view there makes a cast throw ClassCastException. For example, four rows
     * of three give twelve buttons in row-major order.
     */
    private List<Button> keys() {
        List<Button> keys = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                keys.add((Button) row.getChildAt(j));
            }
        }
        return keys;
    }

    @Override
    public void onClick(View v) {
        // Taps with no listener set are ignored.
        if (numberBoardListener != null) {
            // The key text comes from the button's tag, not its label, so each key needs a String
            // tag in the layout; a key with no tag passes null.
            numberBoardListener.didClickedNumber((String) v.getTag());
        }
    }

    public interface NumberBoardListener {
        void didClickedNumber(String key);
    }
}
