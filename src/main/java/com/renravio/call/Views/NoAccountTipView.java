/*
 * Inflates the noaccount_tip layout into this ConstraintLayout and forwards taps on its register
 * and cancel buttons to a NoAccountTipClipListener.
 */
package com.renravio.call.Views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.renravio.call.R;

public class NoAccountTipView extends ConstraintLayout{
    /**
     * Must be set before either button can be tapped, since the click handlers call it without a
     * null check.
     */
    private NoAccountTipClipListener noAccountTipClipListener;

    public void setNoAccountTipClipListener(NoAccountTipClipListener noAccountTipClipListener) {
        this.noAccountTipClipListener = noAccountTipClipListener;
    }

    public NoAccountTipView(Context context) {
        this(context, null);
    }

    public NoAccountTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoAccountTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the layout's views directly to this view.
        LayoutInflater.from(context).inflate(R.layout.noaccount_tip, this);
        Button registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noAccountTipClipListener.noAccountRegisterAction();
            }
        });
        Button cancelBtn = findViewById(R.id.tip_cancel);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noAccountTipClipListener.noAccountViewCancelAction();
            }
        });
    }

    /**
     * Callbacks for the register button and the cancel button, one method each.
     */
    public interface NoAccountTipClipListener {
        void noAccountRegisterAction();

        void noAccountViewCancelAction();
    }

}
