/*
 * The coin store: the current balance, the five coin packs and a note on what coins buy
 * (BuyCoinsAdapter). Tapping a pack starts its Google Play purchase; InnerAppPurchasing credits the
 * coins through the server and posts kPurchaseCoinsSuccessNotification or
 * kPurchaseCoinsFaildNotification, upon which the balance row is redrawn or an error is shown.
 */
package com.renravio.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.Adapter.BuyCoinsAdapter;
import com.renravio.call.Models.ProductionCoinInfo;
import com.renravio.call.Tools.InnerAppPurchasing;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyCoinsActivity extends BaseBackActivity {

    private BuyCoinsAdapter adapter;
    private BroadcastReceiver purchaseReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coins);
        setTitle(R.string.buy_coins);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.buy_coins_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new BuyCoinsAdapter();
        adapter.setListener(new BuyCoinsAdapter.BuyCoinsAdapterListener() {
            @Override
            public void didTappedProduct(ProductionCoinInfo coinInfo) {
                InnerAppPurchasing.sharedInstance().startBuyProduct(BuyCoinsActivity.this, coinInfo.getProductId());
            }
        });
        adapter.configDataSource(coinProducts());
        recyclerView.setAdapter(adapter);

        purchaseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (NotificationType.kPurchaseCoinsSuccessNotification.name().equals(intent.getAction())) {
                    // Row 0 reads the balance from the database each time it is bound.
                    adapter.notifyItemChanged(0);
                } else {
                    SVProgressHUD.sharedView(BuyCoinsActivity.this).showErrorWithStatus(getString(R.string.purchase_failed));
                }
            }
        };
        NotificationCenter.addObserver(this, NotificationType.kPurchaseCoinsSuccessNotification, purchaseReceiver);
        NotificationCenter.addObserver(this, NotificationType.kPurchaseCoinsFaildNotification, purchaseReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.removeObserver(this, purchaseReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!InnerAppPurchasing.sharedInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The coin packs sold in the store, smallest first; the server credits the same amounts for
     * these product ids.
     */
    private List<ProductionCoinInfo> coinProducts() {
        List<ProductionCoinInfo> products = new ArrayList<>();
        products.add(coinProduct(InnerAppPurchasing.kProductHandOfCoins, 100, 0.99));
        products.add(coinProduct(InnerAppPurchasing.kProductPileOfCoins, 300, 2.99));
        products.add(coinProduct(InnerAppPurchasing.kProductBagoOfCoins, 600, 4.99));
        products.add(coinProduct(InnerAppPurchasing.kProductSackOfCoins, 1500, 9.99));
        products.add(coinProduct(InnerAppPurchasing.kProductBoxOfCoins, 4000, 19.99));
        return products;
    }

    private ProductionCoinInfo coinProduct(String productId, int coins, double price) {
        Map<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        map.put("coins", coins);
        map.put("price", price);
        return new ProductionCoinInfo(map);
    }
}
