/*
 * Shows one row per message group and draws each row from the group's first item: a display name,
 * date, content preview, unread marker and detail button. The name is resolved in steps, each
 * overriding the one before. The detail button hands that first message to a listener set by the
 * caller.
 */
package com.renravio.call.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.Models.MsgRecordingsGroup;
import com.renravio.call.NumberService.ContactLoader;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.R;
import com.renravio.call.Tools.DateUtil;

import java.util.ArrayList;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    /**
     * Each group's items list must be non-empty and must start with a MessagingInfo, since binding
     * casts items.get(0).
     */
    private ArrayList<MsgRecordingsGroup> list;
    private Context context;
    private Activity contextAc;
    private MessageListDetailBtnClickListener detailBtnClickListener;
    public void setDetailBtnClickListener(MessageListDetailBtnClickListener detailBtnClickListener) {
        this.detailBtnClickListener = detailBtnClickListener;
    }

    /**
     * The list is kept by reference; updateData swaps it and refreshes all rows.
     */
    public MessageListAdapter(ArrayList<MsgRecordingsGroup> list, Activity contextAc) {
        this.context = context;
        this.contextAc = contextAc;
        this.list = list;
        notifyDataSetChanged();
    }

    public void updateData(ArrayList<MsgRecordingsGroup> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MessageListAdapter.MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.messagelist_item, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageListAdapter.MessageViewHolder holder, int position) {
        // The tag holds the current position and is rewritten on each bind because views are
        // recycled.
        holder.itemView.setTag(position);

        holder.imgView.setImageResource(R.mipmap.ic_head);

        final MessagingInfo messagingInfo = list.get(position).items.get(0);
        // Label order matters: the formatted number is set first, then the support label for one
        // fixed callee number, then a matching contact's nickname, so a saved contact's nickname
        // always wins.
        holder.number.setText(PhoneNumbersUtil.formatFriendlyNumber(messagingInfo.getCalleeNumber()));

        if (messagingInfo.getCalleeNumber().equals("+00000000000")) {
            holder.number.setText(R.string.call_support);
        }

        ContactInsideApp contactInsideApp = ContactLoader.sharedLoader().allContactForNumber(messagingInfo.getCalleeNumber(), contextAc);
        if (contactInsideApp != null){
            holder.number.setText(contactInsideApp.getContactNickname());
        }
        holder.time.setText(DateUtil.messageDateString(messagingInfo.getTime()));

        // 1 = text, 0 = picture, 100 = voice, 3 = video
        if (messagingInfo.getMessageType() == MessagingInfo.MessageTypeText) {
            // An incoming verification code on a trial number, with paid below 100, shows a
            // click-to-view prompt instead of the text.
            if (messagingInfo.isVerifyCode() && PhoneNumbersUtil.isTryNumber() && messagingInfo.getPaid() < 100 && messagingInfo.isBeInComming()) {
                holder.content.setText(R.string.click_to_view);
            } else {
                holder.content.setText(messagingInfo.getSmsContent());
            }

        } else if (messagingInfo.getMessageType() == MessagingInfo.MessageTypePicture) {
            holder.content.setText(R.string.picture);
        } else if (messagingInfo.getMessageType() == MessagingInfo.MessageTypeVoiceMail) {
            holder.content.setText(R.string.voice);
        } else if (messagingInfo.getMessageType() == MessagingInfo.MessageTypeVideo) {
            holder.content.setText(R.string.video);
        }

        // Both branches set the background, so an unread marker on a recycled view does not carry
        // over to a read message.
        if(!messagingInfo.isWasRead()){
            holder.messageTip.setBackgroundResource(R.drawable.message_tip_red);
        }else {
            holder.messageTip.setBackgroundResource(0);
        }

        // A new listener on each bind captures this row's message; detailBtnClickListener must be
        // set before the button is tapped.
        holder.detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailBtnClickListener.messageListDetailBtnAction(messagingInfo);
            }
        });

    }

    /**
     * Returns the whole group at a position, not just the first message that the row shows.
     */
    public MsgRecordingsGroup getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        ImageView imgView;
        TextView number;
        TextView time;
        TextView content;
        View messageTip;
        Button detailBtn;
        public MessageViewHolder(View itemView) {
            super(itemView);
            messageTip = itemView.findViewById(R.id.message_tip);
            imgView = itemView.findViewById(R.id.message_list_item_imgv);
            number = itemView.findViewById(R.id.message_list_item_number);
            time = itemView.findViewById(R.id.message_list_item_time);
            content = itemView.findViewById(R.id.message_list_item_content);
            detailBtn = itemView.findViewById(R.id.detail_btn);
        }
    }

    public interface MessageListDetailBtnClickListener{
        void messageListDetailBtnAction(MessagingInfo messagingInfo);
    }
}
