/*
 * Turns one call group into a flat list of row maps and shows it in a RecyclerView. The rows are a
 * contact head, a date row, one row per call, then phone number, send message, add contact and
 * share rows, and last a block or unblock row. setCallGroup builds the list, but only the callback
 * of an asynchronous block-status lookup publishes it to the static dataSource and refreshes the
 * view. Binding, view types, clicks and the divider decoration all read that same static list by
 * position. Taps on rows and on the head buttons go to the listener set with setListener.
 */
package com.renravio.call.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renravio.call.Models.CallLogRecordingsGroup;
import com.renravio.call.Models.CallRecordingsModel;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.R;
import com.dalvomex.DalvoMex;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Call Detail Adapter
 */

public class CallDetailAdapter extends RecyclerView.Adapter<CallDetailAdapter.CallDetailViewHolder> implements View.OnClickListener {

    /********************  Listener   ***********************/
    public interface CallDetailAdapterListener
    {
        /**
         * onClick picks one of these from a head button's tag or from a row's ACTION_TYPE, and
         * calls it only while a listener is set.
         */
        void onClickSendMessage();
        void onClickMakeCall();
        void onClickShareContact();
        void onClickAddContact();
        void onClickBlockOrUnblock();
    }

    /**
     * Marks which callback a tappable row triggers; it is stored under ACTION_KEY in the row map,
     * and rows without that key ignore taps.
     */
    private static enum ACTION_TYPE
    {
        ACTION_SENDMESSAGE,
        ACTION_MAKECALL,
        ACTION_SHARE,
        ACTION_ADDCONTACT,
        ACTION_BLOCK
    }

    /********************  Data Model  ***********************/
    private CallLogRecordingsGroup callGroup;

    /**
     * May be set or replaced at any time, since onClick reads the field on each tap; a null
     * listener makes every tap do nothing.
     */
    public void setListener(CallDetailAdapterListener listener) {
        this.listener = listener;
    }

    private CallDetailAdapterListener listener;

    /**
     * The group must hold at least one call, because configDataSource reads the first call's
     * contact; rows appear only once the block-status callback has run.
     */
    public void setCallGroup(CallLogRecordingsGroup callGroup) {
        this.callGroup = callGroup;
        configDataSource();
    }

    /********************  Cell Type  ***********************/

    private static final int TYPE_HEAD = 0; //The head view of the contact detail
    private static final int TYPE_CALL_LIST = 1; //The list of call recordings
    private static final int TYPE_WITH_SUBTITLE = 2; //The normals css which have the subtitle
    private static final int TYPE_NORMAL_ONEROW = 3;//The normal list items which have only a title
    private static final int TYPE_CALL_TIME = 4;//The items used to divide call recordings by day

    /**
     * Keys of each row map: TYPE_KEY holds the view type, ACTION_KEY an ACTION_TYPE, and
     * SeparateHeight the float height of the divider drawn below the row.
     */
    private static final String TYPE_KEY = "TYPE";
    private static final String ACTION_KEY = "ACTION_TYPE";
    private static final String SeparateHeight = "SeparateHeight";

    /**
     * Static so that the static nested CallDetailDividerDecoration can read it; it holds the rows
     * of whichever lookup answered last and stays null until the first callback.
     */
    private static ArrayList<HashMap> dataSource;

