/*
 * Shows purchasable packages, one row each with the package name, the message, picture and
 * call-minute allowances, and a buy button whose label depends on the product id. setProducts
 * swaps the list and refreshes. Each buy button's tag holds its row position, and the adapter, as
 * that button's click handler, looks the product up and passes it to the listener. Row taps
 * outside the button are not handled here. Counts above zero show an active icon in black, and
 * zero counts show an inactive icon in gray.
 */
package com.renravio.call.Adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravio.call.Models.InAppPurchaseInfo;
import com.renravio.call.R;
import com.renravio.call.Tools.InnerAppPurchasing;
import com.dalvomex.DalvoMex;

import java.util.ArrayList;
import java.util.List;

public class ToUpgradeNumAdapter extends RecyclerView.Adapter<ToUpgradeNumAdapter.UpgradeNumViewHolder> implements View.OnClickListener {
    /**
     * Null until setProducts runs; getItemCount and onClick both treat null as empty.
     */
    private List<InAppPurchaseInfo> products;
    private UpgradeNumAdapterListner listner;

    public void setProducts(List<InAppPurchaseInfo> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    public void setListner(UpgradeNumAdapterListner listner) {
        this.listner = listner;
    }

    @NonNull
    @Override
    public UpgradeNumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.buy_num_item, parent, false);
        UpgradeNumViewHolder viewHolder = new UpgradeNumViewHolder(itemView);
        // Only the buy button gets the click handler, so the position tag goes on the button, not
        // the row.
        viewHolder.buyButton.setOnClickListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull UpgradeNumViewHolder holder, int position) {
        // The tag is rewritten on each bind because recycled buttons would otherwise keep an old
        // position.
        holder.buyButton.setTag(position);
        InAppPurchaseInfo productInfo = this.products.get(position);
        holder.configViewHolderInfo(productInfo);
    }

    @Override
    public int getItemCount() {
        if (this.products == null) {
            return 0;
        }

        return this.products.size();
    }

    @Override
    public void onClick(View v) {
        int tag = (int) v.getTag();

        // Ignores a tag that no longer points into the current list.
        if (this.products == null || tag >= this.products.size()) {
            return;
        }

        InAppPurchaseInfo inAppPurchaseInfo = this.products.get(tag);

        if (this.listner != null) {
            this.listner.didTappedBuyBtnForPackage(inAppPurchaseInfo);
        }
    }

    public static class UpgradeNumViewHolder extends RecyclerView.ViewHolder {
        TextView packNameTxtView;
        TextView smsCTxtView;
        TextView mmsCTxtView;
        TextView callMinCTxtView;

        ImageView smsIconView;
        ImageView mmsIconView;
        ImageView callIconView;
        Button buyButton;

        public UpgradeNumViewHolder(View itemView) {
            super(itemView);

            this.packNameTxtView = (TextView) itemView.findViewById(R.id.buy_num_item_pack_name);
            this.smsCTxtView = (TextView) itemView.findViewById(R.id.buy_num_item_sms_cTxt);
            this.mmsCTxtView = (TextView) itemView.findViewById(R.id.buy_num_item_mms_cTxt);
            this.callMinCTxtView = (TextView) itemView.findViewById(R.id.buy_num_item_call_cTxt);

            this.smsIconView = (ImageView) itemView.findViewById(R.id.buy_num_item_sms_icon);
            this.mmsIconView = (ImageView) itemView.findViewById(R.id.buy_num_item_mms_icon);
            this.callIconView = (ImageView) itemView.findViewById(R.id.buy_num_item_call_icon);
            this.buyButton = (Button) itemView.findViewById(R.id.buy_num_item_buyBtn);
        }

        public void configViewHolderInfo(InAppPurchaseInfo info) {
            this.packNameTxtView.setText(info.getPackageName());

            // Each of the three allowances follows the same pattern. For example, an sms count of
            // 50 gives "50 messages" in black with the active icon, while 0 gives the fixed "0
            // message" in gray with the unused icon.
            if (info.getSmsCount() > 0) {
                this.smsIconView.setImageResource(R.mipmap.icon_message_use);
                this.smsCTxtView.setText(String.format("%d messages", info.getSmsCount()));
                this.smsCTxtView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
            } else {
                this.smsIconView.setImageResource(R.mipmap.icon_message_unused);
                this.smsCTxtView.setText("0 message");
                this.smsCTxtView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.gray));
            }

            // Both branches set icon, text and colour, so a recycled row never mixes states from
            // an earlier package.
            if (info.getMmsCount() > 0) {
                this.mmsIconView.setImageResource(R.mipmap.icon_pic_use);
                this.mmsCTxtView.setText(String.format("%d Pictures", info.getMmsCount()));
                this.mmsCTxtView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
            } else {
                this.mmsIconView.setImageResource(R.mipmap.icon_pic_unused);
                this.mmsCTxtView.setText("0 Picture");
                this.mmsCTxtView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.gray));
            }

            if (info.getTelMinuteCount() > 0) {
                this.callIconView.setImageResource(R.mipmap.icon_call_use);
                this.callMinCTxtView.setText(String.format("%d Minutes", info.getTelMinuteCount()));
                this.callMinCTxtView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
            } else {
                this.callIconView.setImageResource(R.mipmap.icon_call_unused);
                this.callMinCTxtView.setText("0 Minute");
                this.callMinCTxtView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.gray));
            }

            String buyButtonTitle = formatedStringForPrice(info.getPriceDollar(), info.getProductId());
            this.buyButton.setText(buyButtonTitle);
        }

        /**
         * Builds the button label from the price string and the product id, prefixing the price
         * with "$"; e.g. price "4.99" gives "$4.99".
         */
        private String formatedStringForPrice(String price, String productId) {
            String priceWithU = String.format("$%s", price);

            // Each list holds a single product id, so the contains checks below act as single
            // equality checks.
            List weeklyArr = new ArrayList();
            weeklyArr.add(InnerAppPurchasing.kProductIdWeekly);

            List monthArr = new ArrayList();
            monthArr.add(InnerAppPurchasing.kProductIdMonth);

            List yearArr = new ArrayList();
            yearArr.add(InnerAppPurchasing.kProductIdSmallYear);

            // The trial product is checked first and puts the price before its label: "$9.99/Month
            // " followed by the free-trial text. productId must be non-null, since equals is
            // called on it.
            if (productId.equals(InnerAppPurchasing.kProductIdMonthWithTry)) {
                return String.format("%s/Month %s", priceWithU, DalvoMex.getApplicationContext().getString(R.string.day_3_free_trial));
            } else if (weeklyArr.contains(productId)) {
                // Other known ids put the subscription label first, then three spaces and the
                // price; e.g. the monthly id with price "9.99" gives the one-month label, three
                // spaces, then "$9.99".
                return String.format("%s   %s", DalvoMex.getApplicationContext().getString(R.string.subscribe_7_day), priceWithU);
            } else if (monthArr.contains(productId)) {
                return String.format("%s   %s", DalvoMex.getApplicationContext().getString(R.string.subscribe_1_month), priceWithU);
            } else if (yearArr.contains(productId)) {
                return String.format("%s   %s", DalvoMex.getApplicationContext().getString(R.string.subscribe_1_year), priceWithU);
            } else {
                // Any unrecognised id falls back to the same one-year label as the yearly product.
                return String.format("%s   %s", DalvoMex.getApplicationContext().getString(R.string.subscribe_1_year), priceWithU);
            }
        }
    }

    public interface UpgradeNumAdapterListner {
        void didTappedBuyBtnForPackage(InAppPurchaseInfo packageInfo);
    }
}
