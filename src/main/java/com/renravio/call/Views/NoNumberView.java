/*
 * Inflates the view_nonumber layout and reports taps on its buy button to an optional
 * BuyNumListener.
 */
package com.renravio.call.Views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renravio.call.R;

public class NoNumberView extends ConstraintLayout implements View.OnClickListener{
    private BuyNumListener listener;
    private ImageView imgView;
    private Button buyBtn;

    public void setListener(BuyNumListener listener) {
        this.listener = listener;
    }

    public NoNumberView(Context context) {
        // This constructor skips inflation, so imgView and buyBtn stay null and the view shows
        // nothing.
        super(context);
    }

    public NoNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_nonumber, this);
        imgView = findViewById(R.id.nonum_img);
        buyBtn = findViewById(R.id.nonum_btn);
        // The view is its own click listener, and the onClick below forwards the tap.
        buyBtn.setOnClickListener(this);
        buyBtn.setText(R.string.get_a_phone_number);
    }

    @Override
    public void onClick(View v) {
        // A tap with no listener set is ignored.
        if(listener != null){
            listener.buyNumTapped();
        }
    }

    public interface BuyNumListener{
        void buyNumTapped();
    }
}
