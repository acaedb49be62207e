/*
 * Shows a contact's detail screen as a list: a header row with the friendly number and message,
 * call and share buttons, followed by rows built from mDatas, a list of maps each holding a title
 * and an action code. Adapter position 0 is the header, and position p > 0 maps to mDatas[p - 1],
 * so every count and lookup is offset by one. One click handler serves all rows and buttons and
 * tells them apart by view tag. Header buttons carry 100 to 102 and go to the head listener, while
 * other rows carry their position and report their action code to the item listener. A database
 * callback switches the block row's title to the unblock text when the number is reported as
 * blocked.
 */
package com.renravio.call.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.R;
import com.dalvomex.DalvoMex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactDetailAdapter extends RecyclerView.Adapter<ContactDetailAdapter.ContactDetailHolder>
        implements View.OnClickListener{
    /**
     * View types are chosen from the position alone: 0 for the header, 1 for positions 1 to 3,
     * which show a title and subtitle, and 2 for position 4 onward, which show a title only.
     */
    public final static int TYPE_HEAD = 0;
    public final static int TYPE_NORMAL_1 = 1;
    public final static int TYPE_NORMAL_2 = 2;
    /**
     * Keys into each mDatas map; ACTION holds an Integer that onClick unboxes and passes to the
     * item listener.
     */
    public final static String TITLE = "title";
    public final static String ACTION = "action";
    /**
     * Action codes reported for the lower rows; the three info rows store 100, 101 and 102
     * instead, which fall outside this set.
     */
    public final static int ACTION_TYPE_SENDMESSAGE = 0;
    public final static int ACTION_TYPE_ADDCONTACT = 1;
    public final static int ACTION_TYPE_SHARE = 2;
    public final static int ACTION_TYPE_BLOCK = 3;
    public final static int ACTION_TYPE_CALL = 4;
    /**
     * Row models without the header; the entry at index i is drawn at adapter position i + 1.
     */
    private ArrayList<Map> mDatas;
    private ContactInsideApp contactInsideApp;
    private onItemClickListener onItemClickListener;
    private onHeadItemClickListener onHeadItemClickListener;
    /**
     * Builds the rows at once, so contactInsideApp must be non-null here because initDatasource
     * reads its type and number.
     */
    public ContactDetailAdapter(ContactInsideApp contactInsideApp){
        this.contactInsideApp = contactInsideApp;
        initDatasource();
    }

    /**
     * Rebuilds mDatas in display order: number, source, group, send message, add contact (only
     * when the contact type is 0), share, then block. For a type 0 contact that is seven rows plus
     * the header; otherwise it is six plus the header.
     */
    public void initDatasource(){
        mDatas = new ArrayList<>();
        Map map = new HashMap<>();
        map.put(TITLE, DalvoMex.getApplicationContext().getString(R.string.phone_number));
        map.put(ACTION, 100);
        mDatas.add(map);
        map = new HashMap<>();
        map.put(TITLE, DalvoMex.getApplicationContext().getString(R.string.from));
        map.put(ACTION, 101);
        mDatas.add(map);
        map = new HashMap<>();
        map.put(TITLE, DalvoMex.getApplicationContext().getString(R.string.group));
        map.put(ACTION, 102);
        mDatas.add(map);
        map = new HashMap<>();
        map.put(TITLE, DalvoMex.getApplicationContext().getString(R.string.sendMessage));
        map.put(ACTION, ACTION_TYPE_SENDMESSAGE);
        mDatas.add(map);
        if (contactInsideApp.getContactType() == ContactInsideApp.PTSContactTypeiPhone){
            map = new HashMap<>();
            map.put(TITLE, DalvoMex.getApplicationContext().getString(R.string.add_contact_to_2call));
            map.put(ACTION, ACTION_TYPE_ADDCONTACT);
            mDatas.add(map);
        }
        map = new HashMap<>();
        map.put(TITLE, DalvoMex.getApplicationContext().getString(R.string.share_contact));
        map.put(ACTION, ACTION_TYPE_SHARE);
        mDatas.add(map);
        // The block row map is final so the callback can change its title in place. Because the
        // same map object is stored in mDatas, the new title appears whenever that row is rebound.
        final Map blockMap = new HashMap<>();
        blockMap.put(TITLE, DalvoMex.getApplicationContext().getString(R.string.block_this_number));
        blockMap.put(ACTION, ACTION_TYPE_BLOCK);
        AppDatabase.sharedDatabase().isBlackedPhoneNumber(contactInsideApp.formatedNumber(), PhoneNumbersUtil.currentNumber(),
                new AppDatabase.DBCallbackObject() {
                    @Override
                    public void onResponse(Object object) {
                        boolean isBlack = (boolean)object;
                        if(isBlack){
                            blockMap.put(TITLE, DalvoMex.getApplicationContext().getString(R.string.unblock_this_number));
                            // The block row is last, so once it has been added its adapter
                            // position equals mDatas.size() because of the header offset.
                            notifyItemChanged(mDatas.size());
                        }
                    }
                });

        mDatas.add(blockMap);
        this.notifyDataSetChanged();
    }

    /**
     * Only swaps the contact used when binding; mDatas is not rebuilt, so the add-contact row
     * stays as it was decided at construction.
     */
    public void updateDetailData(ContactInsideApp contactInsideApp){
        this.contactInsideApp = contactInsideApp;
        this.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Row views get their tag on bind and header buttons get theirs when the holder is
        // created, so every clickable view that reaches here carries an Integer tag.
        int position = (int) view.getTag();
        // Header buttons use tags of 100 and above, which can't match a row position in a list of
        // at most eight rows.
        if (position >= 100) {
            onHeadItemClickListener.onHeadItemClick(view);
            return;
        }
        // A click on the header body itself carries tag 0 and is ignored.
        if (getItemViewType(position) == TYPE_HEAD) return;

        // Undo the header offset: for a type 0 contact, position 4 reads mDatas[3] and reports
        // ACTION_TYPE_SENDMESSAGE.
        Map itemMap = mDatas.get(position - 1);
        onItemClickListener.onItemClick(view, (int) itemMap.get(ACTION));
    }
    public void setOnItemClickListener(onItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    public void setOnHeadItemClickListener(onHeadItemClickListener listener) {
        this.onHeadItemClickListener = listener;
    }
    @NonNull
    @Override
    public ContactDetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both non-header types share one layout; the holder hides the unused views for each type.
        int layout = viewType == TYPE_HEAD ? R.layout.contact_detail_headitem : R.layout.contact_detail_normalitem;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        // Every row view sends its clicks to onClick; the header buttons get the same listener in
        // onBindViewHolder.
        v.setOnClickListener(this);
        return new ContactDetailHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactDetailHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The position tag is rewritten on every bind because recycled views move between
        // positions.
        holder.itemView.setTag(position);
        if (viewType == TYPE_HEAD) {
            holder.phone.setText(contactInsideApp.contactFriendlyNumber());
            holder.name_head.setBackgroundResource(R.mipmap.ic_head);
            holder.callBtn.setOnClickListener(this);
            holder.messageBtn.setOnClickListener(this);
            holder.shareBtn.setOnClickListener(this);
        } else if (viewType == TYPE_NORMAL_1) {
            final Map map = mDatas.get(position - 1);
            holder.title1.setText(map.get(TITLE).toString());

            // Info row subtitles are chosen by position: 1 shows the friendly number, 2 shows the
            // contact source, and 3 shows a fixed no-group label.
            if (position == 1) {
                holder.subTitle.setText(contactInsideApp.contactFriendlyNumber());
            } else if (position == 2) {
                if (contactInsideApp.getContactType() == ContactInsideApp.PTSContactTypeiPhone) {
                    holder.subTitle.setText(R.string.phone);
                } else {
                    holder.subTitle.setText(R.string.app_name);
                }
            } else {
                holder.subTitle.setText(R.string.no_group);
            }

        } else {
            Map map = mDatas.get(position - 1);
            holder.title2.setText(map.get(TITLE).toString());
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header.
        return mDatas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        } else if (position < 4) {
            return TYPE_NORMAL_1;
        } else {
            return TYPE_NORMAL_2;
        }
    }

    /**
     * Looks up only the views its type uses and leaves the others null. Visibility is fixed once
     * at creation, since a holder never changes type.
     */
    public static class ContactDetailHolder extends RecyclerView.ViewHolder {
        TextView phone;
        TextView name_head;
        Button messageBtn;
        Button callBtn;
        Button shareBtn;

        TextView title1;
        TextView title2;
        TextView subTitle;

        public ContactDetailHolder(View itemView, int viewtype) {
            super(itemView);
            if (viewtype == TYPE_HEAD) {
                phone = (TextView) itemView.findViewById(R.id.contact_detail_number);
                name_head = (TextView) itemView.findViewById(R.id.contact_detail_head);
                messageBtn = (Button) itemView.findViewById(R.id.contact_message_btn);
                callBtn = (Button) itemView.findViewById(R.id.contact_call_btn);
                shareBtn = (Button) itemView.findViewById(R.id.contact_share_btn);
                // Fixed tags send these buttons to the head listener in onClick.
                messageBtn.setTag(100);
                callBtn.setTag(101);
                shareBtn.setTag(102);
                return;
            } else {
                title1 = (TextView) itemView.findViewById(R.id.contact_detail_title);
                title2 = (TextView) itemView.findViewById(R.id.contact_detail_title2);
                subTitle = (TextView) itemView.findViewById(R.id.contact_detail_phone);


                if (viewtype == TYPE_NORMAL_2) {
                    title1.setVisibility(View.GONE);
                    subTitle.setVisibility(View.GONE);
                    title2.setVisibility(View.VISIBLE);
                } else {
                    title1.setVisibility(View.VISIBLE);
                    subTitle.setVisibility(View.VISIBLE);
                    title2.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * item点击回调接口
     */
    public interface onItemClickListener {
        /**
         * Receives the ACTION value of the clicked row.
         */
        void onItemClick(View view, int action);
    }
    public interface onHeadItemClickListener {
        /**
         * Receives the header button itself; its tag (100 message, 101 call, 102 share) tells
         * which button it was.
         */
        void onHeadItemClick(View view);
    }
}
