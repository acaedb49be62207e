package com.renravio.call.Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.renravio.call.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of the index letters of a vertical list (a LinearLayoutManager) whose adapter is an
 * IndexAdapter, in list order; touching or sliding over a letter scrolls the list to the first row
 * with that index.
 */
public class ZSideBar extends View {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private List<String> indexes = new ArrayList<>();
    private Paint paint;

    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            reloadIndexes();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            reloadIndexes();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            reloadIndexes();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            reloadIndexes();
        }
    };

    public ZSideBar(Context context) {
        this(context, null);
    }

    public ZSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * The recycler's adapter must be set and implement IndexAdapter; the letters follow its data
     * from then on. Calling it again moves the bar to the recycler's current adapter.
     */
    public void setupWithRecycler(RecyclerView recyclerView) {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(observer);
        }
        this.recyclerView = recyclerView;
        this.adapter = recyclerView.getAdapter();
        adapter.registerAdapterDataObserver(observer);
        reloadIndexes();
    }

    private void reloadIndexes() {
        indexes.clear();
        IndexAdapter indexAdapter = (IndexAdapter) adapter;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            String index = indexAdapter.getIndexForItemAtPosition(i);
            if (index != null && index.length() > 0 && !indexes.contains(index)) {
                indexes.add(index);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexes.size() == 0) {
            return;
        }
        float cellHeight = cellHeight();
        // Letters sit in equal cells from the top, each centred in its cell.
        float baseline = (cellHeight - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < indexes.size(); i++) {
            canvas.drawText(indexes.get(i), getWidth() / 2f, i * cellHeight + baseline, paint);
        }
    }

    /**
     * The letters get as much room as the bar has, but no more than twice their text size each.
     */
    private float cellHeight() {
        return Math.min((float) getHeight() / indexes.size(), paint.getTextSize() * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexes.size() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sidebar_pressed));
                int i = (int) (event.getY() / cellHeight());
                if (i >= 0 && i < indexes.size()) {
                    scrollToIndex(indexes.get(i));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(0);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToIndex(String index) {
        IndexAdapter indexAdapter = (IndexAdapter) adapter;
        for (int p = 0; p < adapter.getItemCount(); p++) {
            if (index.equals(indexAdapter.getIndexForItemAtPosition(p))) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(p, 0);
                return;
            }
        }
    }
}
