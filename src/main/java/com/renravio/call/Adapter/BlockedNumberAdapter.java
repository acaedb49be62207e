/*
 * Lists blocked numbers taken from maps. Each row shows the "blocked_incomming" value in display
 * form and the "updatedAt" string as a yyyy/MM/dd date. Taps are reported to the listener given at
 * construction as row positions, so the caller looks the entry up in its own list. updateData
 * replaces the list and rebinds all rows.
 */
package com.renravio.call.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.R;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class BlockedNumberAdapter extends RecyclerView.Adapter<BlockedNumberAdapter.BlockedNumberViewHolder> {
    /**
     * Held by reference; the listener's positions index into this list as it stood at the last
     * bind.
     */
    public List<Map> list;
    private BlockedNumberAdapter.BlockedNumberItemClickListener numberItemClickListener;

    public BlockedNumberAdapter(List<Map> list, BlockedNumberItemClickListener listener) {
        this.list = list;
        numberItemClickListener = listener;
        notifyDataSetChanged();
    }

    public void updateData(List<Map> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BlockedNumberViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.blocked_number_item, viewGroup, false);

        BlockedNumberViewHolder holder = new BlockedNumberViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BlockedNumberViewHolder viewHolder, final int position) {
        final Map map = list.get(position);
        String number = (String)map.get("blocked_incomming");
        viewHolder.blockedNumber.setText(PhoneNumbersUtil.formatFriendlyNumber(number));
        // The "updatedAt" string is converted to a Date by the helper, then formatted in the
        // default time zone.
        Date date = PhoneNumbersUtil.dateWithString((String)map.get("updatedAt"));
        viewHolder.blockTime.setText(DateFormat.format("yyyy/MM/dd", date).toString());
        // Each bind attaches a new listener that captures that bind's position. Because updateData
        // rebinds every row, the reported positions follow the new list.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberItemClickListener.blockedNumberItemClickAction(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Rows map one-to-one onto list entries, with no header or footer.
        return list.size();
    }

    public class BlockedNumberViewHolder extends RecyclerView.ViewHolder {
        TextView blockedNumber;
        TextView blockTime;
        public BlockedNumberViewHolder(View itemView) {
            super(itemView);
            blockedNumber = itemView.findViewById(R.id.blocked_label);
            blockTime = itemView.findViewById(R.id.time_label);
        }
    }

    public interface BlockedNumberItemClickListener {
        void blockedNumberItemClickAction(int position);
    }
}
