/*
 * Lists in-app expansion packs in a RecyclerView: a fixed heading row at position 0, then one row
 * per InAppPurchaseInfo, shifted by one. Rows are grouped by pack type, and a section title
 * appears on the first row of each run of the same type. The pack list lives in a static field, so
 * every adapter instance and the nested divider decoration read the list that updateItemDataSource
 * last set. A tap on a row's buy button calls the registered PackageExtendingBuyBtnClick with the
 * pack's index in that list.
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
import android.widget.TextView;

import com.renravio.call.Models.InAppPurchaseInfo;
import com.renravio.call.R;
import com.dalvomex.DalvoMex;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐扩展Adapter
 */
public class PackageExtendingAdapter extends RecyclerView.Adapter<PackageExtendingAdapter.PackageExtendingViewHolder> implements View.OnClickListener {
    /**
     * Static and shared, so replacing it through one adapter changes what every instance and
     * PackageExtendingDividerDecoration see.
     */
    private static List<InAppPurchaseInfo> dataSource = new ArrayList<>();
    private PackageExtendingBuyBtnClick extendingBuyBtnClick;
    private static final int VIEWTYPE_HEAD = 0;
    private static final int VIEWTYPE_ITEM = 1;

    @NonNull
    @Override
    public PackageExtendingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int itemLayoutId = viewType == VIEWTYPE_HEAD ? R.layout.package_extending_head : R.layout.package_extending_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        PackageExtendingViewHolder holder = new PackageExtendingViewHolder(view, viewType);
        return holder;
    }

    /**
     * The rows are copied from apPackArray into a new list, so later changes to the caller's list
     * do not reach the rows. apPackArray must not be null, because addAll would throw.
     */
    public void updateItemDataSource(List<InAppPurchaseInfo> apPackArray) {
        this.dataSource = new ArrayList<>();
        this.dataSource.addAll(apPackArray);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PackageExtendingViewHolder holder, int position) {
        // Position 0 is the heading row, and its text is two string resources joined.
        if (position == 0){
            holder.head.setText(DalvoMex.getApplicationContext().getString(R.string.the_expansion_is_only_for_local_sevices)
                    + DalvoMex.getApplicationContext().getString(R.string.number_calls_another));
        } else {
            // The tag holds the data index (position - 1), which onClick passes on unchanged.
            holder.buyBtn.setTag(position - 1);
            InAppPurchaseInfo info = dataSource.get(position - 1);

            // From the second pack on, the section title shows only when the type differs from the
            // previous pack: minutes_expansion for the tel type, image_expansion for any other.
            // The first pack (position 1) always shows message_expansion. For types message,
            // message, tel at positions 1 to 3, the titles are message_expansion, hidden,
            // minutes_expansion.
            if (position > 1) {
                InAppPurchaseInfo preInfo = dataSource.get(position - 2);
                if (preInfo.getApPackType() != info.getApPackType()) {
                    holder.packHead.setVisibility(View.VISIBLE);
                    if (info.getApPackType() == InAppPurchaseInfo.PackContentTel) {
                        holder.packHead.setText(DalvoMex.getApplicationContext().getString(R.string.minutes_expansion));
                    } else {
                        holder.packHead.setText(DalvoMex.getApplicationContext().getString(R.string.image_expansion));
                    }
                } else {
                    holder.packHead.setVisibility(View.GONE);
                }
            } else {
                holder.packHead.setVisibility(View.VISIBLE);
                holder.packHead.setText(R.string.message_expansion);
            }

            // The concatenation happens inside String.valueOf, so it receives the finished text.
            // For tel packs, getTelMinuteCount() is first divided by 60 with integer division, so
            // 300 shows as 5 and 90 as 1.
            if (info.getApPackType() == InAppPurchaseInfo.PackContentMessage) { // 短信
                holder.icon.setImageResource(R.mipmap.icon_message_use);
                holder.title.setText(String.valueOf(info.getSmsCount() + DalvoMex.getApplicationContext().getString(R.string.messages)));
            } else if (info.getApPackType() == InAppPurchaseInfo.PackContentTel) { // 分钟
                holder.icon.setImageResource(R.mipmap.icon_call_use);
                holder.title.setText(String.valueOf(info.getTelMinuteCount() / 60 + DalvoMex.getApplicationContext().getString(R.string.minutes)));
            } else { // 上传图片
                holder.icon.setImageResource(R.mipmap.icon_pic_use);
                holder.title.setText(String.valueOf(info.getMmsCount() + DalvoMex.getApplicationContext().getString(R.string.pictures)));
            }
            holder.buyBtn.setText(String.valueOf(info.getPriceCoin()));
            // The adapter itself is the one listener for every buy button and tells rows apart by
            // their tags.
            holder.buyBtn.setOnClickListener(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEWTYPE_HEAD;
        } else {
            return VIEWTYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the pack count because of the heading row, so an empty list still
        // shows the heading.
        return dataSource.size() + 1;
    }

    public void setExtendingBuyBtnClick(PackageExtendingBuyBtnClick extendingBuyBtnClick) {
        this.extendingBuyBtnClick = extendingBuyBtnClick;
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer set in onBindViewHolder, unboxed by the cast.
        // setExtendingBuyBtnClick must have been called before any tap.
        int index = (int) view.getTag();
        extendingBuyBtnClick.buyBtnClick(index);
    }

    public interface PackageExtendingBuyBtnClick {
        void buyBtnClick(int position);
    }

    /**
     * Draws a bottom line under each row and reads the static pack list to compare neighbouring
     * rows.
     */
    public static class PackageExtendingDividerDecoration extends Y_DividerItemDecoration {

        public PackageExtendingDividerDecoration(Context context) {
            super(context);
        }

        @Override
        public Y_Divider getDivider(int itemPosition) {
            // leftMargin is 1 only for a pack row whose next pack has a different type, meaning
            // the last row of a section that another section follows. The heading row, the last
            // pack and rows followed by the same type get 0. Types A, A, B at positions 1 to 3
            // give 0, 1, 0.
            int leftMargin = 1;
            if (itemPosition > 0) {
                InAppPurchaseInfo curInfo = dataSource.get(itemPosition - 1);
                if (itemPosition < dataSource.size()) {
                    InAppPurchaseInfo nextInfo = dataSource.get(itemPosition);
                    if (curInfo.getApPackType() == nextInfo.getApPackType()) {
                        leftMargin = 0;
                    }
                } else {
                    leftMargin = 0;
                }
            } else {
                leftMargin = 0;
            }
            // The computed value goes in as the third argument of setBottomSideLine, and the other
            // arguments are fixed.
            Y_DividerBuilder builder = new Y_DividerBuilder().setBottomSideLine(true, Color.parseColor("#E6E6E6"), leftMargin, 0, 0);
            return builder.create();
        }
    }

    /**
     * Which fields are filled depends on the view type. Item rows fill icon, title, buyBtn and
     * packHead, while the heading row fills only head, so the other fields stay null for that row.
     */
    public class PackageExtendingViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private Button buyBtn;
        private TextView packHead;
        private TextView head;

        public PackageExtendingViewHolder(View itemView,int viewType) {
            super(itemView);
            if (viewType == VIEWTYPE_ITEM) {
                icon = (ImageView) itemView.findViewById(R.id.package_icon);
                title = (TextView) itemView.findViewById(R.id.package_title);
                buyBtn = (Button) itemView.findViewById(R.id.package_buy_btn);
                packHead = itemView.findViewById(R.id.package_head);
            } else {
                head = (TextView) itemView.findViewById(R.id.pack_head_textView);
            }

        }
    }
}
