/*
 * Shows the calls of one recent-calls row (the "callGroup" extra, a CallLogRecordingsGroup of
 * calls with one number) through CallDetailAdapter, and carries out the adapter's actions: call,
 * send message, share, add to the app's contacts and block or unblock the number.
 */
package com.renravio.call;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renravio.call.Adapter.CallDetailAdapter;
import com.renravio.call.Models.CallLogRecordingsGroup;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.Tools.MakeCallHelper;

public class RecentCallDetailActivity extends BaseBackActivity implements CallDetailAdapter.CallDetailAdapterListener {

    private CallLogRecordingsGroup callGroup;
    private CallDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_call_detail);

        callGroup = (CallLogRecordingsGroup) getIntent().getSerializableExtra("callGroup");
        setTitle(contact().getContactNickname());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.call_detail_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new CallDetailAdapter.CallDetailDividerDecoration(this));
        adapter = new CallDetailAdapter();
        adapter.setListener(this);
        adapter.setCallGroup(callGroup);
        recyclerView.setAdapter(adapter);
    }

    /**
     * All calls of the group share one number, so the first call's contact stands for the group.
     * It is asked each time because the call model resolves its contact in the background.
     */
    private ContactInsideApp contact() {
        return callGroup.getItems().get(0).contact();
    }

    @Override
    public void onClickSendMessage() {
        ContactDetailActivity.sendMessage(this, contact());
    }

    @Override
    public void onClickMakeCall() {
        MakeCallHelper.checkContactThenMakeCall(contact(), this);
    }

    @Override
    public void onClickShareContact() {
        ContactDetailActivity.shareContact(this, contact());
    }

    @Override
    public void onClickAddContact() {
        ContactDetailActivity.addContact(this, contact());
    }

    @Override
    public void onClickBlockOrUnblock() {
        ContactDetailActivity.blockOrUnblock(this, contact().formatedNumber(), new Runnable() {
            @Override
            public void run() {
                // Setting the group again rebuilds the rows with the new block state.
                adapter.setCallGroup(callGroup);
            }
        });
    }
}
