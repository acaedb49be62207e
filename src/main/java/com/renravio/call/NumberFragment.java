/*
 * Lists the signed-in user's numbers and tracks which one is the current default. On each
 * onResume, and on kDidUpdatedUserInfoNotification, it reloads the numbers by the current email,
 * reconciles the stored default with the list, and gives the list to NumberListAdapter. Tapping
 * another row makes that number the default in three steps, in this order: a preferences entry
 * keyed by email, a kChangeDefaultMaskNumberNotification, then a report to the server. The more
 * button opens NumberConfigActivity and the add button opens package selection. The receiver is
 * registered in onCreate and removed in onDetach.
 */
package com.renravio.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.renravio.call.Adapter.NumberListAdapter;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.flurry.android.FlurryAgent;
import com.dalvomex.DalvoMex;

import java.util.ArrayList;
import java.util.List;

public class NumberFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    private RecyclerView mainListView;
    private NumberListAdapter numberListAdapter;
    /**
     * Replaced as a whole by each fetch. Adapter positions index straight into this list.
     */
    private List<PhoneNumberInfo> allMaskNumbers;
    /**
     * Index of the default number in allMaskNumbers. It is used to redraw the old row when the
     * default changes.
     */
    private int selectedPosition;
    private NumberBoardCastReceiver boardCastReceiver;

    public static NumberFragment newInstance(String param1, String param2) {
        NumberFragment fragment = new NumberFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public NumberFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the settings menu item appears.
        setHasOptionsMenu(true);

        boardCastReceiver = new NumberBoardCastReceiver();
        NotificationCenter.addObserver(getContext(), NotificationType.kDidUpdatedUserInfoNotification, boardCastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_number, container, false);

        mainListView = (RecyclerView) view.findViewById(R.id.number_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mainListView.setLayoutManager(linearLayoutManager);

        // Starts empty so that adapter clicks arriving before the first fetch see a list of size
        // 0.
        allMaskNumbers = new ArrayList<>();

        numberListAdapter = new NumberListAdapter(new NumberListAdapter.NumberListItemClickListener() {
            @Override
            public void moreButtonClicked(int position) {
                moreButtonAction(position);
            }

            @Override
            public void itemViewClicked(int position) {
                didSelectItem(position);
            }

            @Override
                public void addNumberClicked() {
                addNumberAction();
            }

        });
        mainListView.setAdapter(numberListAdapter);

        return view;
    }

    private void addNumberAction() {
        Log.v("NumberFragment", "addNumberAction");

        // open the package selection to buy a number
        {
            Intent intent = new Intent(getActivity(), ToSelectPackActivity.class);
            intent.putExtra("group", 0);
            startActivity(intent);

            // 2. Numberpage-Buy a Number-数量、点击量
            FlurryAgent.logEvent("NumberpageBuyNumber");
        }
    }

    private void moreButtonAction(int position) {
        // The position must lie within allMaskNumbers; no bounds check is done here.
        PhoneNumberInfo currentNumberInfo = allMaskNumbers.get(position);

        Log.v("NumberFragment", "moreButtonClicked for " + currentNumberInfo.getLocalMaskNumber());

        Intent intent = new Intent(getActivity(), NumberConfigActivity.class);
        intent.putExtra("numberInfo", currentNumberInfo);
        startActivity(intent);
    }

    private void didSelectItem(int position) {

        // Positions at or past the list size do nothing beyond logging.
        if (position >= allMaskNumbers.size()) {
            Log.v("NumberFragment", "selecting add New Number Item");
        }else {
            if (position == selectedPosition) {
                Log.v("NumberFragment", "selecting current number" + allMaskNumbers.get(position).getLocalMaskNumber());
            }else {


                Log.v("NumberFragment", "selecting another number" + allMaskNumbers.get(position).getLocalMaskNumber());
                String newCurrent = allMaskNumbers.get(position).getLocalMaskNumber();

                // update user default number, and refresh
                PhoneNumbersUtil.sharedPreferences().edit().putString(PhoneNumbersUtil.currentEmail(), newCurrent).commit();

                // then notify
                NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kChangeDefaultMaskNumberNotification, null);

                // report to server
                reportServerDefaultMaskNumber(newCurrent);

                // Both the new row and the old row are redrawn before selectedPosition is
                // overwritten; afterwards the old index would be lost. For example, moving from 0
                // to 2 redraws row 2, then row 0, then sets selectedPosition to 2.
                numberListAdapter.notifyItemChanged(position);
                numberListAdapter.notifyItemChanged(selectedPosition);

                selectedPosition = position;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        fetchNumberRecords();
    }

    private void fetchNumberRecords() {

        String email = PhoneNumbersUtil.currentEmail();
        // Numbers are loaded for the email in preferences. All of the reconciliation below runs
        // inside the database callback.
        AppDatabase.sharedDatabase().userNumbersWithEmail(email, new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List list) {
                // An empty stored number means no default is set yet. The length check needs this
                // value to be non-null.
                String number = PhoneNumbersUtil.currentNumber(); // get current

                if (list == null) {
                    allMaskNumbers = new ArrayList<>();
                }else {
                    allMaskNumbers = list;
                }

                Log.v("NumberFragment", "allMaskNumbers count " + allMaskNumbers.size());

                if (allMaskNumbers.size() > 0) {
                    // No default yet: the first number becomes the default, and it is stored,
                    // announced and reported just as a manual selection is.
                    if (number.length() == 0) {
                        selectedPosition = 0; // using the first as default

                        String newCurrent = allMaskNumbers.get(0).getLocalMaskNumber();

                        // update user default number, and refresh
                        PhoneNumbersUtil.sharedPreferences().edit().putString(PhoneNumbersUtil.currentEmail(), newCurrent).commit();

                        // then notify
                        NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kChangeDefaultMaskNumberNotification, null);

                        reportServerDefaultMaskNumber(newCurrent);
                    }else {
                        int indexOfCurrentInAll = -1;
                        int curIdx = 0;
                        // Linear search for the stored default. Only on a match is that number's
                        // status also saved in preferences under "status".
                        for (PhoneNumberInfo numberInfo: allMaskNumbers) {
                            if (numberInfo.getLocalMaskNumber().equals(number)) {
                                indexOfCurrentInAll = curIdx;

                                int status = numberInfo.getStatus();
                                PhoneNumbersUtil.sharedPreferences().edit().putInt("status", status).commit();

                                break;
                            }

                            curIdx++;
                        }

                        // For example, a stored default "A" with a list [B, C] makes B the default
                        // and announces it.
                        if (indexOfCurrentInAll == -1) {
                            // current number not found, fall back to the first one
                            selectedPosition = 0;
                            String newCurrent = allMaskNumbers.get(0).getLocalMaskNumber();

                            // update user default number, and refresh
                            PhoneNumbersUtil.sharedPreferences().edit().putString(PhoneNumbersUtil.currentEmail(), newCurrent).commit();

                            // then notify
                            NotificationCenter.postNotification(DalvoMex.getApplicationContext(), NotificationType.kChangeDefaultMaskNumberNotification, null);

                            reportServerDefaultMaskNumber(newCurrent);
                        } else {
                            selectedPosition = indexOfCurrentInAll;
                        }
                    }
                }

                // The adapter is updated in every case, including an empty list. In that case
                // selectedPosition keeps its earlier value.
                numberListAdapter.updateData(allMaskNumbers);

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.number_setting, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.number_setting) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void reportServerDefaultMaskNumber(String newCurrentNumber) {

        // Only reports the number to the server; the local preference and notification are handled
        // by the callers.
        CloudNumberService.updateDefaultMaskNumber(newCurrentNumber);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes the receiver registered in onCreate, so user-info updates stop reloading the
        // list once the fragment is detached.
        NotificationCenter.removeObserver(getContext(), boardCastReceiver);

        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    private class NumberBoardCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("NumberBoardCastReceiver", intent.getAction());

            // A user-info update reloads the list through the same path as onResume.
            if (intent.getAction().equals(NotificationType.kDidUpdatedUserInfoNotification.name())) {
                // then fetch
                fetchNumberRecords();
            }
        }
    }
}