    /**
     * Builds the rows in a local list and hands that list to the block-status lookup, whose
     * callback appends the block row and only then replaces dataSource, so the shown list is
     * untouched while the lookup runs.
     */
    private void configDataSource()
    {
        ArrayList<HashMap> temp = new ArrayList<>();

        HashMap headMap = new HashMap();
        headMap.put(TYPE_KEY, TYPE_HEAD);
        headMap.put(SeparateHeight, 1.0f);
        temp.add(headMap);

        // i counts calls so the date row goes only before the first call and only the last call
        // gets a 1.0 divider; e.g. with 3 calls the rows are head, date, then calls at positions 2
        // to 4, and only position 4 (i == 2) has height 1.
        int i = 0;
        for (CallRecordingsModel call : callGroup.getItems())
        {
            // add date cell
            if (i == 0)
            {
                Date timestamp = call.getStartTime();
                // Only the first call's start date is shown, formatted as month/day/year.
                String date = (new SimpleDateFormat("MM/dd/yyyy")).format(timestamp);
                HashMap dateHashMap = new HashMap();
                dateHashMap.put(TYPE_KEY, TYPE_CALL_TIME);
                dateHashMap.put(SeparateHeight, 0.0f);
                dateHashMap.put("title", date);
                dateHashMap.put("txtColor", R.color.black);
                temp.add(dateHashMap);
            }

            HashMap callMap = new HashMap();
            callMap.put(TYPE_KEY, TYPE_CALL_LIST);
            callMap.put(SeparateHeight, 0.0f);
            callMap.put("value", call);
            if ((callGroup.getItems().size() - 1) == i)
            {
                callMap.put(SeparateHeight, 1.0f);
            }
            temp.add(callMap);
            i++;
        }

        // Throws IndexOutOfBoundsException when the group has no calls; the first call's contact
        // supplies the number for the whole group.
        ContactInsideApp cont = callGroup.getItems().get(0).contact();

        HashMap numberMap = new HashMap();
        numberMap.put(TYPE_KEY, TYPE_WITH_SUBTITLE);
        // The 10.0 heights here and on the share row draw thicker separators than the 1.0 ones
        // between ordinary rows.
        numberMap.put(SeparateHeight, 10.0f);
        numberMap.put("title", DalvoMex.getApplicationContext().getString(R.string.phone_number));
        numberMap.put("subTitle", cont.contactFriendlyNumber());
        numberMap.put(ACTION_KEY, CallDetailAdapter.ACTION_TYPE.ACTION_MAKECALL);
        temp.add(numberMap);

        HashMap sendMessageMap = new HashMap();
        sendMessageMap.put(TYPE_KEY, TYPE_NORMAL_ONEROW);
        sendMessageMap.put(SeparateHeight, 1.0f);
        sendMessageMap.put("title", DalvoMex.getApplicationContext().getString(R.string.send_message));
        sendMessageMap.put(ACTION_KEY, CallDetailAdapter.ACTION_TYPE.ACTION_SENDMESSAGE);
        temp.add(sendMessageMap);

        HashMap addMap = new HashMap();
        addMap.put(TYPE_KEY, TYPE_NORMAL_ONEROW);
        addMap.put(SeparateHeight, 1.0f);
        addMap.put("title", DalvoMex.getApplicationContext().getString(R.string.add_contact_to_2call));
        addMap.put(ACTION_KEY, CallDetailAdapter.ACTION_TYPE.ACTION_ADDCONTACT);
        temp.add(addMap);

        HashMap shareMap = new HashMap();
        shareMap.put(TYPE_KEY, TYPE_NORMAL_ONEROW);
        shareMap.put(SeparateHeight, 10.0f);
        shareMap.put("title", DalvoMex.getApplicationContext().getString(R.string.share_contact));
        shareMap.put(ACTION_KEY, CallDetailAdapter.ACTION_TYPE.ACTION_SHARE);
        temp.add(shareMap);

        // A final local so the anonymous callback can append to it; inside the callback this name
        // hides the static field, hence the qualified assignment there.
        final ArrayList<HashMap> dataSource = temp;

        // Checks the contact's formatted number against PhoneNumbersUtil.currentNumber(); the
        // answer picks the block row's title, and its arrival is what makes the rows visible.
        AppDatabase.sharedDatabase().isBlackedPhoneNumber(cont.formatedNumber(), PhoneNumbersUtil.currentNumber(), new AppDatabase.DBCallbackObject() {
            @Override
            public void onResponse(Object isBlack) {

                // The response must be a non-null Boolean, since unboxing null throws
                // NullPointerException.
                boolean black = (boolean)isBlack;

                String blockTitle = DalvoMex.getApplicationContext().getString(R.string.block_this_number);

                if (black) {
                    blockTitle = DalvoMex.getApplicationContext().getString(R.string.unblock_this_number);
                }

                HashMap blockMap = new HashMap();
                blockMap.put(TYPE_KEY, TYPE_NORMAL_ONEROW);
                blockMap.put(SeparateHeight, 1.0f);
                blockMap.put("title", blockTitle);
                blockMap.put(ACTION_KEY, CallDetailAdapter.ACTION_TYPE.ACTION_BLOCK);
                dataSource.add(blockMap);

                // Publishing here, after the append, keeps the block row as the last row;
                // notifyDataSetChanged then rebinds everything because the row count can change
                // completely.
                CallDetailAdapter.dataSource = dataSource;

                notifyDataSetChanged();

            }
        });


    }

    @NonNull
    @Override
    public CallDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Log.d("CallDetailAdapter","viewType = " + viewType);

