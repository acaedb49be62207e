/*
 * Renders a list of SettingsItem rows, each with a title, an optional section header and one
 * trailing control chosen from the item's flags. The flags are checked in the order switch, arrow,
 * button, then detail text, so an item with more than one flag shows only the first. Row and
 * country-button clicks go to the item's listener with the row position. Switch taps go to the
 * item's callback with the new checked state. The country button's background comes from the image
 * name of the country currently selected in LocalManager.
 */
package com.renravio.call.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.renravio.call.BuyNumbers.LocalManager;
import com.renravio.call.Models.SettingsItem;
import com.renravio.call.R;
import com.dalvomex.DalvoMex;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {
    /**
     * Null until reloadItems runs, and getItemCount reads its size directly, so reloadItems must
     * be called before the list is attached.
     */
    private List<SettingsItem> items;

    public void reloadItems(List<SettingsItem> items) {
        // Copies into a fresh list, so later changes to the caller's list have no effect until the
        // next reload.
        this.items = new ArrayList<SettingsItem>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public SettingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.system_settings_item, parent, false);
        SettingsViewHolder viewHolder = new SettingsViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final SettingsViewHolder holder, final int position) {
        final SettingsItem item = this.items.get(position);

        // 重置控件展示
        holder.aSwitch.setVisibility(View.GONE);
        // Hiding every control first is needed because a recycled holder keeps what its previous
        // row showed; exactly one control is then made visible below.
        holder.arrowImg.setVisibility(View.GONE);
        holder.countryBtn.setVisibility(View.GONE);
        holder.detail.setVisibility(View.GONE);

        // 根据样式调整控件显示
        if (item.isHasSwitch()) {
            holder.aSwitch.setVisibility(View.VISIBLE);
            // The switch state is read from the item's callback on each bind rather than kept in
            // the adapter.
            holder.aSwitch.setChecked(item.getCallback().switchChecked());
        } else if (item.isHasArrow()) {
            holder.arrowImg.setVisibility(View.VISIBLE);
        } else if (item.isHasBtn()) {
            holder.countryBtn.setVisibility(View.VISIBLE);
            // Looks up the selected country's map to get its "img" name; that map must be non-null
            // and contain "img".
            String selectedCountryCode = LocalManager.sharedManager().getSelectedCountryCode();
            Map countryInfo = LocalManager.sharedManager().countryInfoOfCode(selectedCountryCode);
            String imgName = countryInfo.get("img").toString();
            int imgId = LocalManager.getResourseIdFromMIPMAP(DalvoMex.getApplicationContext(), imgName, item.getDetails());
            holder.countryBtn.setBackgroundResource(imgId);
        } else {
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setText(item.getDetails());
        }

        if (item.isHasHead()) {
            holder.headView.setVisibility(View.VISIBLE);
            holder.headTitle.setText(item.getHeadTitle());
            // An empty head title hides only the text; the header container stays visible as a
            // blank section gap.
            if (item.getHeadTitle().length() <= 0) {
                holder.headTitle.setVisibility(View.GONE);
            } else {
                holder.headTitle.setVisibility(View.VISIBLE);
            }
        } else {
            holder.headView.setVisibility(View.GONE);
        }

        holder.title.setText(item.getTitle());

        // Listeners are recreated on each bind so they capture this row's item and position; a row
        // click with no listener is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getListener() != null) {
                    item.getListener().onClickSettingsItem(position);
                }
            }
        });

        holder.aSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs after the switch has toggled, so isChecked reports the new state.
                item.getCallback().switchValueChanged(holder.aSwitch.isChecked());
            }
        });

        holder.countryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.getListener().onClickSettingsItem(position);
            }
        });

        // The text colour is set in both branches because recycled rows would otherwise keep the
        // colour of an earlier row.
        if (item.getTitle().equals(R.string.change_account)) {
           holder.title.setTextColor(Color.argb(255, 252, 83, 161));
        } else {
            holder.title.setTextColor(Color.parseColor("#00183E"));
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class SettingsViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup headView;
        private TextView headTitle;
        private TextView title;

        private Switch aSwitch;
        private ImageView arrowImg;
        private Button countryBtn;
        private TextView detail;


        public SettingsViewHolder(View itemView) {
            super(itemView);
            this.headView = (ViewGroup) itemView.findViewById(R.id.head_container);
            this.headTitle = (TextView) itemView.findViewById(R.id.setting_head);
            this.title = (TextView) itemView.findViewById(R.id.setting_title);

            this.aSwitch = (Switch) itemView.findViewById(R.id.setting_switch);
            this.countryBtn = (Button) itemView.findViewById(R.id.setting_btn);
            this.arrowImg = (ImageView) itemView.findViewById(R.id.setting_arrow);
            this.detail = (TextView) itemView.findViewById(R.id.setting_detail);

        }
    }

    public static class SettingsDividerDecoration extends Y_DividerItemDecoration {
        public SettingsDividerDecoration(Context context) {
            super(context);
        }

        @Override
        public Y_Divider getDivider(int itemPosition) {
            // Same light gray bottom line under every row, matching the country list's divider
            // colour.
            return new Y_DividerBuilder().setBottomSideLine(true, Color.parseColor("#E6E6E6"), 1, 0, 0).create();
        }
    }
}
