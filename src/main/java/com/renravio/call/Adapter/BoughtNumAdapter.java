/*
 * Displays rows of title and value text taken from maps and reports the tapped row's map to a
 * listener. The adapter is every row's click handler and finds the tapped row through the position
 * tag set in onBindViewHolder. setDataSource replaces the list and rebinds all rows; the row count
 * is 0 while no list is set. A nested item decoration puts a white line of width 15 above every
 * row to space them apart.
 */
package com.renravio.call.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renravio.call.R;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoughtNumAdapter extends RecyclerView.Adapter<BoughtNumAdapter.BoughtNumberViewHolder> implements View.OnClickListener{
    public interface  BoughtNumAdapterListener {
        void didTappedRowInfo(Map info);
    }
    private BoughtNumAdapterListener listener;
    /**
     * Raw list of maps. Each element is cast to HashMap when bound and to Map when tapped, and
     * null means no rows.
     */
    private List dataSource;
    public void setDataSource(List dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    public void setListener(BoughtNumAdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public BoughtNumberViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bought_num_item, viewGroup, false);
        BoughtNumberViewHolder holder = new BoughtNumberViewHolder(view);
        // A single handler serves all rows; the row is known only through the tag written at bind
        // time.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BoughtNumberViewHolder boughtNumberViewHolder, int i) {
        // Rebinding rewrites the tag, so a recycled view always reports its current position.
        boughtNumberViewHolder.itemView.setTag(i);
        HashMap rowMap = (HashMap)dataSource.get(i);
        // String.valueOf turns a missing key into the text "null" instead of throwing.
        boughtNumberViewHolder.titleTxtView.setText(String.valueOf(rowMap.get("title")));
        boughtNumberViewHolder.contentView.setText(String.valueOf(rowMap.get("value")));
    }

    @Override
    public int getItemCount() {
        // Until setDataSource supplies a list, the adapter shows no rows.
        if (dataSource == null) {
            return 0;
        }
        return dataSource.size();
    }

    @Override
    public void onClick(View view) {
        int position = (int)view.getTag();
        Map rowMap = (Map)dataSource.get(position);
        // Taps are ignored while no listener is set.
        if (listener != null) {
            listener.didTappedRowInfo(rowMap);
        }
    }

    public static class BoughtNumberViewHolder extends RecyclerView.ViewHolder {
        TextView titleTxtView;
        TextView contentView;
        public BoughtNumberViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTxtView = (TextView)itemView.findViewById(R.id.bought_num_item_title);
            contentView = (TextView) itemView.findViewById(R.id.bought_num_item_content);
        }
    }

    public static class BoughtNumDividerDecoration extends Y_DividerItemDecoration {

        public BoughtNumDividerDecoration(Context context) {
            super(context);
        }

        @Override
        public Y_Divider getDivider(int itemPosition) {
            // The same divider is returned for every position: a white line of width 15 on each
            // row's top side and no other sides.
            return new Y_DividerBuilder()
                    .setTopSideLine(true,Color.WHITE, 15f, 0, 0)
                    .create();
        }
    }
}
