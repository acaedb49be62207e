/*
 * Shows a country picker list whose rows are country maps with "name", "countryCode", "prefix" and
 * "img" keys, grouped under sticky letter headers. configCountryInfo fills the shared dataSource
 * list in one of two ways: it stores the list as given, or in search mode it flattens grouped
 * results and counts the first group as the "*" section. Binding, header lookup and clicks all
 * index that same list by adapter position. Each row's tag carries its position, so onClick can
 * find the tapped map and pass it to the listener. Header ids come from a lazily built table that
 * maps each index letter to a fixed number.
 */
package com.renravio.call.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravio.call.BuyNumbers.LocalManager;
import com.renravio.call.R;
import com.renravio.call.Tools.IndexAdapter;
import com.dalvomex.DalvoMex;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectCountryAdapter extends RecyclerView.Adapter<SelectCountryAdapter.SelectCountryViewHolder> implements View.OnClickListener, IndexAdapter, StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Raw list of country maps; it is null until configCountryInfo runs, which getItemCount treats
     * as an empty list.
     */
    private ArrayList dataSource;
    /**
     * Compared with each row's "countryCode" to decide which row shows the check icon.
     */
    private String selectedCountryCode;
    private Listener listener;
    /**
     * Number of leading rows grouped under the "*" header. It is set only in search mode; every
     * config starts it at 0 again.
     */
    private int mostUsedCountryCount = 0;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void didTappedCountryInfo(Map countryInfo);
    }

    public static class SelectCountryDividerDecoration extends Y_DividerItemDecoration {
        public SelectCountryDividerDecoration(Context context) {
            super(context);
        }

        @Override
        public Y_Divider getDivider(int itemPosition) {
            // Returns the same light gray bottom line for every position, so no row is drawn
            // differently.
            return new Y_DividerBuilder().setBottomSideLine(true, Color.rgb(230, 230, 230), 1.0f, 0.0f, 0.0f).create();
        }
    }

    @NonNull
    @Override
    public SelectCountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.select_country_item, parent, false);
        SelectCountryViewHolder viewHolder = new SelectCountryViewHolder(itemView);
        // The adapter itself handles row clicks and reads back the position that onBindViewHolder
        // stores in the tag.
        itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectCountryViewHolder holder, int position) {
        // The tag must be refreshed on every bind because recycled views keep the tag of the row
        // they showed before.
        holder.itemView.setTag(position);
        Map oneCountryInfo = (Map) this.dataSource.get(position);
        // Each entry must carry a non-null "countryCode" string, since equals is called on it.
        boolean showSelectedIcon = ((String)oneCountryInfo.get("countryCode")).equals(this.selectedCountryCode);
        holder.fillCountryInfo(oneCountryInfo, showSelectedIcon);
    }

    // map index 与header id
    private HashMap headIdMap;
    /**
     * Builds the index-to-id table on first use: "*" gets 100, then the counter jumps to 1000 and
     * 'A' through 'Z' get 1001 to 1026 by pre-increment, so 'C' maps to 1003. Only these 27 keys
     * exist, so the index must be "*" or an uppercase letter. A distinct id per letter lets the
     * sticky-header library tell sections apart.
     */
    private long headerIdFromIndex(String index) {
        if (this.headIdMap == null) {
            this.headIdMap = new HashMap();

            Character c = '*';
            long headerId = 100;
            this.headIdMap.put(String.valueOf(c), headerId);
            headerId += 900;

            c = 'A';
            while (c <= 'Z') {
                this.headIdMap.put(String.valueOf(c), ++ headerId);
                c ++;
            }
        }

        return (long)(this.headIdMap.get(index));
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same index letter share an id, which is what groups them under one header.
        String index = this.getIndexForItemAtPosition(position);
        long headerId = headerIdFromIndex(index);
        return headerId;
    }


    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_head, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        String indexString = getIndexForItemAtPosition(position);
        textView.setText(indexString);
    }

    @Override
    public int getItemCount() {
        if (this.dataSource == null) {
            return 0;
        }
        return this.dataSource.size();
    }

    public void configCountryInfo(ArrayList countries, boolean isSearching, String selectedCountryCode) {
        this.selectedCountryCode = selectedCountryCode;
        this.mostUsedCountryCount = 0;

        // Outside search mode the list is stored as given, not copied, so the caller's later
        // changes to it show through after the next refresh.
        if (! isSearching) {
            this.dataSource = countries;
        } else {
            ArrayList dataSource = new ArrayList();
            for (int i=0; i < countries.size(); i ++) {
                // Each group is a map whose first value, in the map's iteration order, is the list
                // of country maps; a group with no values would fail at get(0).
                Map group = (Map) countries.get(i);
                ArrayList groupValues = new ArrayList(group.values());
                ArrayList groupCountries = (ArrayList) groupValues.get(0);
                if (groupCountries != null) {
                    Iterator it = groupCountries.iterator();
                    while (it.hasNext()) {
                        dataSource.add(it.next());
                    }
                }

                // Only the first group's size becomes the "*" count; e.g. groups of 3, 5 and 2
                // countries give 10 rows, and positions 0 to 2 fall under "*".
                if (i == 0) {
                    if (groupCountries != null) {
                        this.mostUsedCountryCount = groupCountries.size();
                    }
                }
            }

            this.dataSource = dataSource;
        }

        // Full refresh, so every row rebinds with the new selection and fresh position tags.
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The tag is the position stored at bind time, so it indexes the same dataSource the row
        // was bound from.
        int tag = (int) v.getTag();

        Map itemData = (Map) this.dataSource.get(tag);

        if (listener != null) {
            listener.didTappedCountryInfo(itemData);
        }
    }

    @Override
    public String getIndexForItemAtPosition(int position) {
        // Rows before the first-group count fall under "*". After them the index is the first
        // character of the name, so "Brazil" gives "B", which must match a key in the header-id
        // table.
        if(position < this.mostUsedCountryCount) {
            return "*";
        }
        
        Map countryInfo = (Map) this.dataSource.get(position);
        String name = (String) countryInfo.get("name");
        return String.valueOf(name.charAt(0));
    }

    public static class SelectCountryViewHolder extends RecyclerView.ViewHolder {
        private ImageView flagIcon;
        private TextView countryNameTxtView;
        private TextView countryCodeTxtView;
        private ImageView selectIcon;

        public SelectCountryViewHolder(View itemView) {
            super(itemView);

            this.flagIcon = (ImageView) itemView.findViewById(R.id.country_flag_icon);
            this.countryNameTxtView = (TextView) itemView.findViewById(R.id.country_name);
            this.countryCodeTxtView = (TextView) itemView.findViewById(R.id.countryCode_txtView);
            this.selectIcon = (ImageView) itemView.findViewById(R.id.selected_icon);
        }

        public void fillCountryInfo(Map countryInfo, boolean isSelected) {
            // Resolves the flag's image resource from the entry's "img" name within this app's
            // package.
            int imgId =LocalManager.getResourseIdFromMIPMAP(DalvoMex.getApplicationContext(), (String) countryInfo.get("img"), DalvoMex.getApplicationContext().getPackageName());
            this.flagIcon.setImageResource(imgId);
            this.countryNameTxtView.setText((String)countryInfo.get("name"));
            this.countryCodeTxtView.setText((String)countryInfo.get("prefix"));
            // Visibility is set in both branches because a recycled holder may still show the icon
            // from an earlier row.
            if (isSelected) {
                this.selectIcon.setVisibility(View.VISIBLE);
            } else {
                this.selectIcon.setVisibility(View.GONE);
            }
        }
    }
}
