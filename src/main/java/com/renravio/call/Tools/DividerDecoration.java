/*
 * Reserves one pixel below each row through getItemOffsets, then paints a rectangle in the divider
 * colour into that gap in onDraw. The rectangle spans the list's width inside its left and right
 * padding.
 */
package com.renravio.call.Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renravio.call.R;

/**
 * A one-pixel line under every row of a vertical list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Paint paint;
    private int height = 1;

    public DividerDecoration(Context context) {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.divider_line));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom inset makes room for the line drawn in onDraw, so it does not overlap the
        // next row.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Each child's bottom edge is the top of its gap; e.g. a row ending at y=120 gets a
            // line from 120 to 121.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
