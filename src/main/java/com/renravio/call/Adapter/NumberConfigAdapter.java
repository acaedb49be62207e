/*
 * Renders a settings list from SettingsItem models. Each row shows a styled title with an optional
 * subtitle, a detail text, up to three optional icons and an optional switch. The item list is
 * held in a static field, so the nested divider decoration can read each row's separator height
 * without a reference to the adapter. Switch state is read from and written back through the
 * item's callback, and row taps go to the item's listener with the row position.
 */
package com.renravio.call.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.renravio.call.Models.SettingsItem;
import com.renravio.call.R;
import com.dalvomex.DalvoMex;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.util.List;

public class NumberConfigAdapter extends RecyclerView.Adapter<NumberConfigAdapter.NumberConfigViewHodler> {
    /**
     * Static, so every adapter instance and every NumberConfigDividerDecoration share the list
     * most recently passed to a constructor or to updateData.
     */
    private static List<SettingsItem> list;

    public NumberConfigAdapter(List<SettingsItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void updateData(List<SettingsItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<SettingsItem> getList(){
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @NonNull
    @Override
    public NumberConfigViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_item, parent, false);
        return new NumberConfigViewHodler(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final NumberConfigViewHodler holder, final int position) {
        // getItemViewType always returns 0, so this check always passes.
        int viewType = holder.getItemViewType();
        if (viewType == 0) {
            final SettingsItem item = list.get(position);

            configAttributedString(holder.titleLabel, item.getTitle(), item.getSubTitle());
            holder.detailLabel.setText(item.getDetails());

            // A resource id of 0 means no icon: the view is hidden, its image is cleared and its
            // layout width is set to 0. A row with the icon gets the layout's width back.
            if (item.getArrowResId() != 0) {
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.arrowIcon.getLayoutParams().width = holder.iconWidth;
                holder.arrowIcon.setImageResource(item.getArrowResId());
            } else {
                holder.arrowIcon.setVisibility(View.INVISIBLE);
                holder.arrowIcon.setImageBitmap(null);
                holder.arrowIcon.destroyDrawingCache();
                ViewGroup.LayoutParams lp = holder.arrowIcon.getLayoutParams();
                lp.width = 0;
            }

            if (item.getLeftIconResId() != 0) {
                holder.leftIcon.setVisibility(View.VISIBLE);
                holder.leftIcon.getLayoutParams().width = holder.iconWidth;
                holder.leftIcon.setImageResource(item.getLeftIconResId());
            } else {
                holder.leftIcon.setVisibility(View.INVISIBLE);
                holder.leftIcon.setImageBitmap(null);
                holder.leftIcon.destroyDrawingCache();
                ViewGroup.LayoutParams lp = holder.leftIcon.getLayoutParams();
                lp.width = 0;
            }

            if (item.getRightIconResId() != 0) {
                holder.rightIcon.setVisibility(View.VISIBLE);
                holder.rightIcon.getLayoutParams().width = holder.iconWidth;
                holder.rightIcon.setImageResource(item.getRightIconResId());
            } else {
                holder.rightIcon.setVisibility(View.INVISIBLE);
                holder.rightIcon.setImageBitmap(null);
                holder.rightIcon.destroyDrawingCache();
                ViewGroup.LayoutParams lp = holder.rightIcon.getLayoutParams();
                lp.width = 0;
            }

            // setChecked runs before the click listener is attached, and a click listener is used
            // rather than a change listener. Restoring the state during bind therefore never calls
            // switchValueChanged; only a user tap does.
            if (item.isHasSwitch()) {
                holder.switchWidget.setVisibility(View.VISIBLE);
                holder.switchWidget.setChecked(item.getCallback().switchChecked());
                holder.switchWidget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.getCallback().switchValueChanged(holder.switchWidget.isChecked());
                    }
                });
            } else {
                holder.switchWidget.setVisibility(View.INVISIBLE);
            }

            // The position captured here is the one at bind time, and it is what
            // onClickSettingsItem receives.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getListener() != null) {
                        item.getListener().onClickSettingsItem(position);
                    } else {
                        Log.v("NumberConfigAdapter", "No listener for item: " + item.getTitle());
                    }
                }
            });
        }
    }

    /**
     * Styles only the title part. For title "Ring" and subtitle "Off", the text is the two joined
     * by a newline, and characters 0 to 4 get dark gray at 1.2 times size while the subtitle stays
     * plain. The title must be non-null, since its length bounds the spans.
     */
    private void configAttributedString(TextView textView, String title, String subTitle) {
        Spannable spannable = null;
        // A null subtitle gives a single line; with a subtitle, two to three lines are allowed.
        if (subTitle == null) {
            textView.setMinLines(1);
            textView.setMaxLines(1);
            spannable = new SpannableString(title);
        } else {
            textView.setMinLines(2);
            textView.setMaxLines(3);
            spannable = new SpannableString(title + "\n" + subTitle);
        }

        ForegroundColorSpan colorTitleSpan = new ForegroundColorSpan(Color.DKGRAY);
        spannable.setSpan(colorTitleSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan sizeTitleSpan = new RelativeSizeSpan(1.2f);
        spannable.setSpan(sizeTitleSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    public static class NumberConfigViewHodler extends RecyclerView.ViewHolder {
        ImageView leftIcon;
        ImageView rightIcon;
        ImageView arrowIcon;
        Switch switchWidget;
        TextView titleLabel;
        TextView detailLabel;
        /** The icons' width in settings_item, before a row without an icon sets it to 0. */
        int iconWidth;

        public NumberConfigViewHodler(View view) {
            super(view);
            leftIcon = (ImageView) view.findViewById(R.id.left_icon);
            rightIcon = (ImageView) view.findViewById(R.id.right_icon);
            arrowIcon = (ImageView) view.findViewById(R.id.arrow_icon);
            switchWidget = (Switch) view.findViewById(R.id.switch_widget);
            titleLabel = (TextView) view.findViewById(R.id.title_label);
            detailLabel = (TextView) view.findViewById(R.id.detail_label);
            iconWidth = arrowIcon.getLayoutParams().width;
        }
    }

    public static class NumberConfigDividerDecoration extends Y_DividerItemDecoration {

        public NumberConfigDividerDecoration(Context context) {
            super(context);
        }

        /**
         * itemPosition indexes the shared static list, so the decoration must be attached to the
         * list shown by the adapter that last set it. Only a bottom line is drawn, using the
         * item's separator height.
         */
        @Override
        public Y_Divider getDivider(int itemPosition) {
            float height = list.get(itemPosition).getSeperatorHeight();
            Y_Divider divider = new Y_DividerBuilder()
                    .setBottomSideLine(true, DalvoMex.getApplicationContext().getResources().getColor(R.color.athens_gray), height, 0, 0)
                    .create();
            return divider;
        }
    }

}
