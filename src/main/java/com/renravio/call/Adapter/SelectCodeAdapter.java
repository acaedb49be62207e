/*
 * Lists choices for a picker in one of three modes set by configData: plain strings for one area
 * list, maps with "code" and "name" for the other area list, or PhoneNumberInfo numbers. The entry
 * whose shown text equals the selected text gets a check icon, and a tap reports the chosen code
 * or number to the SelectCodeAdapterLisnter. In the map mode the adapter also feeds sticky headers
 * and an index bar, where rows with the same "name" share a header id and index letter. The other
 * modes use a single header id and an empty index.
 */
package com.renravio.call.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.R;
import com.renravio.call.Tools.IndexAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCodeAdapter extends RecyclerView.Adapter<SelectCodeAdapter.SelectCodeViewHolder>
        implements IndexAdapter, StickyRecyclerHeadersAdapter, View.OnClickListener {

    /**
     * A raw list whose element type must match type: String for TYPE_CA_Area, Map<String,String>
     * for TYPE_US_Area and PhoneNumberInfo for TYPE_MaskNumber. A mismatch fails at the cast when
     * a row is bound or tapped.
     */
    private List dataSource;
    /**
     * Maps each "name" to a header id. headerIdFromIndex fills it lazily and configData clears it.
     */
    private HashMap headIdMap;
    private ContentType type;
    private String selectedContent;
    private SelectCodeAdapterLisnter lisnter;

    public void setLisnter(SelectCodeAdapterLisnter lisnter) {
        this.lisnter = lisnter;
    }

    /**
     * Clearing headIdMap makes header ids be computed again from the new list.
     */
    public void configData(List data, String content, ContentType type){
        dataSource = data;
        selectedContent = content;
        this.type = type;
        headIdMap = null;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SelectCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_code_item, parent, false);
        SelectCodeViewHolder holder = new SelectCodeViewHolder(view);
        // The adapter is the click listener for every row and finds the row through the position
        // tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectCodeViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // Each mode compares the row's shown text with selectedContent: the string itself, the
        // map's "code", or the number's friendlyNumberName. Equal text shows the icon and anything
        // else hides it with GONE. If type is null, no branch runs and the row keeps its earlier
        // text.
        if (type == ContentType.TYPE_CA_Area) {
            String content = (String)dataSource.get(position);
            holder.contentTxtView.setText(content);
            if (content.equals(selectedContent)) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
        } else if (type == ContentType.TYPE_US_Area) {
            Map<String,String> mapData = (Map<String,String>)dataSource.get(position);
            String content = mapData.get("code");
            holder.contentTxtView.setText(content);
            if (content.equals(selectedContent)) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
        } else if (type == ContentType.TYPE_MaskNumber) {
            PhoneNumberInfo info = (PhoneNumberInfo)dataSource.get(position);
            String content = info.friendlyNumberName();
            holder.contentTxtView.setText(content);
            if (content.equals(selectedContent)) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (dataSource == null) {
            return 0;
        } else {
            return dataSource.size();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag holds the position from the row's last bind.
        int position = (int)v.getTag();
        if (type == ContentType.TYPE_CA_Area) {
            String content = (String)dataSource.get(position);
            if (lisnter != null){
                lisnter.didSelectedAreaCode(content);
            }
        } else if (type == ContentType.TYPE_US_Area) {
            Map<String,String> mapData = (Map<String,String>)dataSource.get(position);
            String content = mapData.get("code");
            if (lisnter != null){
                lisnter.didSelectedAreaCode(content);
            }
        } else if (type == ContentType.TYPE_MaskNumber){
            PhoneNumberInfo content = (PhoneNumberInfo) dataSource.get(position);
            if (lisnter != null){
                lisnter.didSelectedMaskNumber(content);
            }
        }
    }

    @Override
    public long getHeaderId(int i) {
        // Only the map mode yields distinct ids. Every other mode returns 0, which puts all rows
        // under one header.
        if (type == ContentType.TYPE_US_Area) {
            Map<String, String> mapData = (Map<String, String>)dataSource.get(i);
            String name = mapData.get("name");
            return headerIdFromIndex(name);
        } else {
            return 0;
        }
    }

    private long headerIdFromIndex(String name) {
        // The map is built once for each list that configData gives.
        if (headIdMap == null && type == ContentType.TYPE_US_Area) {
            // Each name maps to 1000 plus the index of its last occurrence, because later puts
            // overwrite earlier ones. Names ["Alabama","Alabama","Alaska"] map to 1001, 1001 and
            // 1002, so the first two rows share a header.
            HashMap map = new HashMap();
            for (int i = 0; i < dataSource.size(); i++) {
                Map<String, String> mapData = (Map<String,String>)dataSource.get(i);
                String itemName = mapData.get("name");
                map.put(itemName,i + 1000l);
            }
            headIdMap = map;
        }
        // The stored value is a boxed Long, which the cast unboxes.
        return (long) headIdMap.get(name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_head, parent, false);
        // An anonymous subclass is used because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // i is an item position, and the header shows that item's "name". The cast needs the
        // inflated layout's root to be a TextView, and the other modes leave the header unbound.
        if (type == ContentType.TYPE_US_Area) {
            Map<String, String> mapData = (Map<String,String>)dataSource.get(i);
            String name = mapData.get("name");
            ((TextView)viewHolder.itemView).setText(name);
        }
    }

    @Override
    public String getIndexForItemAtPosition(int position) {
        if (type == ContentType.TYPE_US_Area) {
            Map<String, String> mapData = (Map<String,String>)dataSource.get(position);
            String name = mapData.get("name");
            // The index key is the first character of the name, so "Texas" gives "T".
            Character c = name.charAt(0);
            return String.valueOf(c);
        } else {
            return "";
        }
    }

    public enum ContentType{
        TYPE_US_Area,
        TYPE_CA_Area,
        TYPE_MaskNumber
    }

    public static class SelectCodeViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView contentTxtView;
        public SelectCodeViewHolder(View view){
            super(view);
            contentTxtView = (TextView)view.findViewById(R.id.select_code_item_content);
            iconView = (ImageView)view.findViewById(R.id.select_code_item_icon);
        }
    }

    public interface SelectCodeAdapterLisnter {
        void didSelectedAreaCode(String areaCode);
        void didSelectedMaskNumber(PhoneNumberInfo maskNumber);
    }

}
