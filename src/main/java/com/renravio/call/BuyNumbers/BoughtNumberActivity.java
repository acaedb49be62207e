/*
 * Lets the user pick a country, then an area code, then one of the numbers found by a cloud
 * search, and then buys the package passed in by the caller for that number. The screen is a list
 * of rows that configDataSource rebuilds from the selection fields. Each row carries an
 * ACTION_TYPE, and a tap on it opens a picker activity for a result. onActivityResult writes the
 * pick back into the fields, clears dependent choices when the country changes, starts
 * searchMaskNumbers and rebuilds the rows. The next button runs startBuyPackage, which needs a
 * chosen number; on success it stores the subscription locally and returns result 1 to the caller.
 */
package com.renravio.call.BuyNumbers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.Adapter.BoughtNumAdapter;
import com.renravio.call.BaseBackActivity;
import com.renravio.call.Models.InAppPurchaseInfo;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.R;
import com.renravio.call.Tools.InnerAppPurchasing;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.exception.MLException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoughtNumberActivity extends BaseBackActivity implements View.OnClickListener {

    private BoughtNumAdapter adapter;
    private String selectingCountryISOName;
    /**
     * An empty string means no area code has been chosen; toSelectNumber and searchMaskNumbers
     * both test its length for that.
     */
    private String selectingAreaCode = "";
    /**
     * The number shown in the last row. It is set to the first search hit, replaced by the user's
     * pick, and required by onClick before buying.
     */
    private PhoneNumberInfo selectingMaskNumberModel;
    /**
     * PhoneNumberInfo objects from the last successful search, handed to the number picker. Null
     * or empty means there is nothing to pick.
     */
    private ArrayList searchedMaskNumbers;
    private RecyclerView recyclerView;
    private Button nextButton;

    /**
     * Stored under "act" in each row map, so a tap is dispatched by this value rather than by row
     * position. Positions shift because GB has no area-code row.
     */
    private enum ACTION_TYPE {
        ACTION_SELECT_COUNTRY,
        ACTION_SELECT_AREACODE,
        ACTION_SELECT_NUMBER
    }

    private InAppPurchaseInfo selectedPackage;
    /**
     * When true, the purchase sends renew info, and the stored subscription uses the package's
     * product id and numberExpiration instead of the values saved in preferences.
     */
    private boolean toRenewNumber;
    private long numberExpiration;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_bought_num);
        this.setTitle(R.string.get_new_number);
        selectingCountryISOName = "";
        // The screen starts on "US", with an empty area code and no number.
        selectingCountryISOName = "US";

        selectedPackage = (InAppPurchaseInfo) getIntent().getSerializableExtra("selectedPackage");
        toRenewNumber = getIntent().getBooleanExtra("toRenewNumber", false);
        // The expiration defaults to 0 when the caller passes none.
        numberExpiration = getIntent().getLongExtra("numberExpiration", 0);

        recyclerView = findViewById(R.id.bought_num_recycle);
        nextButton = findViewById(R.id.bought_num_next_btn);
        // onClick checks for tag 1001 to recognise this button.
        nextButton.setTag(1001);
        nextButton.setOnClickListener(this);

        adapter = new BoughtNumAdapter();
        adapter.setListener(new BoughtNumAdapter.BoughtNumAdapterListener() {
            @Override
            public void didTappedRowInfo(Map dataSource) {
                didTappedRowMap(dataSource);
            }
        });

        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new BoughtNumAdapter.BoughtNumDividerDecoration(this));

        // Only builds the rows. No search runs until an area code is chosen or GB is picked.
        configDataSource();
    }

    /**
     * Rebuilds every row from the current fields, so each change to a selection must be followed
     * by a call here before it shows. Any country other than GB or CA is labelled United States.
     * For example, "GB" gives two rows (country, number), while "US" or "CA" gives three.
     */
    private void configDataSource() {
        String countryStr = "United States";

        boolean canSelectAreaCode = true;

        if (selectingCountryISOName.equals("GB")) {
            countryStr = "United Kingdom";
            canSelectAreaCode = false;
        } else if (selectingCountryISOName.equals("CA")) {
            countryStr = "Canada";
        }

        String numberStr = "";

        // The number row stays empty until a search or the picker supplies a number.
        if (selectingMaskNumberModel != null)
            numberStr = PhoneNumbersUtil.formatFriendlyNumber(selectingMaskNumberModel.getLocalMaskNumber());

        ArrayList src = new ArrayList();

        Map countryRow = new HashMap();
        countryRow.put("title", getString(R.string.select_country));
        countryRow.put("value", countryStr);
        countryRow.put("act", ACTION_TYPE.ACTION_SELECT_COUNTRY);

        src.add(countryRow);

        if (canSelectAreaCode) {
            Map areaCodeRow = new HashMap();
            areaCodeRow.put("title", getString(R.string.select_area_code));
            String areaCodeStr = selectingAreaCode;
            // The area picker's reply can leave selectingAreaCode null when it has no
            // "selectedCode" extra, so null is shown as empty.
            if (areaCodeStr == null)
                areaCodeStr = "";
            areaCodeRow.put("value", areaCodeStr);
            areaCodeRow.put("act", ACTION_TYPE.ACTION_SELECT_AREACODE);
            src.add(areaCodeRow);
        }

        Map numberRow = new HashMap();
        numberRow.put("title", getString(R.string.get_a_2call_number));
        numberRow.put("value", numberStr);
        numberRow.put("act", ACTION_TYPE.ACTION_SELECT_NUMBER);
        src.add(numberRow);

        adapter.setDataSource(src);
    }

    /**
     * A row map without an "act" key is ignored.
     */
    private void didTappedRowMap(Map map) {
        if (!map.containsKey("act")) {
            return;
        }

        ACTION_TYPE actionType = (ACTION_TYPE) map.get("act");

        if (actionType == ACTION_TYPE.ACTION_SELECT_COUNTRY)
            toSelectCountry();
        else if (actionType == ACTION_TYPE.ACTION_SELECT_AREACODE)
            toSelectAreaCode();
        else if (actionType == ACTION_TYPE.ACTION_SELECT_NUMBER)
            toSelectNumber();
    }

    private void toSelectCountry() {
        Intent intent = new Intent();
        intent.setClass(BoughtNumberActivity.this, SelectingCountryActivity.class);
        intent.putExtra("selectedCountry", selectingCountryISOName);
        intent.putExtra("countryType", SelectingCountryActivity.ChooseCountryType.Choose_Type_BuyNumber);
        startActivityForResult(intent, 1);
    }

    private void toSelectAreaCode() {
        // Area codes depend on the country, so the picker does not open without one.
        if (selectingCountryISOName == null || selectingCountryISOName.length() == 0) {
            return;
        }

        Intent intent = new Intent(BoughtNumberActivity.this, SelectingCodeActivity.class);
        intent.putExtra("type", SelectingCodeActivity.SelectCodeType.SelectTypeCodeArea);
        intent.putExtra("selectedContent", selectingAreaCode);
        intent.putExtra("selectedIOS", selectingCountryISOName);
        startActivityForResult(intent, 2);
    }

    private void toSelectNumber() {
        // GB has no area-code row, so only the other countries need an area code before a number
        // can be picked.
        if (!selectingCountryISOName.equals("GB") && (selectingAreaCode == null || selectingAreaCode.length() == 0)) {
            SVProgressHUD.sharedView(this).showErrorWithStatus(getString(R.string.please_choose_area_code));
            return;
        }

        // The picker lists only the numbers from the last search, so an empty or failed search
        // keeps it closed.
        if (searchedMaskNumbers == null || searchedMaskNumbers.size() == 0) {
            SVProgressHUD.sharedView(this).showErrorWithStatus(getString(R.string.no_numbers_please_try));
            return;
        }

        Intent intent = new Intent(BoughtNumberActivity.this, SelectingCodeActivity.class);
        intent.putExtra("type", SelectingCodeActivity.SelectCodeType.SelectTypeMaskNumber);
        intent.putExtra("selectedContent", selectingMaskNumberModel.friendlyNumberName());
        intent.putExtra("allFoundNums", searchedMaskNumbers);
        startActivityForResult(intent, 3);
    }

    /**
     * A null intent changes nothing. Replies are told apart by result code 1 (country), result
     * code 2 (area code) and request code 3 (number).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (intent == null)
            return;

        if (resultCode == 1) {
            Map countryDetail = (Map) intent.getSerializableExtra("country");
            // Picking the same country again keeps the current area code and number.
            if (((String) countryDetail.get("countryCode")).equals(selectingCountryISOName))
                return;

            selectingCountryISOName = (String) countryDetail.get("countryCode");
            // A new country invalidates the area code and all found numbers, so they are cleared
            // before the rows are rebuilt.
            selectingAreaCode = "";
            selectingMaskNumberModel = null;
            searchedMaskNumbers = null;

            // GB needs no area code, so its numbers are searched at once. Other countries wait for
            // the area-code reply.
            if (selectingCountryISOName.equals("GB"))
                searchMaskNumbers();

            configDataSource();
        } else if (resultCode == 2) {
            selectingAreaCode = intent.getStringExtra("selectedCode");
            configDataSource();
            // The rows are rebuilt first, so the new area code shows while the search runs.
            searchMaskNumbers();
        } else if (requestCode == 3) {
            selectingMaskNumberModel = (PhoneNumberInfo) intent.getSerializableExtra("selectedNum");
            configDataSource();
        }
    }

    /**
     * Stops searches from overlapping. It is set before the cloud call and cleared first thing in
     * the callback, whatever the outcome.
     */
    boolean __isSearchingnumber = false;

    private void searchMaskNumbers() {
        // There is nothing to search for without an area code, except for GB.
        if (selectingAreaCode.length() == 0 && !selectingCountryISOName.equals("GB")) {
            return;
        }

        if (__isSearchingnumber) {
            return;
        }

        __isSearchingnumber = true;

        HashMap params = new HashMap();
        params.put("isoCountry", selectingCountryISOName);
        // For GB the area code sent is the empty string.
        params.put("areacode", selectingAreaCode);

        final SVProgressHUD progressHUD = SVProgressHUD.sharedView(this);
        progressHUD.showWithStatus(getString(R.string.Loading));

        // The "searchNumbers" cloud function replies with a map: "code" must be 200, and "result"
        // is a list of maps carrying "phoneNumber".
        MLCloudManager.callFunctionInBackground("searchNumbers", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap resultMap, MLException exception) {
                __isSearchingnumber = false;
                progressHUD.dismiss();
                // A null map or any code other than 200 is shown as a network failure, and the
                // previously found numbers are left as they were.
                if (resultMap == null || (Integer) resultMap.get("code") != 200) {
                    progressHUD.showErrorWithStatus(getString(R.string.networkfailure));
                    return;
                }

                List resultList = (List) resultMap.get("result");
                // An empty result clears the number and the list, so toSelectNumber shows the
                // no-numbers message afterwards.
                if (resultList.size() == 0) {
                    selectingMaskNumberModel = null;
                    searchedMaskNumbers = null;
                    progressHUD.showErrorWithStatus(getString(R.string.no_numbers_please_try));
                    configDataSource();
                    return;
                }

                // The first hit is preselected, so the user can buy without opening the picker.
                Map firstRow = (Map) resultList.get(0);
                String enName = (String) firstRow.get("friendlyName");
                String tellString = (String) firstRow.get("phoneNumber");

                PhoneNumberInfo numberModel = new PhoneNumberInfo(PhoneNumbersUtil.currentEmail(), tellString);
                selectingMaskNumberModel = numberModel;

                ArrayList numbersFound = new ArrayList();

                // Every hit, the first included, becomes a PhoneNumberInfo in the list handed to
                // the picker.
                for (Map row : (List<Map>) resultList) {
                    PhoneNumberInfo model = new PhoneNumberInfo(PhoneNumbersUtil.currentEmail(), String.valueOf(row.get("phoneNumber")));
                    numbersFound.add(model);
                }

                searchedMaskNumbers = numbersFound;
                configDataSource();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // This listener is set only on the next button, which has tag 1001.
        int tag = (int) v.getTag();
        if (tag == 1001) {
            if (selectingMaskNumberModel == null) {
                SVProgressHUD.sharedView(this).showErrorWithStatus(getString(R.string.please_choice_a_number));
                return;
            }
            startBuyPackage();
        }

    }

    /**
     * renewInfo stays null for a new purchase. For a renewal it carries the package's product id
     * and the expiration from the intent.
     */
    private void startBuyPackage() {
        HashMap renewInfo = null;

        if (toRenewNumber) {
            renewInfo = new HashMap();
            renewInfo.put("productId", selectedPackage.getProductId());
            renewInfo.put("expire", numberExpiration);
        }

        // Taken before the call, so the callback stores the number that was chosen at the time of
        // the tap.
        final String maskNumber = selectingMaskNumberModel.getLocalMaskNumber();

        SVProgressHUD.sharedView(this).showWithStatus(getString(R.string.Loading));

        CloudNumberService.purchasePackageForNumber(selectedPackage, maskNumber, false, false,
                renewInfo, new CloudNumberService.APICallbackMap() {
                    @Override
                    public void onResponse(boolean success, Map resultMap, MLException exception) {
                        SVProgressHUD.sharedView(BoughtNumberActivity.this).dismiss();
                        if (exception != null || resultMap == null) {
                            showErrorDialog(getString(R.string.purchase_failed));
                        } else {
                            // Codes 200 and 207 both update the stored subscription for the
                            // number. Only 200 also makes it the default number and saves it with
                            // the package's allowances. The other codes show a message dialog.
                            int code = (int) resultMap.get("code");

                            if (code == 200) {

                                // Unless renewing, the product id and expiry come from the
                                // "renewable.without.number" preference keys, defaulting to "" and
                                // 0. Both keys are removed once applied, so they attach to a
                                // single number.
                                String productId = PhoneNumbersUtil.sharedPreferences().getString("renewable.without.number1", "");
                                long expire = PhoneNumbersUtil.sharedPreferences().getLong("renewable.without.number.expire1", 0);

                                if (toRenewNumber) {
                                    productId = selectedPackage.getProductId();
                                    expire = numberExpiration;
                                }

                                AppDatabase.sharedDatabase().updateSubscriptionInfoForNumber(maskNumber, productId, expire);
                                PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number1").commit();
                                PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number.expire1").commit();

                                //update default number
                                CloudNumberService.updateDefaultMaskNumber(maskNumber);
                                // The default number is also saved in preferences under the
                                // current email as the key.
                                PhoneNumbersUtil.sharedPreferences().edit().putString(PhoneNumbersUtil.currentEmail(), maskNumber).commit();

                                PhoneNumberInfo model = new PhoneNumberInfo(PhoneNumbersUtil.currentEmail(), maskNumber);
                                // Totals and remaining counts both start at the package's values,
                                // so a new number shows its full allowance.
                                model.setMinsCount(selectedPackage.getTelMinuteCount());
                                model.setMessagesCount(selectedPackage.getSmsCount());
                                model.setDaysCount(selectedPackage.getAliveDuration());
                                model.setImagesCount(selectedPackage.getMmsCount());

                                model.setLeftMins(selectedPackage.getTelMinuteCount());
                                model.setLeftMessages(selectedPackage.getSmsCount());
                                model.setLeftImages(selectedPackage.getMmsCount());
                                model.setLeftDays(selectedPackage.getAliveDuration());
                                // The group id is looked up from productId, which may be the value
                                // read from preferences rather than the package's own id.
                                model.setSubscriptionGroupId(InnerAppPurchasing.sharedInstance().groupIdForProductId(productId));
                                model.setRecording(false);
                                model.setStatus(0);
                                AppDatabase.sharedDatabase().saveMaskedNumber(model, null);
                                showPurchaseSuccessDialog();
                            } else if (code == 207) {

                                String productId = PhoneNumbersUtil.sharedPreferences().getString("renewable.without.number1", "");
                                long expire = PhoneNumbersUtil.sharedPreferences().getLong("renewable.without.number.expire1", 0);

                                if (toRenewNumber) {
                                    productId = selectedPackage.getProductId();
                                    expire = numberExpiration;
                                }
                                AppDatabase.sharedDatabase().updateSubscriptionInfoForNumber(maskNumber, productId, expire);
                                PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number1").commit();
                                PhoneNumbersUtil.sharedPreferences().edit().remove("renewable.without.number.expire1").commit();

                                // For code 207 the user can only dismiss. Dismissing still returns
                                // "didFinish" with result 1, as a success does.
                                AlertDialog.Builder builder = new AlertDialog.Builder(BoughtNumberActivity.this);
                                builder.setTitle(R.string.oop);
                                builder.setMessage(R.string.unknown_error_happens);
                                builder.setCancelable(false);
                                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = getIntent();
                                        intent.putExtra("didFinish", true);
                                        setResult(1, intent);
                                        BoughtNumberActivity.this.finish();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();

                            } else if (code == 201) {
                                // These error dialogs keep the screen open, so the user can pick
                                // another number or try again.
                                showErrorDialog(getString(R.string.the_number_is_out_of_date));
                            } else if (code == 202)
                                showErrorDialog(getString(R.string.youdonthaveenougncoins));
                            else if (code == 203)
                                showErrorDialog(getString(R.string.you_purchase_succeeded_while_the));
                            else {
                                showErrorDialog(getString(R.string.unknown_error_happens_please_choose));
                            }
                        }
                    }
                });
    }

    /**
     * The dialog cannot be cancelled, so the user must tap OK. The button does nothing beyond
     * closing it.
     */
    private void showErrorDialog(String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.oop);
        builder.setMessage(reason);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Tapping OK puts "didFinish" true on the caller's own intent, sets result code 1 and finishes
     * the screen.
     */
    private void showPurchaseSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.purchase_succeeded);
        builder.setMessage(R.string.you_can_make_calls_and_send);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("aaaaa", "clicked.....");
                Intent intent = getIntent();
                intent.putExtra("didFinish", true);
                setResult(1, intent);
                BoughtNumberActivity.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
