/*
 * Lists free numbers as maps with a "number" key and marks the one equal to the current selection
 * with an icon. A tap stores the tapped map as the selection, tells the listener and rebinds every
 * row, so the old mark is cleared and the new one shown. Tapping the number that is already
 * selected does nothing. The selection is kept when setFreeNumbers replaces the list, so an entry
 * with the same number in the new list is still marked.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFreeNumAdapter extends RecyclerView.Adapter<SelectFreeNumAdapter.SelectFreeNumViewHolder> implements View.OnClickListener {
    private List freeNumbers;
    /**
     * Null until the first tap; compared by its "number" value, not by map identity.
     */
    private Map selectedNumInfo;
    private SelectFreeNumListener lisnter;

    public void setLisnter(SelectFreeNumListener lisnter) {
        this.lisnter = lisnter;
    }

    public void setFreeNumbers(List freeNumbes) {
        this.freeNumbers = freeNumbes;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SelectFreeNumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.select_code_item, parent, false);
        SelectFreeNumViewHolder viewHolder = new SelectFreeNumViewHolder(itemView);
        itemView.setOnClickListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectFreeNumViewHolder holder, int position) {
        // Position goes in the tag so onClick can find the tapped entry; it is rewritten on each
        // bind because views are recycled.
        holder.itemView.setTag(position);
        Map numberInfo = (Map) this.freeNumbers.get(position);
        String number = (String) numberInfo.get("number");
        holder.numberTxtView.setText(number);

        if (this.selectedNumInfo != null) {
            String selectedNumber = (String) this.selectedNumInfo.get("number");
            // The selected entry must have a non-null "number", since equals is called on it.
            if (selectedNumber.equals(number)) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (this.freeNumbers == null) {
            return 0;
        }
        return this.freeNumbers.size();
    }

    @Override
    public void onClick(View v) {
        int tag = (int) v.getTag();

        // Skips a tag that no longer points into the current list.
        if (tag >= this.freeNumbers.size()) {
            return;
        }

        // Entries must be HashMap instances for this cast and for the listener's parameter type.
        HashMap numberInfo = (HashMap) this.freeNumbers.get(tag);

        if (this.selectedNumInfo != null) {
            Object tappedNumber = numberInfo.get("number");
            Object selectedNumber = this.selectedNumInfo.get("number");
            // Re-tapping the selected number returns before the listener is called and before any
            // refresh.
            if (tappedNumber.equals(selectedNumber)) {
                return;
            }
        }

        this.selectedNumInfo = numberInfo;

        if (this.lisnter != null) {
            this.lisnter.didSelectedNumber(numberInfo);
        }

        this.notifyDataSetChanged();
    }

    public static class SelectFreeNumViewHolder extends RecyclerView.ViewHolder {
        TextView numberTxtView;
        ImageView selectedIcon;

        public SelectFreeNumViewHolder(View itemView) {
            super(itemView);

            this.numberTxtView = (TextView) itemView.findViewById(R.id.select_code_item_content);
            this.selectedIcon = (ImageView) itemView.findViewById(R.id.select_code_item_icon);
        }
    }

    public interface SelectFreeNumListener {
        void didSelectedNumber(HashMap numberInfo);
    }
}
