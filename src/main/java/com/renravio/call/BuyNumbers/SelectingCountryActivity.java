/*
 * Shows a country list and returns the tapped country to the caller. The preselected code comes
 * from the "selectedCountry" extra or, when that is absent, from LocalManager's saved selection.
 * In Choose_Type_ALL mode the list gets sticky headers and the index side bar, and the data is
 * loaded with that flag set. In any other mode, including a missing "countryType" extra, the side
 * bar is hidden and the flag is false. A tap returns the country with result code 1 and records
 * its code as most used.
 */
package com.renravio.call.BuyNumbers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renravio.call.Adapter.SelectCountryAdapter;
import com.renravio.call.R;
import com.renravio.call.Tools.ZSideBar;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectingCountryActivity extends AppCompatActivity {

    public enum ChooseCountryType {
        Choose_Type_ALL,
        Choose_Type_BuyNumber
    }
    private SelectCountryAdapter adapter;
    private RecyclerView recyclerView;
    private ChooseCountryType countryType;
    private String selectedCountryCode;
    private ZSideBar zSideBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        this.setTitle(R.string.select_country);
        this.selectedCountryCode = getIntent().getStringExtra("selectedCountry");
        this.countryType = (ChooseCountryType) getIntent().getSerializableExtra("countryType");
        // Null means the caller gave no preselection, so the last saved country is used instead.
        if (this.selectedCountryCode == null) {
            this.selectedCountryCode = LocalManager.sharedManager().getSelectedCountryCode();
        }
        this.adapter = new SelectCountryAdapter();
        this.adapter.setListener(adapterListener());
        this.recyclerView = (RecyclerView) findViewById(R.id.select_country_recyclerView);
        this.recyclerView.setAdapter(this.adapter);
        // One flag drives the header decoration, the side bar visibility and the argument passed
        // to both loadCountryInfoOfAll and configCountryInfo, so all of them always agree.
        boolean shouldShowSideBar = false;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        SelectCountryAdapter.SelectCountryDividerDecoration dividerDecoration = new SelectCountryAdapter.SelectCountryDividerDecoration(this);
        this.recyclerView.addItemDecoration(dividerDecoration);
        if (this.countryType == ChooseCountryType.Choose_Type_ALL) {
            StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(this.adapter);
            this.recyclerView.addItemDecoration(headersDecoration);
            shouldShowSideBar = true;
        }
        this.recyclerView.setAdapter(this.adapter);
        this.zSideBar = (ZSideBar) findViewById(R.id.select_country_zsidebar);
        if (shouldShowSideBar == true) {
            this.zSideBar.setupWithRecycler(this.recyclerView);
        } else {
            this.zSideBar.setVisibility(View.GONE);
        }
        ArrayList datas = LocalManager.sharedManager().loadCountryInfoOfAll(shouldShowSideBar);
        this.adapter.configCountryInfo(datas, shouldShowSideBar, this.selectedCountryCode);
    }

    private SelectCountryAdapter.Listener adapterListener() {
        return new SelectCountryAdapter.Listener() {
            @Override
            public void didTappedCountryInfo(Map countryInfo) {
                Intent intent = SelectingCountryActivity.this.getIntent();
                // Copied into a HashMap because putExtra needs a Serializable, and the Map
                // interface type does not guarantee one.
                Map newMap = new HashMap(countryInfo);
                intent.putExtra("country", (Serializable) newMap);
                SelectingCountryActivity.this.setResult(1, intent);
                // The "countryCode" value must be a String. Any other type throws
                // ClassCastException here, after the result is set but before the code is saved
                // and the screen finishes.
                String codeString = (String) countryInfo.get("countryCode");
                LocalManager.sharedManager().saveMostUsedCountryCode(codeString);
                SelectingCountryActivity.this.finish();
            }
        };
    }
}
