/*
 * Shows recent calls in a RecyclerView, one row per CallLogRecordingsGroup, drawn from the first
 * call of the group. setDataSource replaces the list and redraws. Each row shows a contact name
 * when one is found, the friendly number, a formatted start time, and an icon chosen by whether
 * the call connected and its direction. A tap on a row's detail button goes from the holder,
 * through a listener the adapter installs at creation, to the optional RecentCallsAdapterListener
 * with the row's adapter position.
 */
package com.renravio.call.Adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravio.call.Models.CallLogRecordingsGroup;
import com.renravio.call.Models.CallRecordingsModel;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.NumberService.ContactLoader;
import com.renravio.call.R;
import com.renravio.call.Tools.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RecentCallsAdapter extends RecyclerView.Adapter<RecentCallsAdapter.RecentCallViewHolder> {
    /**
     * Optional, and when it is null detail taps are dropped.
     */
    public RecentCallsAdapterListener adapterListener;
    private ArrayList<CallLogRecordingsGroup> dataSource;
    /**
     * Handed to each holder for the contact lookup.
     */
    private Activity activity;

    public RecentCallsAdapter(Activity context) {
        super();
        activity = context;
    }

    @NonNull
    @Override
    public RecentCallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recentcall_item,parent,false);
        RecentCallViewHolder holder = new RecentCallViewHolder(view,activity);
        // Each holder gets its own small listener that reads adapterListener at tap time, so
        // changing adapterListener later also affects holders already created.
        holder.holderListener = recentCallHolderListener();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecentCallViewHolder holder, int position) {
        holder.updateCallInfo(dataSource.get(position));
    }

    @Override
    public int getItemCount() {
        if (dataSource == null){
            return 0;
        } else {
            return dataSource.size();
        }
    }

    /**
     * Takes a raw ArrayList kept by reference. Its elements must be CallLogRecordingsGroup, or
     * binding a row fails at the cast.
     */
    public void setDataSource(ArrayList data) {
        dataSource = data;
        notifyDataSetChanged();
    }

    private RecentCallViewHolder.RecentCallHolderListener recentCallHolderListener() {
        RecentCallViewHolder.RecentCallHolderListener listener = new RecentCallViewHolder.RecentCallHolderListener() {
            @Override
            public void recentCallHolderDidTappedDetailAtPosition(int position) {
                if (adapterListener != null){
                    adapterListener.showCallDetailAtPosition(position);
                }
            }
        };
        return listener;
    }

    public static class RecentCallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView callIconView; // 电话图标 上行 下行 未接
        TextView nickNameTxtView; // 昵称
        TextView phoneNumTxtView; // 电话txt
        TextView timeTxtView; // 时间txt
        ImageButton detailBtn; // 详情button
        Activity activity;
        public RecentCallHolderListener holderListener;

        public interface RecentCallHolderListener {
            void recentCallHolderDidTappedDetailAtPosition(int position);
        }

        public RecentCallViewHolder(View view, Activity activity) {
            super(view);
            callIconView = (ImageView)view.findViewById(R.id.call_icon);
            nickNameTxtView = (TextView)view.findViewById(R.id.nickname_txtView);
            phoneNumTxtView = (TextView)view.findViewById(R.id.phonenum_txtView);
            timeTxtView = (TextView)view.findViewById(R.id.time_txtView);
            detailBtn = (ImageButton)view.findViewById(R.id.detail_btn);
            this.activity = activity;
            // The holder handles the detail button itself, and onClick checks the view id.
            detailBtn.setOnClickListener(this);
        }

        public void updateCallInfo(CallLogRecordingsGroup groupInfo) {
            // An empty group returns before any view is touched, so the row keeps whatever a
            // previous bind left.
            if (groupInfo.getItems().size() == 0){
                return;
            }
            CallRecordingsModel callInfo = groupInfo.getItems().get(0);
            ContactInsideApp insideApp = callInfo.contact();
            // The name comes from ContactLoader, looked up by the formatted number, not from the
            // call's own contact object.
            ContactInsideApp contact = ContactLoader.sharedLoader().allContactForNumber(insideApp.formatedNumber(),activity);
            if (contact != null){
                String nickName = contact.getContactFullName();
                // A name of two characters or fewer hides the name line. With no contact, the
                // call_support label shows only for the one fixed number compared below, and the
                // line is hidden otherwise.
                if (nickName.length() > 2){
                    nickNameTxtView.setVisibility(View.VISIBLE);
                    nickNameTxtView.setText(nickName);
                } else {
                    nickNameTxtView.setVisibility(View.GONE);
                }
            } else if (insideApp.formatedNumber().equals("+00000000000")){
                nickNameTxtView.setVisibility(View.VISIBLE);
                nickNameTxtView.setText(R.string.call_support);
            } else {
                nickNameTxtView.setVisibility(View.GONE);
            }
            phoneNumTxtView.setText(insideApp.contactFriendlyNumber());
            // This text is overwritten below, so only the DateUtil.messageDateString value remains
            // visible.
            timeTxtView.setText(callInfo.getStartTime().toString());
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            String date = dateFormat.format(callInfo.getStartTime().getTime());
            timeTxtView.setText(DateUtil.messageDateString(callInfo.getStartTime()));
            // Connected incoming calls get ic_black, connected outgoing get ic_black_in, missed
            // incoming get ic_red, and missed outgoing get ic_black_in. Outgoing calls therefore
            // share one icon whatever the outcome.
            if (callInfo.isWasConnected()){ //接通的
                if (callInfo.isBeingInComming()){
                    callIconView.setImageResource(R.mipmap.ic_black); // 上行成功
                } else {
                    callIconView.setImageResource(R.mipmap.ic_black_in); //下行成功
                }
            } else { // 未接
                if (callInfo.isBeingInComming()){
                    callIconView.setImageResource(R.mipmap.ic_red); //上行未接
                } else {
                    callIconView.setImageResource(R.mipmap.ic_black_in); // 下行未接
                }
            }
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            // The position is read at tap time, not captured at bind, so it follows later moves of
            // the row.
            int position = getAdapterPosition();
            if (vId == R.id.detail_btn) {
               if (holderListener != null){
                   holderListener.recentCallHolderDidTappedDetailAtPosition(position);
               }
            }
        }
    }

    public interface RecentCallsAdapterListener {
        void showCallDetailAtPosition(int position);
    }
}
