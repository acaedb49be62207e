/*
 * Lists the free numbers held by FreeNumsManager, remembers whichever row the adapter reports as
 * chosen, and on the Next button sends that row's objectId with the current email to the cloud
 * function "tryNumber". The reply's integer "code" picks the path. 200 opens
 * SGotFreeNumberActivity for a result, and 201 shows a dialog that marks "haveUsedAppKey" and
 * finishes with result 1000. 202, any other code or a null map shows an error dialog. A result of
 * 1 carrying "isFinish" true from the next screen is passed up with the same flag, so the chain of
 * screens closes together.
 */
package com.renravio.call;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.Adapter.SelectFreeNumAdapter;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Tools.FreeNumsManager;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.exception.MLException;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectFreeNumberActivity extends BaseBackActivity implements View.OnClickListener {

    private Button nextBtn;
    private RecyclerView recyclerView;
    private SelectFreeNumAdapter adapter;

    /**
     * Row map last reported by the adapter listener. It stays null until a row is tapped, and
     * onClick checks that before anything else. Its "objectId" goes into the request, and the
     * whole map is sent on as the "freeNumDic" extra.
     */
    private HashMap selectedNumber;
    private ArrayList freeNumbers;

    /**
     * Set just before the cloud call and cleared first in its callback, whatever the outcome.
     * While it is true, further taps on Next return without a second request.
     */
    private boolean __isTryingNum = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken once here. Nothing else in this screen reads the manager again, so the adapter
        // shows the list as it stood at creation.
        freeNumbers = FreeNumsManager.sharedInstance().getFreeNumbers();

        setContentView(R.layout.activity_select_freenumber);

        setTitle(R.string.selectnumber);

        recyclerView = (RecyclerView) findViewById(R.id.select_freeNum_recycle);

        nextBtn = (Button) findViewById(R.id.select_freeNum_nextBtn);

        nextBtn.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(manager);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_narrow));
        recyclerView.addItemDecoration(decoration);

        adapter = new SelectFreeNumAdapter();

        // The listener only stores the map and sends no request. Tapping several rows in turn just
        // overwrites the choice until Next is pressed.
        adapter.setLisnter(new SelectFreeNumAdapter.SelectFreeNumListener() {
            @Override
            public void didSelectedNumber(HashMap selectedNum) {

                SelectFreeNumberActivity.this.selectedNumber = selectedNum;
            }
        });

        recyclerView.setAdapter(adapter);

        adapter.setFreeNumbers(freeNumbers);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 with "isFinish" true closes this screen. It then returns its own
        // launch intent with the same flag and code 1, so its caller can close in turn. Any other
        // result, or a null intent, leaves the list showing.
        if (resultCode == 1) {
            if (data != null) {
                boolean finish = data.getBooleanExtra("isFinish", false);
                if (finish) {
                    Intent intent = getIntent();
                    intent.putExtra("isFinish", true);
                    setResult(1, intent);
                    finish();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        // Without a chosen row there is no objectId to send, so an error HUD appears and nothing
        // else happens.
        if (selectedNumber == null) {

            SVProgressHUD.sharedView(this).showErrorWithStatus(getString(R.string.pleaseselectanumberfirst));

            return;
        }

        String numberID = (String) selectedNumber.get("objectId");

        String email = PhoneNumbersUtil.currentEmail();

        HashMap parameters = new HashMap();

        parameters.put("email", email);

        parameters.put("objectId", numberID);


        // The guard comes after the parameter map is built, so a repeated tap builds a map and
        // drops it. The flag, not the HUD, is what blocks a duplicate request.
        if (__isTryingNum) return;

        __isTryingNum = true;

        final SVProgressHUD svProgressHUD = SVProgressHUD.sharedView(this);

        svProgressHUD.showWithStatus(getString(R.string.Loading));

        MLCloudManager.callFunctionInBackground("tryNumber", parameters, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, MLException e) {

                // Cleared before the reply is examined, so every outcome, a null map included,
                // lets the user try again.
                SelectFreeNumberActivity.this.__isTryingNum = false;

                SVProgressHUD.sharedView(SelectFreeNumberActivity.this).dismiss();

                if (map != null) {

                    // The value is cast and unboxed straight to int, so a non-null reply must
                    // carry "code" as an integer.
                    int code = (int) map.get("code");

                    if (code == 200) {
                        Intent intent = new Intent(SelectFreeNumberActivity.this, SGotFreeNumberActivity.class);
                        intent.putExtra("freeNumDic", selectedNumber);
                        // Request code 1 here pairs with onActivityResult, which looks only at the
                        // result code and the "isFinish" extra.
                        startActivityForResult(intent, 1);

                    } else if (code == 201) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SelectFreeNumberActivity.this);

                        builder.setTitle(R.string.oop);

                        builder.setMessage(R.string.youve_applied_test_number);

                        builder.setCancelable(false);

                        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The preference is written with commit() before finishing. The
                                // flag is therefore stored by the time the caller gets result 1000
                                // with "isFinish" true.
                                PhoneNumbersUtil.sharedPreferences().edit().putBoolean("haveUsedAppKey", true).commit();
                                Intent intent = getIntent();
                                intent.putExtra("isFinish", true);
                                setResult(1000, intent);
                                finish();
                            }
                        });

                        AlertDialog dialog = builder.create();

                        dialog.show();
                    } else if (code == 202) {

                        showErrorDialog(getString(R.string.the_number_is_taken_by_other_people));

                    } else {
                        showErrorDialog(getString(R.string.network_error));
                    }

                } else {

                    showErrorDialog(getString(R.string.network_error));
                }


            }
        });
    }

    /**
     * Shows a non-cancelable dialog with the given text. Its only button just closes it, leaving
     * this screen open so another number can be picked.
     */
    private void showErrorDialog(String str) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.oop));

        builder.setMessage(str);

        builder.setCancelable(false);

        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }
}
