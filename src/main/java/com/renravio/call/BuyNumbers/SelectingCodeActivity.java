/*
 * Lets the user pick either an area code or a mask number from a list, and hands the choice back
 * to the caller as an activity result. onCreate reads the mode, the preselected value, the country
 * ISO name and the candidate numbers from the launching intent. It then wires the adapter
 * listener, decides whether US mode applies, sets up the list decorations and side bar, and calls
 * loadData last to fill the adapter. A picked area code finishes with result code 2, and a picked
 * number finishes with result code 3.
 */
package com.renravio.call.BuyNumbers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renravio.call.Adapter.SelectCodeAdapter;
import com.renravio.call.BaseBackActivity;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberService.JSONResourceLoader;
import com.renravio.call.R;
import com.renravio.call.Tools.ZSideBar;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectingCodeActivity extends BaseBackActivity {

    /**
     * Chooses which list is shown; the caller passes it under the "type" extra.
     */
    public enum SelectCodeType {
        SelectTypeCodeArea,
        SelectTypeMaskNumber
    }

    private RecyclerView recyclerView;
    private SelectCodeAdapter adapter;
    private ZSideBar zSideBar;
    private SelectCodeType  type;
    private String selectedContent;
    private String  selectedCountryISOName;
    private List<PhoneNumberInfo> allFoundNums;
    /**
     * True only in area-code mode with country "US". It turns on sticky headers and the index side
     * bar, and it selects the city-grouped data in loadData.
     */
    private boolean selectingUSArea = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_code);
        Intent intent = getIntent();
        // A missing "type" extra leaves this null, which fails both area-code checks below. The
        // screen then falls into mask-number mode, with the mask title and the allFoundNums list.
        this.type = (SelectCodeType) intent.getSerializableExtra("type");
        this.selectedContent = intent.getStringExtra("selectedContent");
        this.selectedCountryISOName = intent.getStringExtra("selectedIOS");
        this.allFoundNums = (List<PhoneNumberInfo>) intent.getSerializableExtra("allFoundNums");
        this.adapter = new SelectCodeAdapter();
        this.adapter.setLisnter(new SelectCodeAdapter.SelectCodeAdapterLisnter() {
            @Override
            public void didSelectedAreaCode(String areaCode) {
                // The launching intent is reused as the result, so the caller gets its own extras
                // back alongside "selectedCode".
                Intent intent = SelectingCodeActivity.this.getIntent();
                intent.putExtra("selectedCode", areaCode);
                SelectingCodeActivity.this.setResult(2, intent);
                SelectingCodeActivity.this.finish();
            }

            @Override
            public void didSelectedMaskNumber(PhoneNumberInfo phoneNumberInfo) {
                Intent intent = SelectingCodeActivity.this.getIntent();
                intent.putExtra("selectedNum", phoneNumberInfo);
                // Result code 3 lets the caller tell a chosen number, sent under "selectedNum",
                // apart from an area code returned with code 2.
                SelectingCodeActivity.this.setResult(3, intent);
                SelectingCodeActivity.this.finish();
            }
        });
        this.recyclerView = (RecyclerView) findViewById(R.id.select_code_recyclerView);
        this.recyclerView.setAdapter(this.adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_narrow));
        this.recyclerView.addItemDecoration(dividerItemDecoration);
        if (this.type == SelectCodeType.SelectTypeCodeArea) {
            // Any other ISO name, including null, leaves US mode off, so loadData falls through to
            // the CA area-code list.
            if (this.selectedCountryISOName != null && this.selectedCountryISOName.equals("US")) {
                this.selectingUSArea = true;
            }

        }
        this.zSideBar = (ZSideBar) findViewById(R.id.select_code_zsidebar);
        if (this.selectingUSArea) {
            // The header decoration takes the adapter directly, and setupWithRecycler gets a
            // recycler that already has its adapter and layout manager.
            StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(this.adapter);
            this.recyclerView.addItemDecoration(headersDecoration);
            this.zSideBar.setupWithRecycler(this.recyclerView);
        } else  {
            this.zSideBar.setVisibility(View.GONE);
        }
        if (this.type == SelectCodeType.SelectTypeCodeArea) {
            this.setTitle(R.string.choice_area_code);
        } else {
            this.setTitle(R.string.choice_mask_number);
        }
        // Runs last, so the adapter already has its listener and the recycler its decorations when
        // rows arrive.
        loadData();
    }

    private void loadData() {
        if (this.type == SelectCodeType.SelectTypeCodeArea) {
            if (this.selectingUSArea) {
                // Each entry is a map whose first key is a city name and whose value is that
                // city's list of area codes.
                List<Map<String, List<String>>> allList = JSONResourceLoader.sharedInstance().areaCodeUSList();
                // 转换数据结构
                List<Map<String, String>> newAllList = new ArrayList<>();
                Map<String, List<String>> city = null;
                // Flattens to one row per area code. For example, {"Austin": ["512", "737"]}
                // becomes {name: Austin, code: 512} and {name: Austin, code: 737}, so the city is
                // kept on every row.
                for (Iterator<Map<String, List<String>>> iterator = allList.iterator(); iterator.hasNext(); ) {
                    city = iterator.next();
                    // Only the first key of each map is read, so each map must hold exactly one
                    // city.
                    String cityName = String.valueOf(city.keySet().toArray()[0]);
                    List<String> areaCodes = city.get(cityName);
                    for (Iterator<String> stringIterator = areaCodes.iterator(); stringIterator.hasNext(); ) {
                        String areaCode = stringIterator.next();
                        Map<String, String> oneData = new HashMap<>();
                        oneData.put("name", cityName);
                        oneData.put("code", areaCode);
                        newAllList.add(oneData);
                    }

                }
                this.adapter.configData(newAllList, this.selectedContent, SelectCodeAdapter.ContentType.TYPE_US_Area);
            } else {
                List<String> codes = JSONResourceLoader.sharedInstance().areaCodeCAList();
                this.adapter.configData(codes, this.selectedContent, SelectCodeAdapter.ContentType.TYPE_CA_Area);
            }

        } else {
            this.adapter.configData(this.allFoundNums, this.selectedContent, SelectCodeAdapter.ContentType.TYPE_MaskNumber);
        }
    }

}
