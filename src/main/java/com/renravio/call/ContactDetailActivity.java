/*
 * Shows one contact (the "obj" extra, a ContactInsideApp) through ContactDetailAdapter: a header
 * with message, call and share buttons, the contact's info rows and the actions send message, add
 * to the app's contacts (phone-book contacts only), share and block or unblock. The block flow and
 * the share intent are also used by RecentCallDetailActivity.
 */
package com.renravio.call;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.renravio.call.Adapter.BlockNumberAdapter;
import com.renravio.call.Adapter.ContactDetailAdapter;
import com.renravio.call.Chat.ChatActivity;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Tools.MakeCallHelper;
import com.dalvomex.exception.MLException;

import java.util.Map;

public class ContactDetailActivity extends BaseBackActivity {

    private ContactInsideApp contact;
    private ContactDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);

        contact = (ContactInsideApp) getIntent().getSerializableExtra("obj");
        setTitle(contact.getContactNickname());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.contact_detail_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ContactDetailAdapter(contact);
        adapter.setOnHeadItemClickListener(new ContactDetailAdapter.onHeadItemClickListener() {
            @Override
            public void onHeadItemClick(View view) {
                int tag = (int) view.getTag();
                if (tag == 100) {
                    sendMessage(ContactDetailActivity.this, contact);
                } else if (tag == 101) {
                    MakeCallHelper.checkContactThenMakeCall(contact, ContactDetailActivity.this);
                } else {
                    shareContact(ContactDetailActivity.this, contact);
                }
            }
        });
        adapter.setOnItemClickListener(new ContactDetailAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int action) {
                switch (action) {
                    // The phone number row calls the number; the source and group rows only
                    // show information.
                    case 100:
                        MakeCallHelper.checkContactThenMakeCall(contact, ContactDetailActivity.this);
                        break;
                    case ContactDetailAdapter.ACTION_TYPE_SENDMESSAGE:
                        sendMessage(ContactDetailActivity.this, contact);
                        break;
                    case ContactDetailAdapter.ACTION_TYPE_ADDCONTACT:
                        addContact(ContactDetailActivity.this, contact);
                        break;
                    case ContactDetailAdapter.ACTION_TYPE_SHARE:
                        shareContact(ContactDetailActivity.this, contact);
                        break;
                    case ContactDetailAdapter.ACTION_TYPE_BLOCK:
                        blockOrUnblock(ContactDetailActivity.this, contact.formatedNumber(), new Runnable() {
                            @Override
                            public void run() {
                                // Rebuilding the rows reads the block state again, so the last
                                // row shows the new block or unblock title.
                                adapter.initDatasource();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    static void sendMessage(Activity activity, ContactInsideApp contact) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("contact", contact);
        activity.startActivity(intent);
    }

    /**
     * Opens AddContactActivity with the contact's fields preset.
     */
    static void addContact(Activity activity, ContactInsideApp contact) {
        Intent intent = new Intent(activity, AddContactActivity.class);
        intent.putExtra("obj", contact);
        activity.startActivity(intent);
    }

    /**
     * Shares the contact's name and number as plain text through the system chooser.
     */
    static void shareContact(Activity activity, ContactInsideApp contact) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, contact.getContactNickname() + "\n" + contact.contactFriendlyNumber());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_contact)));
    }

    /**
     * Unblocks the number for the current number when it is blocked; otherwise asks for a reason
     * and blocks it. The server is told first and the local black list follows only on success,
     * then done runs.
     */
    static void blockOrUnblock(final Activity activity, final String number, final Runnable done) {
        final String localNumber = PhoneNumbersUtil.currentNumber();
        AppDatabase.sharedDatabase().isBlackedPhoneNumber(number, localNumber, new AppDatabase.DBCallbackObject() {
            @Override
            public void onResponse(Object blacked) {
                if ((boolean) blacked) {
                    CloudNumberService.unBlockNumber(number, localNumber, new CloudNumberService.APICallbackMap() {
                        @Override
                        public void onResponse(boolean success, Map info, MLException e) {
                            if (!success) {
                                Toast.makeText(activity, R.string.failed, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            AppDatabase.sharedDatabase().unBlackingPhoneNumber(number, localNumber, new AppDatabase.DBCallbackVoid() {
                                @Override
                                public void onResponse() {
                                    done.run();
                                }
                            });
                        }
                    });
                } else {
                    showBlockReasons(activity, number, localNumber, done);
                }
            }
        });
    }

    private static void showBlockReasons(final Activity activity, final String number, final String localNumber, final Runnable done) {
        final BlockNumberAdapter reasonAdapter = new BlockNumberAdapter();
        // The adapter starts with its first reason checked.
        final String[] reason = {reasonAdapter.datas.get(0)};
        reasonAdapter.setNumberItemClickListener(new BlockNumberAdapter.BlockNumberItemClickListener() {
            @Override
            public void blockNumberItemClickAction(String text) {
                reason[0] = text;
            }
        });
        RecyclerView reasonsView = new RecyclerView(activity);
        reasonsView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        reasonsView.setAdapter(reasonAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.block_this_number);
        builder.setView(reasonsView);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CloudNumberService.blockNumber(number, reason[0], new CloudNumberService.APICallbackMap() {
                    @Override
                    public void onResponse(boolean success, Map info, MLException e) {
                        if (!success) {
                            Toast.makeText(activity, R.string.failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        AppDatabase.sharedDatabase().blackingPhoneNumber(number, localNumber, new AppDatabase.DBCallbackVoid() {
                            @Override
                            public void onResponse() {
                                done.run();
                            }
                        });
                    }
                });
            }
        });
        builder.show();
    }
}
