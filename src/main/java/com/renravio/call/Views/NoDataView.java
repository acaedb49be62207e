/*
 * Inflates the nodata_view layout, an image plus a text, and configNoDataView fills both in.
 */
package com.renravio.call.Views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravio.call.R;

public class NoDataView extends ConstraintLayout {
    private ImageView nodata_img;
    private TextView nodata_des;
    public NoDataView(Context context) {
        this(context, null);
    }

    public NoDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so the two child views always exist.
        LayoutInflater.from(context).inflate(R.layout.nodata_view, this);
        nodata_img = findViewById(R.id.nodata_img);
        nodata_des = findViewById(R.id.nodata_textView);
    }

    /**
     * drawableId must be a drawable resource id; the message replaces any text set earlier.
     */
    public void configNoDataView(int drawableId, String message){
        nodata_img.setImageResource(drawableId);
        nodata_des.setText(message);
    }
}
