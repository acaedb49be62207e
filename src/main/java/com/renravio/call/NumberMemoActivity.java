/*
 * Edits the notes (memo) of the number passed as "numberInfo". The Done item sends the memo to the
 * server, stores it in the local database, posts kDidUpdateNumberInfoNotification with the number
 * and the memo (NumberConfigActivity shows it from there) and closes the screen.
 */
package com.renravio.call;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;

import java.util.HashMap;
import java.util.Map;

public class NumberMemoActivity extends BaseBackActivity {

    private EditText memoEdit;
    private PhoneNumberInfo numberInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_memo);
        setTitle(R.string.notes);

        numberInfo = (PhoneNumberInfo) getIntent().getSerializableExtra("numberInfo");
        memoEdit = (EditText) findViewById(R.id.number_memo_edittext);
        memoEdit.setText(numberInfo.getMemo());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.contact_done) {
            return super.onOptionsItemSelected(item);
        }
        final String number = numberInfo.getLocalMaskNumber();
        final String memo = memoEdit.getText().toString();
        // Like the rename row of NumberConfigActivity, the server update is fire-and-forget and
        // the database write drives the rest.
        CloudNumberService.updateNickname(null, memo, number);
        AppDatabase.sharedDatabase().updateMemoForMaskedNumber(number, memo, new AppDatabase.DBCallbackMap() {
            @Override
            public void onResponse(boolean success, Map info) {
                Map<String, String> userInfo = new HashMap<>();
                userInfo.put("number", number);
                userInfo.put("memo", memo);
                NotificationCenter.postNotification(NumberMemoActivity.this, NotificationType.kDidUpdateNumberInfoNotification, userInfo);
                finish();
            }
        });
        return true;
    }
}
