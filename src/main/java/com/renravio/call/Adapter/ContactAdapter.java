/*
 * Shows the contact list with sticky letter headers and an index: an optional owner row first,
 * then group rows, then contacts, all held in one mData list. When an owner number is given, an
 * empty placeholder contact fills position 0 so mData positions match adapter positions, and
 * getItemViewType, getHeaderId and onBindHeaderViewHolder treat that slot as the owner row.
 * updateData relabels the group rows to share one "#" index and one header. Taps and long presses
 * reach listeners with positions taken from view tags, and invite buttons hand over the contact
 * itself.
 */
package com.renravio.call.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.Models.ContactsGroupingModel;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.R;
import com.renravio.call.Tools.IndexAdapter;
import com.dalvomex.DalvoMex;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, IndexAdapter, View.OnClickListener, View.OnLongClickListener {

    private static final int TYPE_OWNERNUMBER = 0;
    private static final int TYPE_NORMAL = 1;

    /**
     * Mixes contacts with group models, which are ContactInsideApp subtypes; onBindViewHolder
     * tells them apart with instanceof.
     */
    private ArrayList<ContactInsideApp> mData = new ArrayList<>();
    private ArrayList<ContactsGroupingModel> groupingModels;

    /**
     * Set only in the constructor and read by getItemViewType, so it alone decides whether
     * position 0 is the owner row.
     */
    private PhoneNumberInfo ownerNumber;
    /**
     * Read on every bind, like isAddGroup, so a change shows only once rows are rebound.
     */
    public boolean isInvite;
    private ContactInviteBtnClickListener contactInviteBtnClickListener;

    /**
     * Rebuilds mData from scratch (placeholder, then groups, then contacts) and refreshes the
     * whole list.
     */
    public void updateData(ArrayList<ContactInsideApp> contacts,ArrayList<ContactsGroupingModel> groups,PhoneNumberInfo ownerNumber) {

        mData = new ArrayList<>();

        if (ownerNumber != null)
        {
            // An empty contact that only holds position 0; that position binds as the owner row,
            // not as a contact.
            ContactInsideApp cont = new ContactInsideApp();
            mData.add(cont);
        }

        mData.addAll(contacts);

        this.groupingModels = groups;

        // Each group gets index "#", head id '0' and a head text with the group count; e.g. with 3
        // groups every one reads "Group(3)", so they gather under one sticky header.
        for (ContactsGroupingModel model:PhoneNumbersUtil.nullToEmpty(groups))
        {
            model.setFirstIndex("#");
            model.setHeadStr("Group(" + String.valueOf(groups.size()) + ")");
            model.setHeadId('0');
            model.setContactFullName(model.getGroupName());
        }

        // Groups go right after the placeholder at index 1, or first at index 0, so contacts
        // always follow them.
        if (ownerNumber != null) {
            // A null groups list adds no groups, as in the loop above.
            mData.addAll(1, PhoneNumbersUtil.nullToEmpty(groups));
        }
        else
        {
            mData.addAll(0, PhoneNumbersUtil.nullToEmpty(groups));
        }

        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ContactItemLongClickListener
    {
        void onLongClickItem(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;
    private ContactItemLongClickListener mOnLongClickListener;

    /**
     * When true, every contact and group row shows the selection image, checked or unchecked by
     * isSelected.
     */
    public boolean isAddGroup;

    public ContactAdapter(ArrayList<ContactInsideApp> contacts, boolean isAddGroup,ArrayList<ContactsGroupingModel> groupingModels,PhoneNumberInfo ownerNumber) {

        this.isAddGroup = isAddGroup;

        this.ownerNumber = ownerNumber;

        updateData(contacts,groupingModels,this.ownerNumber);
    }

    @Override
    public void onClick(View v) {

        if (mOnItemClickListener != null) {
            // The tag is the position from the row's last bind; the owner row has no click
            // listener, so it never reaches here.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }

    }

    @Override
    public boolean onLongClick(View v) {

        if (mOnLongClickListener != null)
        {
            mOnLongClickListener.onLongClickItem(v,(int)v.getTag());
        }

        // Returning true consumes the long press even with no listener set, so no click follows
        // it.
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    public void setmOnLongClickListener(ContactItemLongClickListener l)
    {
        mOnLongClickListener = l;
    }

    public void setContactInviteBtnClickListener(ContactInviteBtnClickListener l) {
        this.contactInviteBtnClickListener = l;
    }

    public interface ContactInviteBtnClickListener
    {
        void onInviteBtnClick(ContactInsideApp cont);
    }

    @Override
    public int getItemViewType(int position) {

        int viewType = TYPE_NORMAL;

        // Position 0 is the owner row only when an owner number was given; every other row is
        // TYPE_NORMAL.
        if (position == 0 && ownerNumber != null)
        {
            viewType = TYPE_OWNERNUMBER;
        }

        return viewType;
    }

    /**
     * The later rows are bound again, so their position tags match their new positions.
     */
    public void removeContact(int position)
    {
        mData.remove(position);
        notifyItemRemoved(position);
        // E.g. removing position 3 from 10 rows leaves 9 and rebinds positions 3 to 8, a count of
        // 6.
        notifyItemRangeChanged(position, mData.size() - position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        int itemId = R.layout.contacts_item;

        // getItemViewType is given the view type as a position; because the type values 0 and 1
        // equal positions 0 and 1, it returns the same type back, e.g. viewType 1 yields
        // TYPE_NORMAL.
        if (getItemViewType(viewType) == TYPE_OWNERNUMBER)
        {
            itemId = R.layout.contact_item_head;
        }

        View v = layoutInflater.inflate(itemId, parent, false);

        ViewHolder viewHolder = new ViewHolder(v,getItemViewType(viewType));

        // Only contact and group rows take taps and long presses; the owner row ignores them.
        if (getItemViewType(viewType) == TYPE_NORMAL)
        {
            v.setOnClickListener(this);
            v.setLongClickable(true);
            v.setOnLongClickListener(this);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ContactAdapter.ViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_NORMAL)
        {
            // Only normal rows are tagged; onClick and onLongClick read this position.
            holder.itemView.setTag(position);

            final ContactInsideApp contactBean = mData.get(position);

            if (contactBean instanceof ContactsGroupingModel)
            {
                ContactsGroupingModel model = (ContactsGroupingModel)contactBean;

                holder.name.setText(model.getGroupName());

                holder.tag.setVisibility(View.GONE);

                // Group rows show the member count followed by the localised members string.
                holder.phone.setText(String.valueOf(model.contactCount()) + DalvoMex.getApplicationContext().getString(R.string.members));

                holder.selectImg.setVisibility(View.GONE);

                holder.name_head.setText(contactBean.getContactShowInfo());

                if (isAddGroup) {
                    holder.selectImg.setVisibility(View.VISIBLE);
                    if (contactBean.isSelected) {
                        holder.selectImg.setImageResource(R.mipmap.ic_slected_ep);
                    } else {
                        holder.selectImg.setImageResource(R.mipmap.contact_normal);
                    }
                } else {
                    holder.selectImg.setVisibility(View.GONE);
                }

                holder.inviteBtn.setVisibility(View.GONE);

            }
            else
            {
                // Contact rows show the tag view that group rows hide, so a recycled holder shows
                // it again.
                holder.tag.setVisibility(View.VISIBLE);

                holder.name.setText(contactBean.getContactFullName());

                holder.phone.setText(contactBean.contactFriendlyNumber());

                // Contacts of type PTSContactTypeiPhone get the phone label on the default
                // background; all others get the app name on the purple one.
                if (contactBean.getContactType() == ContactInsideApp.PTSContactTypeiPhone)
                {
                    holder.tag.setText(R.string.phone);

                    holder.tag.setBackgroundResource(R.drawable.contact_tagback);

                }
                else
                {
                    holder.tag.setText(R.string.app_name);

                    holder.tag.setBackgroundResource(R.drawable.contact_tagback_purple);
                }

                holder.name_head.setText(contactBean.getContactShowInfo());

                if (isAddGroup) {
                    holder.selectImg.setVisibility(View.VISIBLE);
                    if (contactBean.isSelected) {
                        holder.selectImg.setImageResource(R.mipmap.ic_slected_ep);
                    } else {
                        holder.selectImg.setImageResource(R.mipmap.contact_normal);
                    }
                } else {
                    holder.selectImg.setVisibility(View.GONE);
                }

                if (isInvite) {
                    holder.inviteBtn.setVisibility(View.VISIBLE);
                    // A new listener on each bind captures this row's contact, so the invite
                    // callback gets the contact rather than a position.
                    holder.inviteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (contactInviteBtnClickListener != null)
                            {
                                contactInviteBtnClickListener.onInviteBtnClick(contactBean);
                            }

                        }
                    });
                } else {
                    holder.inviteBtn.setVisibility(View.GONE);
                }
            }

        }
        else
        {
            // Shows the owner's nickname, the my-number label followed by the friendly number, and
            // the local flag image.
            if (ownerNumber != null)
            {
                holder.nickName.setText(ownerNumber.getNickName());
                holder.numberDes.setText(DalvoMex.getApplicationContext().getString(R.string.my_number) + ownerNumber.friendlyNumberName());
                holder.flag.setImageResource(ownerNumber.localFlag());
            }
        }
    }

    @Override
    public long getHeaderId(int position) {

        if (getItemViewType(position) == TYPE_OWNERNUMBER)
        {
            // A negative id gives the owner row no sticky header.
            return -1;
        }
        // The char head id widens to a long, so rows with the same letter share one header, and
        // all groups share '0'.
        return mData.get(position).getHeadId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_head, parent, false);
        return new RecyclerView.ViewHolder(view){};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_OWNERNUMBER)
        {
            return;
        }

        final TextView textView = (TextView) holder.itemView;

        final ContactInsideApp headBean = mData.get(position);

        // Group rows, marked by head id '0', show their "Group(n)" text; other rows show their
        // head letter upper-cased.
        if (headBean.getHeadId() == '0')
        {
            textView.setText(headBean.getHeadStr());
        }
        else
        {
            textView.setText(String.valueOf(headBean.getHeadId()).toUpperCase());
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView phone;
        TextView name_head;
        TextView tag;
        ImageView selectImg;
        Button inviteBtn;

        TextView nickName;
        TextView numberDes;
        ImageView flag;

        /**
         * Looks up only the views of its own type; the rest stay null.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == TYPE_NORMAL) {
                name = (TextView) itemView.findViewById(R.id.contact_name);
                phone = (TextView) itemView.findViewById(R.id.phonenum);
                name_head = itemView.findViewById(R.id.name_head);
                tag = itemView.findViewById(R.id.contact_tag);
                selectImg = itemView.findViewById(R.id.contact_selected_img);
                inviteBtn = itemView.findViewById(R.id.inviteBtn);
            } else {
                nickName = itemView.findViewById(R.id.contact_nickname);
                numberDes = itemView.findViewById(R.id.contact_head_des);
                flag = itemView.findViewById(R.id.contact_flag);
            }
        }
    }

    @Override
    public String getIndexForItemAtPosition(int position) {
        // Groups return "#", set in updateData; contacts return their own first index.
        return mData.get(position).getFirstIndex();
    }

    public ContactInsideApp getItem(int position)
    {
        return mData.get(position);
    }
}
