/*
 * Shows the bills of the number in the "number" extra: package purchases and the costs of calls
 * and messages, newest first as the server sends them, under a caption row per month. Bills are
 * fetched a page at a time; the next page loads when the list is scrolled to its end.
 */
package com.renravio.call;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;

import com.renravio.call.Adapter.BillingContentsAdapter;
import com.renravio.call.NumberService.CloudNumberService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingContentsActivity extends BaseBackActivity {

    private static final int PAGE_SIZE = 20;

    private String localNumber;
    private BillingContentsAdapter adapter;
    /**
     * Rows shown: the bills fetched so far with a {"date": "yyyy-MM-dd"} caption row before the
     * first bill of each month.
     */
    private List<Map> rows = new ArrayList<>();
    private int billCount;
    private String lastMonth;
    private boolean loading;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_contents);
        setTitle(R.string.billingreceipts);

        localNumber = getIntent().getStringExtra("number");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.billing_contents_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new BillingContentsAdapter(rows);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });

        loadNextPage();
    }

    private void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        CloudNumberService.requestBillsOfNumber(localNumber, billCount, PAGE_SIZE, new CloudNumberService.APICallbackList() {
            @Override
            public void onResponse(List bills) {
                loading = false;
                // A failed request leaves hasMore set, so scrolling to the end asks again.
                if (bills == null) {
                    return;
                }
                hasMore = bills.size() >= PAGE_SIZE;
                billCount += bills.size();
                for (Object item : bills) {
                    Map bill = (Map) item;
                    String day = DateFormat.format("yyyy-MM-dd", billDate(bill)).toString();
                    String month = day.substring(0, 7);
                    if (!month.equals(lastMonth)) {
                        Map caption = new HashMap();
                        caption.put("date", day);
                        rows.add(caption);
                        lastMonth = month;
                    }
                    rows.add(bill);
                }
                adapter.updateData(rows);
            }
        });
    }

    /**
     * Store purchases carry "buy_time" in seconds; calls and messages carry "startMs" in
     * milliseconds (the same keys BillingContentsAdapter shows).
     */
    private Date billDate(Map bill) {
        if (bill.get("number") == null) {
            return new Date((Integer) bill.get("buy_time") * 1000L);
        }
        return new Date((Long) bill.get("startMs"));
    }
}
