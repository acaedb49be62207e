/*
 * Lists the numbers that the number in the "number" extra has blocked, as the server keeps them.
 * Tapping a row asks whether to unblock it; on yes the server is told, the local black list
 * follows and the row goes away.
 */
package com.renravio.call;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.renravio.call.Adapter.BlockedNumberAdapter;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.dalvomex.exception.MLException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlockedNumbersActivity extends BaseBackActivity {

    private String localNumber;
    private List<Map> blockedList = new ArrayList<>();
    private BlockedNumberAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_numbers);
        setTitle(R.string.blockednumbers);

        localNumber = getIntent().getStringExtra("number");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.blocked_numbers_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new BlockedNumberAdapter(blockedList, new BlockedNumberAdapter.BlockedNumberItemClickListener() {
            @Override
            public void blockedNumberItemClickAction(int position) {
                confirmUnblock(position);
            }
        });
        recyclerView.setAdapter(adapter);

        CloudNumberService.requestBlockListForNumber(localNumber, new CloudNumberService.APICallbackList() {
            @Override
            public void onResponse(List resList) {
                // null means the server could not be asked; the list then stays empty.
                if (resList == null) {
                    Toast.makeText(BlockedNumbersActivity.this, R.string.networkfailure, Toast.LENGTH_SHORT).show();
                    return;
                }
                blockedList = new ArrayList<Map>(resList);
                adapter.updateData(blockedList);
            }
        });
    }

    private void confirmUnblock(final int position) {
        final String blocked = (String) blockedList.get(position).get("blocked_incomming");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.unblock_this_number);
        builder.setMessage(PhoneNumbersUtil.formatFriendlyNumber(blocked));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CloudNumberService.unBlockNumber(blocked, localNumber, new CloudNumberService.APICallbackMap() {
                    @Override
                    public void onResponse(boolean success, Map info, MLException e) {
                        if (!success) {
                            Toast.makeText(BlockedNumbersActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        AppDatabase.sharedDatabase().unBlackingPhoneNumber(blocked, localNumber, null);
                        blockedList.remove(position);
                        adapter.updateData(blockedList);
                    }
                });
            }
        });
        builder.show();
    }
}
