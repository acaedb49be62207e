/*
 * Turns a list of maps into a billing history with two row kinds: month captions and bill entries.
 * getItemViewType marks a map as a caption when it has a non-null "date". onCreateViewHolder
 * inflates the matching layout, the view holder looks up only that layout's views, and
 * onBindViewHolder fills them. Bill rows come in two shapes, told apart by whether "number" is
 * present: package purchases keyed by "phoneNumber" and "buy_time", and call or message records
 * keyed by "number" and "startMs". Both shapes go through configAttributedString for their styled
 * text.
 */
package com.renravio.call.Adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.R;
import com.dalvomex.DalvoMex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BillingContentsAdapter extends RecyclerView.Adapter<BillingContentsAdapter.BillingContentsViewHolder> {
    /**
     * Held by reference, not copied; updateData replaces it, and each map's keys decide how its
     * row is drawn.
     */
    public List<Map> list;

    public BillingContentsAdapter(List<Map> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Swaps in the new list and rebinds every row, since no finer change information is passed.
     */
    public void updateData(List<Map> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BillingContentsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;

        // Type 0 comes from getItemViewType for maps with a "date" value; every other type gets
        // the bill entry layout.
        if (viewType == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.billing_caption_item, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.billing_contents_item, viewGroup, false);
        }

        // The type is passed on so the holder looks up only the views that exist in the layout
        // just inflated.
        return new BillingContentsViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BillingContentsViewHolder holder, int position) {
        final Map map = list.get(position);
        // Caption row: "date" is parsed as yyyy-MM-dd and only the full localized month name is
        // shown, so any day in the third month shows that month's name.
        if (holder.getItemViewType() == 0) {
            Log.v("_BillingContents_", "onBindViewHolder map=" + map.toString());
            String dateString = (String)map.get("date");
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try {
                date = simpleDate.parse(dateString);
            } catch(Exception e) {
                date = new Date();
            }

            holder.billCaptionLabel.setText(DateFormat.format("MMMM", date).toString());
        } else {
            String phoneNumber = (String)map.get("number");
            // A missing "number" marks a package purchase; those maps carry "phoneNumber",
            // "buy_time" in seconds, "package_price" and usage counts.
            if (phoneNumber == null) {
                phoneNumber = (String)map.get("phoneNumber");
                final Integer buyTime = (Integer)map.get("buy_time");
                // buy_time is in seconds and is scaled with a long multiplier; an int product
                // would overflow for any timestamp past about 25 days, since 2^31 ms is that
                // short.
                configAttributedString(holder.billNumberLabel, phoneNumber, dateStringWithLong(buyTime*1000L));
                final Integer price = (Integer)map.get("package_price");
                String packageTitle = null;
                // Only a positive price adds a second line, e.g. 30 gives "30 coins"; zero keeps
                // the info label to one line.
                if (price > 0) {
                    packageTitle = price + " coins";
                }

                final Integer tel = (Integer)map.get("tel");
                final Integer sms = (Integer)map.get("sms");
                final Integer mms = (Integer)map.get("mms");
                // The first positive count among tel and sms picks the label, otherwise mms is
                // shown whatever its value. tel is in seconds and shown in whole minutes, so 150
                // shows as 2 followed by the minutes string.
                if (tel != null && tel > 0) {
                    configAttributedString(holder.billInfoLabel, tel / 60 + DalvoMex.getApplicationContext().getString(R.string.minutes), packageTitle);
                } else if (sms != null && sms > 0) {
                    configAttributedString(holder.billInfoLabel, sms + DalvoMex.getApplicationContext().getString(R.string.messages), packageTitle);
                } else {
                    configAttributedString(holder.billInfoLabel, mms + DalvoMex.getApplicationContext().getString(R.string.pictures), packageTitle);
                }
                holder.iconImageView.setImageResource(R.mipmap.ic_receipts_store);
            } else {
                // Usage record: the number is put in display form and startMs, already in
                // milliseconds, gives the date line.
                configAttributedString(holder.billNumberLabel, PhoneNumbersUtil.formatFriendlyNumber(phoneNumber), dateStringWithLong((Long)map.get("startMs")));
                // Presence, not value, of "mms" and then "sms" picks the icon and label; only call
                // records get a coins line, and only when "coins" is positive.
                if (map.get("mms") != null) {
                    holder.iconImageView.setImageResource(R.mipmap.ic_receipts_image);
                    configAttributedString(holder.billInfoLabel, map.get("mms") + DalvoMex.getApplicationContext().getString(R.string.pictures), null);
                } else if (map.get("sms") != null) {
                    holder.iconImageView.setImageResource(R.mipmap.ic_receipts_message);
                    configAttributedString(holder.billInfoLabel, map.get("sms") + DalvoMex.getApplicationContext().getString(R.string.messages), null);
                } else {
                    holder.iconImageView.setImageResource(R.mipmap.ic_receipts_call);
                    final Integer costCoins = (Integer)map.get("coins");
                    String costString = null;
                    if (costCoins > 0) {
                        costString = costCoins + " coins";
                    }
                    configAttributedString(holder.billInfoLabel, map.get("minutes") + DalvoMex.getApplicationContext().getString(R.string.minutes), costString);
                }
            }
        }
    }

    /**
     * Formats epoch milliseconds as yyyy/MM/dd in the device's default time zone.
     */
    private String dateStringWithLong(long timeMs) {
        return DateFormat.format("yyyy/MM/dd", new Date(timeMs)).toString();
    }

    /**
     * string1 becomes the headline and string2, when non-null, a plain second line after a
     * newline. The line limits are set on every call because recycled labels keep the settings
     * from the row they showed before.
     */
    private void configAttributedString(TextView label, String string1, String string2) {
        Spannable spannable;
        if (string2 == null) {
            label.setMinLines(1);
            label.setMaxLines(1);
            spannable = new SpannableString(string1);
        } else {
            label.setMinLines(2);
            label.setMaxLines(2);
            spannable = new SpannableString(string1 + "\n" + string2);
        }
        // Both spans stop at string1's length, so the newline and second line keep the label's
        // default color and size.
        spannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1.2f), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setText(spannable, TextView.BufferType.SPANNABLE);
    }


    @Override
    public int getItemViewType(int position) {
        // Must stay in step with onBindViewHolder, which reads "date" for type 0 rows and the bill
        // keys for all others.
        Map map = list.get(position);
        Object dateString = map.get("date");
        if (dateString != null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class BillingContentsViewHolder extends RecyclerView.ViewHolder {
        TextView billCaptionLabel;
        TextView billNumberLabel;
        TextView billInfoLabel;
        ImageView iconImageView;

        /**
         * Views of the other type stay null; RecyclerView only binds a holder to rows whose
         * getItemViewType matches the type it was created with.
         */
        public BillingContentsViewHolder(View itemView, int type) {
            super(itemView);

            if (type == 0) {
                billCaptionLabel = itemView.findViewById(R.id.bill_caption_label);
            } else {
                billNumberLabel = itemView.findViewById(R.id.bill_number_label);
                billInfoLabel = itemView.findViewById(R.id.bill_info_label);
                iconImageView = itemView.findViewById(R.id.bill_icon);
            }
        }
    }

    public interface BillingContentsItemClickListener {
        void blockedNumberItemClickAction(int position);
    }
}