        // Subtitle rows and one-row items share the normal layout; the holder hides the views its
        // type does not use.
        int itemId = R.layout.contact_detail_normalitem;
        if (viewType == TYPE_HEAD)
        {
            itemId = R.layout.contact_detail_headitem;
        }
        else if (viewType == TYPE_CALL_LIST || viewType == TYPE_CALL_TIME)
        {
            // Call rows and date rows share one layout; date rows hide its status and duration
            // views when bound.
            itemId = R.layout.call_detail_list_item;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(itemId,parent,false);

        // Every row view, the head and date rows included, sends taps to onClick, where rows
        // without ACTION_KEY are ignored.
        v.setOnClickListener(this);

        return new CallDetailViewHolder(v,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull CallDetailViewHolder holder, int position)
    {
        // Row tags are positions starting at 0, however many rows; onClick tells the head
        // buttons (tags 100 to 102) apart by their being buttons.
        holder.itemView.setTag(position);

        // Rows come from the static list, so position must be below getItemCount.
        HashMap map = dataSource.get(position);

        int type = (Integer) map.get(TYPE_KEY);

        if (type == TYPE_HEAD)
        {
            // The head shows the contact of the group's first call, the same contact
            // configDataSource used for the number row.
            ContactInsideApp cont = callGroup.getItems().get(0).contact();
            holder.phone.setText(cont.contactFriendlyNumber());
            holder.name_head.setText(cont.getContactNickname());
            holder.callBtn.setOnClickListener(this);
            holder.messageBtn.setOnClickListener(this);
            holder.shareBtn.setOnClickListener(this);
        }
        else if (type == TYPE_CALL_LIST)
        {
            CallRecordingsModel call = (CallRecordingsModel)map.get("value");
            Date timestamp = call.getStartTime();
            // The duration is the time between start and end in seconds, clamped at 0 when the
            // end is earlier; e.g. a 5000 ms gap shows "5 seconds".
            long duration = 0;

            // A 12-hour clock with an AM/PM marker, e.g. 02:05 PM.
            String time = (new SimpleDateFormat("hh:mm a")).format(timestamp);

            holder.timeTxtView.setText(time);

            if (call.isBeingInComming()) {

                holder.statusTxtView.setText(R.string.incomming);

            } else {

                holder.statusTxtView.setText(R.string.outgoing);

            }

            duration = (call.getEndTime().getTime() - timestamp.getTime()) / 1000;

            duration = Math.max(0,duration);

            String seconds =String.format("%d seconds",duration);

            holder.durationTxtView.setText(seconds);

        }
        else if (type == TYPE_CALL_TIME)
        {
            holder.timeTxtView.setText(map.get("title").toString());
            // Holders are reused only within one view type, so call rows never inherit these GONE
            // states from date rows.
            holder.statusTxtView.setVisibility(View.GONE);
            holder.durationTxtView.setVisibility(View.GONE);

            if (map.get("txtColor") != null) {
                // "txtColor" holds a color resource id
                holder.timeTxtView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), (int)map.get("txtColor")));
            }
        }
        else
        {
            if (type == TYPE_WITH_SUBTITLE)
            {
                // Subtitle rows fill title1 and subTitle and one-row items fill title2, matching
                // the visibility fixed when the holder was created.
                holder.title1.setText(map.get("title").toString());
                holder.subTitle.setText(map.get("subTitle").toString());
            }
            else
            {
                holder.title2.setText(map.get("title").toString());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored in the row map reaches onCreateViewHolder as viewType.
        HashMap map = dataSource.get(position);
        int type = (Integer) map.get(TYPE_KEY);
        return type;
    }

    @Override
    public int getItemCount() {
        // dataSource is null until the first block-status callback, so the list shows nothing
        // before then.
        return dataSource == null ? 0 : dataSource.size();
    }

    /*******************  ViewHolder   ************************/

    public static class CallDetailViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Only the views of the holder's own view type are looked up; the others stay null, so
         * binding must touch just the fields of that type.
         */
        TextView phone;
        TextView name_head;
        Button messageBtn;
        Button callBtn;
        Button shareBtn;
        TextView title1;
        TextView title2;
        TextView subTitle;
        TextView timeTxtView;
        TextView statusTxtView;
        TextView durationTxtView;

        public CallDetailViewHolder(View itemView,int viewType) {
            super(itemView);

            if (viewType == TYPE_HEAD)
            {
                phone = itemView.findViewById(R.id.contact_detail_number);
                name_head = itemView.findViewById(R.id.contact_detail_head);
                messageBtn = itemView.findViewById(R.id.contact_message_btn);
                callBtn = itemView.findViewById(R.id.contact_call_btn);
                shareBtn = itemView.findViewById(R.id.contact_share_btn);

                // The tags 100, 101 and 102 mark the head buttons for onClick.
                messageBtn.setTag(100);
                callBtn.setTag(101);
                shareBtn.setTag(102);
            }
            else if (viewType == TYPE_CALL_LIST || viewType == TYPE_CALL_TIME)
            {
                timeTxtView = itemView.findViewById(R.id.time_txtView);
                statusTxtView = itemView.findViewById(R.id.status_txtView);
                durationTxtView = itemView.findViewById(R.id.duration_txtView);
            }
            else
            {
                title1 = itemView.findViewById(R.id.contact_detail_title);
                title2 = itemView.findViewById(R.id.contact_detail_title2);
                subTitle = itemView.findViewById(R.id.contact_detail_phone);

                // Both text types share the normal layout, so visibility is fixed here once per
                // holder rather than on every bind.
                if (viewType == TYPE_NORMAL_ONEROW)
                {
                    title1.setVisibility(View.GONE);
                    subTitle.setVisibility(View.GONE);
                    title2.setVisibility(View.VISIBLE);
                }
                else
                {
                    title1.setVisibility(View.VISIBLE);
                    subTitle.setVisibility(View.VISIBLE);
                    title2.setVisibility(View.GONE);
                }
            }
        }
    }

    /*******************  Click Action  ************************/
    @Override
    public void onClick(View v) {

        // Every clickable view carries an Integer tag, set in the holder constructor or in
        // onBindViewHolder; an untagged view would throw on unboxing.
        int tag = (int)v.getTag();

        // The head buttons' tags are 100 to 102; a row's tag is its position.
        if (v instanceof Button) {

            if (tag == 100) {

                if (listener != null) {

                    this.listener.onClickSendMessage();

                }

            } else if (tag == 101) {

                if (listener != null) {

                    this.listener.onClickMakeCall();

                }


            } else if (tag == 102) {

                if (listener != null) {

                    this.listener.onClickShareContact();

                }

            }


            // Returning here keeps a button's tag from being looked up in dataSource as a row
            // position.
            return;

        }

        HashMap map = dataSource.get(tag);

        // Head, date and call rows carry no ACTION_KEY, so tapping them does nothing.
        if (map.containsKey(ACTION_KEY)) {

            CallDetailAdapter.ACTION_TYPE actionType = (CallDetailAdapter.ACTION_TYPE) map.get(ACTION_KEY);

            if (this.listener != null) {

                // Row actions map one to one onto the listener; the send message, make call and
                // share rows reach the same callbacks as the head buttons.
                switch (actionType) {

                    case ACTION_SENDMESSAGE:
                    {

                        listener.onClickSendMessage();

                    }
                    break;

                    case ACTION_MAKECALL:
                    {

                        listener.onClickMakeCall();

                    }
                    break;

                    case ACTION_SHARE:
                    {

                        listener.onClickShareContact();

                    }
                    break;

                    case ACTION_ADDCONTACT:
                    {

                        listener.onClickAddContact();

                    }
                    break;

                    case ACTION_BLOCK:
                    {

                        listener.onClickBlockOrUnblock();

                    }
                    break;

                    default:
                        break;

                }

            }

        }

    }

    /*******************  Cell Separator   ************************/

    public static class CallDetailDividerDecoration extends Y_DividerItemDecoration
    {

        public CallDetailDividerDecoration(Context context) {
            super(context);
        }

        /**
         * Called with an adapter position; it reads that row's SeparateHeight from the static
         * dataSource (0 when absent) and builds a light grey bottom line of that height, so rows
         * with 0.0, such as call rows before the last, show no visible separator. dataSource must
         * already be set, since it is indexed directly.
         */
        @Override
        public Y_Divider getDivider(int i) {

            HashMap dataMap = dataSource.get(i);
            float height = 0.0f;

            if (dataMap.containsKey(SeparateHeight)) {

                height = (float)dataMap.get(SeparateHeight);

            }

            Y_Divider divider = new Y_DividerBuilder().setBottomSideLine(true, Color.rgb(230,230,230), height, 0, 0)
                    .create();

            return divider;
        }
    }
}
