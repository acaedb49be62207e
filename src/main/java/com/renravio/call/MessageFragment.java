/*
 * Shows the current number's message threads as a swipeable list, one row per callee number.
 * fetchMessagingRecords queries the database for the current number's messages and hands them to
 * sortRecords, which groups them into MsgRecordingsGroup rows and drives the adapter and the
 * empty-state view; once user info is loaded it also toggles the buy-number banner. Each resume
 * and each broadcast for new messages or loaded contacts re-runs that fetch. Tapping a row opens
 * the chat and may set the rate flag that onResume checks, while the right-side swipe menu deletes
 * a whole thread.
 */
package com.renravio.call;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.renravio.call.Adapter.MessageListAdapter;
import com.renravio.call.Chat.ChatActivity;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.Models.MsgRecordingsGroup;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.ContactLoader;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.renravio.call.Tools.RateManager;
import com.renravio.call.Views.NoDataView;
import com.renravio.call.Views.NoNumberView;
import com.flurry.android.FlurryAgent;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MessageFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores its argument; onCreate reads it back into mParam1.
     */
    private static final String ARG_PARAM1 = "param1";
    private String mParam1;
    /**
     * Rows currently shown, one group per callee number. sortRecords replaces it wholesale, and
     * the swipe delete shrinks it in place by adapter position, so it has to match the adapter's
     * rows.
     */
    private ArrayList<MsgRecordingsGroup> datasource;
    private SwipeMenuRecyclerView mainListView;
    private MessageListAdapter messageListAdapter;
    private NoDataView noDataView;
    private NoNumberView noNumberView;
    private boolean isShowRate;
    private MessageBoardCastReceiver boardCastReceiver;
    private OnFragmentInteractionListener mListener;

    public MessageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the constructor so the argument survives recreation: the system
     * rebuilds fragments with the empty constructor and restores the arguments Bundle.
     */
    public static MessageFragment newInstance(String param1) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
        // Without this, onCreateOptionsMenu is not called and the compose item never appears.
        setHasOptionsMenu(true);
        boardCastReceiver = new MessageBoardCastReceiver();
        // Registered in onCreate and removed only in onDetach, so reloads can also arrive while
        // the view is gone or the fragment is paused. Loaded contacts reload the rows too, so
        // they show the contacts' names.
        NotificationCenter.addObserver(getContext(), NotificationType.kHaveReceivedMessage2ReloadNotification, boardCastReceiver);
        NotificationCenter.addObserver(getContext(), NotificationType.KContactLoadUpdateRecentCallsNotification, boardCastReceiver);
    }

    /**
     * Both broadcast types end here; a full refetch rebuilds every row rather than patching a
     * single thread.
     */
    private void didReceiverNewMessage() {

        fetchMessagingRecords();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches each time the fragment comes back, so threads changed in the chat screen show
        // up.
        fetchMessagingRecords();
        // Runs on every resume while the flag is set: "yes" records a date and hides the prompt
        // for good, and "no" clears the flag until the next unread thread sets it again.
        if (RateManager.shared().isShowRate()) {
            final String appPackageName = getContext().getPackageName();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.rate_us);
            builder.setMessage(R.string.rate_message);
            // Not cancelable, so the prompt closes only through its two buttons, and each of them
            // updates RateManager.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = "market://details?id=" + appPackageName;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // Needed because the intent may be started outside the current task; the store
                    // then opens in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // A device without a store app has nothing to open; the prompt is still
                        // answered.
                    }
                    RateManager.shared().currentDate = new Date();
                    RateManager.shared().setHideRate(true);
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RateManager.shared().setShowRate(false);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // message_edit holds the compose item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.message_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.message_edit:
                //创建消息
                startActivity(new Intent(getContext(), ChatActivity.class));
                FlurryAgent.logEvent("NewMessageClick");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initView(View view) {
        // Starts empty; the first fetch runs in onResume, which comes after the view exists.
        datasource = new ArrayList<>();
        mainListView = (SwipeMenuRecyclerView)view.findViewById(R.id.message_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mainListView.setLayoutManager(manager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_narrow));
        mainListView.addItemDecoration(itemDecoration);
        // The three listeners are field initializers, so they already exist when initView runs.
        mainListView.setSwipeItemClickListener(mItemClickListener);
        mainListView.setSwipeMenuCreator(mSwipeMenuCreator);
        mainListView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        messageListAdapter = new MessageListAdapter(datasource, getActivity());
        messageListAdapter.setDetailBtnClickListener(new MessageListAdapter.MessageListDetailBtnClickListener() {
            @Override
            public void messageListDetailBtnAction(MessagingInfo info) {
                // Builds a fallback contact whose name is just the number, then swaps in the
                // stored contact if ContactLoader finds one for the formatted number, so the
                // detail screen always receives a contact.
                ContactInsideApp contact = new ContactInsideApp();
                contact.setContactPhonenumber(info.getCalleeNumber());
                contact.setContactFullName(info.getCalleeNumber());
                ContactInsideApp con = ContactLoader.sharedLoader().allContactForNumber(contact.formatedNumber(), getActivity());
                contact = con != null ? con : contact;
                Intent intent = new Intent();
                intent.setClass(getContext(), ContactDetailActivity.class);
                intent.putExtra("obj", contact);
                startActivity(intent);
            }
        });
        mainListView.setAdapter(messageListAdapter);
        noDataView = (NoDataView) view.findViewById(R.id.nodata);
        noDataView.configNoDataView(R.mipmap.ic_no_record_ep, getString(R.string.nomessagerecords));

        noNumberView = (NoNumberView)view.findViewById(R.id.msg_nonum);
        // Stays hidden until fetchMessagingRecords finds that the signed-in email has no numbers.
        noNumberView.setVisibility(View.GONE);
        noNumberView.setListener(new NoNumberView.BuyNumListener() {
            @Override
            public void buyNumTapped() {
                toBuyNumber();
            }
        });

    }

    /**
     * Opens the pack-selection screen with a group extra of 0 and logs the tap.
     */
    private void toBuyNumber() {
        Intent intent = new Intent(getActivity(), com.renravio.call.ToSelectPackActivity.class);
        intent.putExtra("group", 0);
        startActivity(intent);
        FlurryAgent.logEvent("HomepageBuyNumber");
    }

    /**
     * Runs two independent database queries: the messages for the current number, handed to
     * sortRecords, and, once user info has loaded, the numbers registered to the current email,
     * which decide the banner.
     */
    private void fetchMessagingRecords() {
        // A one-element array lets the anonymous callback write the value. The callback sets it
        // before posting, so the initial GONE is only a default.
        final int[] visibility = {View.GONE};
        String number = PhoneNumbersUtil.currentNumber();
        // An empty current number is replaced by "+09999999999", the same value that sortRecords
        // and the delete use, so messages stored under it are still listed.
        number = number.length() == 0 ? "+09999999999" : number;
        AppDatabase.sharedDatabase().messagingForNumber(number, new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List records) {
                sortRecords((ArrayList<MessagingInfo>)records);
            }
        });
        // Before user info is loaded the banner keeps its current visibility; the message query
        // above has already been issued.
        if (!UpdateAccountingHelper.userInfoBeLoaded()) return;
        AppDatabase.sharedDatabase().userNumbersWithEmail(PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List records) {
                // Example: an email with 2 numbers gives GONE, and one with 0 makes the buy-number
                // banner VISIBLE.
                visibility[0] = records.size() > 0 ? View.GONE : View.VISIBLE;
                // Posted through the view so the change runs on the UI thread, whatever thread
                // delivers the callback.
                noNumberView.post(new Runnable() {
                    @Override
                    public void run() {
                        noNumberView.setVisibility(visibility[0]);
                    }
                });
            }
        });
    }

    /**
     * Groups records by callee number in first-seen order and keeps each group's records in query
     * order. Example: callees A, B, A, "+09999999999" give [A], then [A, B], then A holds 2, then
     * the last one is inserted at index 0, giving [+09999999999, A(2), B].
     */
    private void sortRecords(ArrayList<MessagingInfo> rds) {
        ArrayList<MsgRecordingsGroup> gps = new ArrayList<>();
        for (MessagingInfo r : PhoneNumbersUtil.nullToEmpty(rds)) {
            MsgRecordingsGroup group = null;
            for (MsgRecordingsGroup g : PhoneNumbersUtil.nullToEmpty(gps)) {
                // Each number gets just one group, because a group is created only when no match
                // exists, so at most one group matches.
                if (g.getGroupName().equals(r.getCalleeNumber())) {
                    group = g;
                }
            }
            if (group == null) {
                group = new MsgRecordingsGroup();
                group.setGroupName(r.getCalleeNumber());
                // The first record added becomes items.get(0), which row taps and the swipe delete
                // read.
                group.items.add(r);
                if (r.getCalleeNumber().equals("+09999999999")) {
                    gps.add(0, group);
                } else {
                    gps.add(group);
                }
            } else {
                group.items.add(r);
            }
        }
        datasource = gps;
        messageListAdapter.updateData(datasource);
        // Switches between the list and the empty-state view after every rebuild.
        if (datasource.size() <= 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while mListener is null, and onDetach sets it to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Unregisters the receiver added in onCreate, so broadcasts stop reaching the detached
        // fragment.
        NotificationCenter.removeObserver(getContext(), boardCastReceiver);
    }

    private class MessageBoardCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MessageFragment", intent.getAction() + NotificationType.kHaveReceivedMessage2ReloadNotification.name());
            // Only the two registered actions trigger a reload; any other action that reaches this
            // receiver is ignored.
            if (intent.getAction().equals(NotificationType.kHaveReceivedMessage2ReloadNotification.name())
                    || intent.getAction().equals(NotificationType.KContactLoadUpdateRecentCallsNotification.name())) {
                didReceiverNewMessage();
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Opens the chat for the tapped thread, identified by the callee number of its first record,
     * and sets the rate flag when that record is unread, so the prompt shows when this fragment
     * resumes.
     */
    private SwipeItemClickListener mItemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {

            Intent intent = new Intent();
            intent.setClass(getContext(), ChatActivity.class);
            // items.get(0) is always present, because sortRecords creates a group only while
            // adding a record to it.
            MessagingInfo info = messageListAdapter.getItem(position).items.get(0);
            ContactInsideApp contact = new ContactInsideApp();
            contact.setContactPhonenumber(info.getCalleeNumber());
            intent.putExtra("contact", contact);
            RateManager.shared().setShowRate(!info.isWasRead());
            startActivity(intent);
        }
    };

    /**
     * Every row, whatever its view type, gets one red delete item 200 wide, on the right-side menu
     * only.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu menu, SwipeMenu swipeRightMenu, int viewType) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                    .setBackground(R.color.red)
                    .setWidth(200)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setText(R.string.delete)
                    .setTextSize(16)
                    .setTextColorResource(R.color.white);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };

    /**
     * Swipe menu item click.
     */
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge swipeMenuBridge) {
            // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
            swipeMenuBridge.closeMenu();

            int direction = swipeMenuBridge.getDirection(); // 左侧还是右侧菜单。
            int adapterPosition = swipeMenuBridge.getAdapterPosition(); // RecyclerView的Item的position。
            int menuPosition = swipeMenuBridge.getPosition(); // 菜单在RecyclerView的Item中的position。

            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                // The right menu holds just the delete item, so any right-side tap means delete.
                MsgRecordingsGroup group = datasource.get(adapterPosition);
                // The delete runs asynchronously and its result is ignored, so the row is removed
                // right away even if the database delete fails. It takes the number the list was
                // queried with, the placeholder when there is no current number.
                String number = PhoneNumbersUtil.currentNumber();
                number = number.length() == 0 ? "+09999999999" : number;
                AppDatabase.sharedDatabase().deleteAllMessage(group.items.get(0), number, new AppDatabase.DBCallbackMap() {
                    @Override
                    public void onResponse(boolean deletSuccess, Map ids) {
                        //消息删除的回调，可以添加操作提示
                    }
                });
                // The row is removed from datasource and animated out with notifyItemRemoved
                // rather than a full rebuild.
                datasource.remove(adapterPosition);
                messageListAdapter.notifyItemRemoved(adapterPosition);
                // Deleting the last thread switches to the empty-state view.
                if (datasource.size() <= 0) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
            }
        }
    };

}
