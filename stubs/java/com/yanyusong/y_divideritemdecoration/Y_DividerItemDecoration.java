// Stand-in for com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration (the Y_DividerItemDecoration
// library, not served): reserves and paints, above and below each item, the lines getDivider asks for.
package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final float density;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    public Y_DividerItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public abstract Y_Divider getDivider(int itemPosition);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        Y_Divider divider = getDivider(position);
        // Left and right offsets stay zero because this stub has no left or right lines, whereas
        // the library also reserves space for them when they are set.
        outRect.set(0, px(divider.topSideLine), 0, px(divider.bottomSideLine));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Y_Divider divider = getDivider(position);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int dy = Math.round(child.getTranslationY());
            int top = px(divider.topSideLine);
            if (top > 0) {
                drawLine(c, divider.topSideLine, bounds.top + dy, bounds.top + dy + top);
            }
            int bottom = px(divider.bottomSideLine);
            if (bottom > 0) {
                drawLine(c, divider.bottomSideLine, bounds.bottom + dy - bottom, bounds.bottom + dy);
            }
        }
    }

    private void drawLine(Canvas c, Y_Divider.SideLine line, int top, int bottom) {
        paint.setColor(line.color);
        c.drawRect(bounds.left + line.startPaddingDp * density, top,
                bounds.right - line.endPaddingDp * density, bottom, paint);
    }

    private int px(Y_Divider.SideLine line) {
        return line == null || !line.isHave ? 0 : Math.round(line.widthDp * density);
    }
}
