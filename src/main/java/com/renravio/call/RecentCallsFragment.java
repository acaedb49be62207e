/*
 * Shows the current number's call recordings as a swipeable list in which records with the same
 * callee on the same day collapse into one row. loadCallRecords reads records from the app
 * database, sortAndGroupCallRecords groups them into recentCalls, and the result goes to
 * RecentCallsAdapter. The same list is then indexed by row taps (dial the callee), detail taps
 * (open RecentCallDetailActivity) and the right-swipe delete menu. A receiver registered in
 * onCreate and removed in onDestroy either reloads the list or only redraws it. onResume
 * separately decides whether the buy-number prompt covers the screen, based on whether the
 * signed-in email owns any numbers.
 */
package com.renravio.call;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renravio.call.Adapter.RecentCallsAdapter;
import com.renravio.call.Models.CallLogRecordingsGroup;
import com.renravio.call.Models.CallRecordingsModel;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.ContactLoader;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Tools.MakeCallHelper;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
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
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RecentCallsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RecentCallsFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int REQUEST_CONTACTS = 1;
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.READ_CONTACTS,};

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private SwipeMenuRecyclerView recyclerView;
    private RecentCallsAdapter recyclerAdapter;
    private BroadcastReceiver receiver;
    private NoDataView noDataView;
    private NoNumberView noNumberView;
    /**
     * Grouped rows currently shown. Every loadCallRecords replaces the whole list, and the click,
     * menu and detail listeners index into it by row position, so it has to stay in step with the
     * adapter's rows.
     */
    private ArrayList<CallLogRecordingsGroup> recentCalls;

    public RecentCallsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RecentCallsFragment.
     */
    public static RecentCallsFragment newInstance(String param1, String param2) {
        // Parameters travel in the argument Bundle rather than in fields, so a fragment the system
        // recreates through the empty constructor can still read them in onCreate.
        RecentCallsFragment fragment = new RecentCallsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // One receiver instance serves both notifications, so onDestroy can unregister it with a
        // single removeObserver call.
        receiver = receiver();
        NotificationCenter.addObserver(getContext(), NotificationType.kRecenCallListUpdatedNotification, receiver);
        NotificationCenter.addObserver(getContext(), NotificationType.KContactLoadUpdateRecentCallsNotification, receiver);

        // Contact loading is started here, and the KContactLoadUpdateRecentCallsNotification
        // observed above leads only to a redraw of the rows, not a database reload.
        ContactLoader.sharedLoader().loadContactInApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_recent_calls, container, false);

        recyclerView = (SwipeMenuRecyclerView)contentView.findViewById(R.id.recentcall_recyclerview);
        // 线性布局管理器。
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);// 布局管理器。
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_narrow));
        recyclerView.addItemDecoration(mDividerItemDecoration);

        // Item taps dial the callee, the creator adds a delete button to the right side of every
        // row, and menu taps perform the delete; all three look up rows in recentCalls.
        recyclerView.setSwipeItemClickListener(mItemClickListener);
        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);

        recyclerAdapter = new RecentCallsAdapter(getActivity());
        // Detail taps come from the adapter rather than the RecyclerView, so the listener is
        // handed to the adapter before the adapter is attached.
        recyclerAdapter.adapterListener = this.adapterListener;
        recyclerView.setAdapter(recyclerAdapter);

        noDataView = (NoDataView)contentView.findViewById(R.id.nodata);
        noDataView.configNoDataView(R.mipmap.ic_no_record_ep, getString(R.string.nocallrecords));

        this.noNumberView = (NoNumberView)contentView.findViewById(R.id.call_nonum);
        // Hidden at first; onResume shows it only once it finds that the user owns no number.
        noNumberView.setVisibility(View.GONE);
        noNumberView.setListener(new NoNumberView.BuyNumListener() {
            @Override
            public void buyNumTapped() {
                toBuyNumber();
            }
        });

        // Rows are loaded every time the view is created, so a view rebuilt from the back stack
        // shows fresh data.
        loadCallRecords();

        return contentView;
    }

    private void toBuyNumber() {
        Intent intent = new Intent(getActivity(), ToSelectPackActivity.class);
        // The package screen receives group 0 as an int extra.
        intent.putExtra("group", 0);
        startActivity(intent);

        FlurryAgent.logEvent("HomepageBuyNumber");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Until account info is loaded the number check is skipped, and the prompt keeps whatever
        // visibility it already had.
        if (UpdateAccountingHelper.userInfoBeLoaded() == false)return;
        // 判断是否有可用的号码; 有号码才显示record 否则显示buynumber页面
        AppDatabase.sharedDatabase().userNumbersWithEmail(PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List entities) {
                // Owning any number hides the buy-number prompt; owning none shows it.
                final int finalVisib = (entities.size() > 0) ? View.GONE : View.VISIBLE;
                // post runs the visibility change on the view's UI thread, whichever thread
                // delivers the database callback.
                noNumberView.post(new Runnable() {
                    @Override
                    public void run() {
                        noNumberView.setVisibility(finalVisib);
                    }
                });
            }
        });
    }

    // MARK: - Lifecycle
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the two addObserver calls in onCreate.
        NotificationCenter.removeObserver(getContext(), receiver);
    }

    private BroadcastReceiver receiver() {
        return new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Contact-load updates only redraw the existing rows. Any other action this
                // receiver gets, which is the recent-call-list update, re-reads and regroups the
                // records from the database.
                if (intent.getAction().equals(NotificationType.KContactLoadUpdateRecentCallsNotification.name())) {
                    recyclerAdapter.notifyDataSetChanged();
                } else {
                    loadCallRecords();
                }
            }
        };
    }

    private void loadCallRecords() {
        Log.d("Call Fragment", "Load data from db");

        // Records are scoped to the currently selected number, so the list follows whichever
        // number PhoneNumbersUtil reports at load time.
        String currentNumber = PhoneNumbersUtil.currentNumber();
        AppDatabase.sharedDatabase().recordingsForNumber(currentNumber, new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List entities) {
                ArrayList records = sortAndGroupCallRecords(entities);

                // The list is replaced, not merged, and the empty-state view is switched to match
                // its size.
                recentCalls = records;
                recyclerAdapter.setDataSource(recentCalls);

                if (recentCalls.size() <= 0) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Groups records by callee number and calendar day in a single pass, scanning the existing
     * groups linearly for each record. A group's date is the start time of its first record. New
     * groups are inserted at index 0, so groups come out in reverse order of first appearance,
     * while items inside a group keep their input order. Example: A (day 1), B (day 1), A (day 1)
     * gives [B, A], with A holding two items; a later A on day 2 would open a third group at the
     * front.
     */
    private ArrayList sortAndGroupCallRecords(List<CallRecordingsModel> dataSource) {
        // 将相关callrecords进行归类, 同一天同一个number的记录归为一组
        ArrayList records = new ArrayList();
        // Null or empty input returns an empty list, which makes loadCallRecords show the no-data
        // view.
        if (dataSource == null || dataSource.isEmpty()) {
            return records;
        }

        for(CallRecordingsModel callRecord : dataSource) {
            CallLogRecordingsGroup rightGroup = null;
            for(CallLogRecordingsGroup group : (ArrayList<CallLogRecordingsGroup>)records) {
                boolean sameDay = PhoneNumbersUtil.isSameDay(group.getGroupDate(), callRecord.getStartTime());
                // Both the callee number and the day must match, and the first matching group
                // wins.
                if (group.getGroupName().equals(callRecord.getCalleeNumber()) && sameDay) {
                    rightGroup = group;
                    break;
                }
            }

            if (rightGroup != null) {
                // In the right group: add this record to the group
                rightGroup.getItems().add(callRecord);
            } else {
                CallLogRecordingsGroup group = new CallLogRecordingsGroup();
                group.setGroupName(callRecord.getCalleeNumber());
                group.setGroupDate(callRecord.getStartTime());
                group.getItems().add(callRecord);

                records.add(0, group);
            }
        }

        return records;
    }

    /**
     * RecyclerView条目的Item点击监听。
     */
    private SwipeItemClickListener mItemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {

            Log.d("RecentCalls", "start make call -> " + position);

            // Dials using the contact of the group's first record. Every group holds at least one
            // item, because a group is only ever created together with a record.
            CallLogRecordingsGroup group = recentCalls.get(position);
            CallRecordingsModel callRecord = group.getItems().get(0);
            MakeCallHelper.checkContactThenMakeCall(callRecord.contact(), getContext());
        }
    };

    /**
     * RecyclerView条目的Menu点击监听。
     */
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 获取菜单在RecyclerView的哪侧。左侧还是右侧。
            // adapterPosition is captured as final so that the asynchronous delete callback below
            // removes that same row index.
            final int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView条目上的position。
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                // 删除：
                final CallLogRecordingsGroup group = recentCalls.get(adapterPosition);
                // Deletes every record in the group for the current number. The row is removed
                // only after the database reports success; on failure a toast is shown and the
                // list is left unchanged.
                AppDatabase.sharedDatabase().deleteCallRecords(group.getItems(), PhoneNumbersUtil.currentNumber(), new AppDatabase.DBCallbackMap() {
                    @Override
                    public void onResponse(boolean isSuccessful, Map userInfo) {
                        if (isSuccessful) {
                            recentCalls.remove(adapterPosition);
                            // notifyItemRemoved updates just that row instead of rebuilding the
                            // whole list.
                            recyclerAdapter.notifyItemRemoved(adapterPosition);

                            if (recentCalls.size() <= 0) {
                                noDataView.setVisibility(View.VISIBLE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(getContext(), R.string.deletefailed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else if (direction == SwipeMenuRecyclerView.LEFT_DIRECTION) {

                Toast.makeText(getContext(), "list第" + adapterPosition + "; 左侧菜单第" + menuPosition, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 菜单构造器。
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Every row gets the same single delete item on its right side, 200 wide and as tall
            // as the row. Taps on it are handled by the RIGHT_DIRECTION branch of
            // mMenuItemClickListener.
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                    .setBackground(R.color.red)
                    .setWidth(200)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setText(getString(R.string.delete))
                    .setTextSize(16)
                    .setTextColorResource(R.color.white);
            rightMenu.addMenuItem(deleteItem);// 添加菜单到右侧。
        }
    };

    /**
     * 通信记录被点击
     */
    private RecentCallsAdapter.RecentCallsAdapterListener adapterListener = new RecentCallsAdapter.RecentCallsAdapterListener() {
        @Override
        public void showCallDetailAtPosition(int position) {
            Log.d("RecentCalls", "Show detail --> " + position);

            Intent intent = new Intent();
            intent.setClass(getContext(), RecentCallDetailActivity.class);
            // The whole group, with all its records, goes out as a Serializable extra under
            // callGroup.
            intent.putExtra("callGroup", recentCalls.get(position));
            startActivity(intent);
        }
    };

    public void onButtonPressed(Uri uri) {
        // Forwards only when a listener is set; onDetach clears it.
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
    }

    /**
     * Interface for communicating interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
