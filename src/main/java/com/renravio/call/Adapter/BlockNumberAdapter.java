/*
 * Shows a fixed list of five localized reason strings as a single-choice list. The selected row
 * shows a checked image and the others an unchecked one. A tap moves the selection, refreshes the
 * old and new rows, and hands the chosen string to the listener. Each item view's tag carries the
 * row position from onBindViewHolder to onClick.
 */
package com.renravio.call.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravio.call.R;
import com.dalvomex.DalvoMex;

import java.util.ArrayList;

public class BlockNumberAdapter extends RecyclerView.Adapter<BlockNumberAdapter.BlockNumberViewHolder> implements View.OnClickListener{
    public ArrayList<String> datas = new ArrayList<>();
    private BlockNumberAdapter.BlockNumberItemClickListener numberItemClickListener;
    /**
     * Index into datas of the chosen row; set to 0 in initDatas, so the first reason starts out
     * selected.
     */
    private int selectedPosition;

    public void setNumberItemClickListener(BlockNumberItemClickListener listener) {
        numberItemClickListener = listener;
    }

    public BlockNumberAdapter() {
        initDatas();
    }
    private void initDatas() {
        datas.add(DalvoMex.getApplicationContext().getString(R.string.mediation));
        datas.add(DalvoMex.getApplicationContext().getString(R.string.insurance));
        datas.add(DalvoMex.getApplicationContext().getString(R.string.ads));
        datas.add(DalvoMex.getApplicationContext().getString(R.string.fraud));
        datas.add(DalvoMex.getApplicationContext().getString(R.string.others));
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BlockNumberViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.block_number_item, viewGroup, false);
        // The adapter itself handles every row's clicks and learns which row was tapped from the
        // view tag set at bind time.
        view.setOnClickListener(this);

        BlockNumberViewHolder holder = new BlockNumberViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BlockNumberViewHolder blockNumberViewHolder, int position) {
        // Stored as an Integer tag that onClick reads back; rebinding updates it when a recycled
        // view moves to another position.
        blockNumberViewHolder.itemView.setTag(position);
        blockNumberViewHolder.title.setText(datas.get(position));
        if (selectedPosition == position) {
            blockNumberViewHolder.selectImg.setImageResource(R.mipmap.ic_slected_ep);
        } else {
            blockNumberViewHolder.selectImg.setImageResource(R.mipmap.contact_normal);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onClick(View v) {
        // The old row is refreshed before the index changes so that both the previous and the new
        // row redraw; tapping the selected row just redraws it twice.
        notifyItemChanged(selectedPosition);
        selectedPosition = (int)v.getTag();
        notifyItemChanged(selectedPosition);
        // The listener receives the reason text, not its position. setNumberItemClickListener must
        // be called before any tap, as the listener is invoked directly.
        numberItemClickListener.blockNumberItemClickAction(datas.get(selectedPosition));
    }

    public class BlockNumberViewHolder extends RecyclerView.ViewHolder {
        ImageView selectImg;
        TextView title;
        public BlockNumberViewHolder(View itemView) {
            super(itemView);
            selectImg = itemView.findViewById(R.id.block_selectImg);
            title = itemView.findViewById(R.id.block_title);
        }
    }

    public interface BlockNumberItemClickListener {
        void blockNumberItemClickAction(String number);
    }
}
