/*
 * Lays out a coin store list: a header with the user's current coin count, one row per product,
 * and a closing description row. All three kinds share one layout, and each bind hides the two
 * containers it does not use. Position alone decides the kind: 0 is the header, products.size()+1
 * is the description, and each position between maps to products.get(position - 1). Taps on a row
 * or on a product's price button reach onClick, which recovers the position from the view tag and
 * passes the product to the listener.
 */
package com.renravio.call.Adapter;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renravio.call.Models.ProductionCoinInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.R;

import java.util.List;

public class BuyCoinsAdapter extends RecyclerView.Adapter<BuyCoinsAdapter.BuyCoinsViewHolder> implements View.OnClickListener{
    private final static int TYPE_HEADER = 0;
    /**
     * Types are only told apart inside this class; every type inflates the same layout.
     */
    private final static int TYPE_PRODUCT = TYPE_HEADER + 1;
    private final static int TYPE_DESC = TYPE_HEADER + 2;

    public interface BuyCoinsAdapterListener {
        void didTappedProduct(ProductionCoinInfo coinInfo);
    }

    private List<ProductionCoinInfo> products;
    private BuyCoinsAdapterListener listener;

    public void setListener(BuyCoinsAdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public BuyCoinsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.buy_coins_item, viewGroup, false);
        BuyCoinsViewHolder holder = new BuyCoinsViewHolder(view);
        // Every row, including header and description, sends its clicks to onClick, which filters
        // them by position.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final BuyCoinsViewHolder holder, int i) {
        // onClick reads this tag; product rows also tag their price button with the same position,
        // so either view resolves to the same product.
        holder.itemView.setTag(i);
        int itemViewType = getItemViewType(i);
        // Each branch hides only the containers it does not use. RecyclerView reuses a holder only
        // for rows of the same view type, so a container hidden here is never needed again by that
        // holder.
        if (itemViewType == TYPE_HEADER) {
            holder.productContainer.setVisibility(View.GONE);
            holder.descContainer.setVisibility(View.GONE);
            // The count arrives through a database callback, so the header text is set whenever
            // the callback fires; the response is shown through String.valueOf.
            AppDatabase.sharedDatabase().coinsCountForCurrentUser(new AppDatabase.DBCallbackObject() {
                @Override
                public void onResponse(Object response) {
                    holder.currentCoinsCountTxtView.setText(String.valueOf(response));
                }
            });
        } else if (itemViewType == TYPE_DESC) {
            holder.imageHeaderContainer.setVisibility(View.GONE);
            holder.productContainer.setVisibility(View.GONE);
            holder.descTxtView.setText("Coins can be used to buy SMS&Call duration,\nand make international calls\n\n");
        } else {
            holder.imageHeaderContainer.setVisibility(View.GONE);
            holder.descContainer.setVisibility(View.GONE);

            // Position 1 is the first product, hence the offset of one for the header.
            ProductionCoinInfo coinInfo = products.get(i-1);
            // E.g. a count of 100 and a price of 0.99 show "100 coins" and "$ 0.99".
            holder.coinCountTxtView.setText(String.format("%d coins", coinInfo.getCoinsCount()));
            holder.priceButton.setText(String.format("$ %.2f", coinInfo.getProductPrice()));
            holder.priceButton.setTag(i);
            holder.priceButton.setOnClickListener(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 products there are 5 rows: 0 is the header, 1 to 3 are products and 4 is the
        // description.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == products.size()+1) {
            return TYPE_DESC;
        } else {
            return TYPE_PRODUCT;
        }
    }

    @Override
    public int getItemCount() {
        // No rows until configDataSource runs; after that, an empty list still yields 2 rows, the
        // header and the description.
        if (products == null) {
            return 0;
        }
        return products.size() + 2;
    }

    /**
     * Replaces the product list and rebinds every row, including the header, which fetches the
     * coin count again.
     */
    public void configDataSource(List<ProductionCoinInfo> productArray) {
        this.products = productArray;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (products == null) {
            return;
        }
        int position = (int) view.getTag();
        // The header and description tags, 0 and products.size()+1, fall outside this range, so
        // taps on those rows do nothing.
        if (position < 1 || position > products.size()) {
            return;
        }
        ProductionCoinInfo coinInfo = products.get(position - 1);
        if (listener != null) {
            listener.didTappedProduct(coinInfo);
        }
    }

    public static class BuyCoinsViewHolder extends RecyclerView.ViewHolder {
        public TextView currentCoinsCountTxtView;
        public ConstraintLayout imageHeaderContainer;
        public ConstraintLayout descContainer;
        public TextView descTxtView;

        public ConstraintLayout productContainer;
        public TextView coinCountTxtView;
        public Button priceButton;


        /**
         * All three containers are looked up in every holder, since every view type inflates the
         * same layout.
         */
        public BuyCoinsViewHolder(@NonNull View itemView) {
            super(itemView);
            imageHeaderContainer = (ConstraintLayout)itemView.findViewById(R.id.buycoins_item_header_container);
            currentCoinsCountTxtView = (TextView) itemView.findViewById(R.id.buycoins_curt_coin_count_txtView);

            descContainer = (ConstraintLayout)itemView.findViewById(R.id.buycoins_item_desc_container);
            descTxtView = (TextView)itemView.findViewById(R.id.buycoins_item_des_txtView);

            productContainer = (ConstraintLayout)itemView.findViewById(R.id.buycoins_item_product_container);
            coinCountTxtView = (TextView) itemView.findViewById(R.id.buycoins_item_coin_count_txtView);
            priceButton = (Button) itemView.findViewById(R.id.buycoins_item_buybutton);
        }
    }
}
