/*
 * Inflates the panel layout into itself, finds its start button and registers itself as that
 * button's click listener. Each tap then reaches onClick and is passed on to whatever
 * FreedTrailListener was last set with setFreedListner.
 */
package com.renravio.call.Views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.renravio.call.R;

/**
 * The free-trial panel; its button forwards taps to the listener.
 */
public class FreedTrailView extends ConstraintLayout implements View.OnClickListener {
    private FreedTrailListener freedListner;

    /**
     * The listener can be set or replaced at any time, also after inflation; passing null stops
     * forwarding.
     */
    public void setFreedListner(FreedTrailListener freedListner) {
        this.freedListner = freedListner;
    }

    public FreedTrailView(Context context) {
        this(context, null);
    }

    public FreedTrailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreedTrailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this makes the layout's views children of the panel, so the findViewById
        // below finds the button.
        LayoutInflater.from(context).inflate(R.layout.view_freed_trail, this);
        Button startBtn = findViewById(R.id.freed_trail_btn);
        startBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps with no listener set are ignored.
        if (freedListner != null) {
            freedListner.startFreeTrailTapped();
        }
    }

    public interface FreedTrailListener {
        void startFreeTrailTapped();
    }
}
