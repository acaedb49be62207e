/*
 * Shows a list of contacts, one title per row, and reports taps to a ChatSearchClickItem as
 * positions. updateContactsData replaces the whole list and refreshes it; each row's tag holds its
 * position, which getItem maps back to a contact.
 */
package com.renravio.call.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.R;

import java.util.ArrayList;

public class ChatSearchAdapter extends RecyclerView.Adapter<ChatSearchAdapter.ChatSearchViewHolder> implements View.OnClickListener{

    private ArrayList<ContactInsideApp> contacts;

    /**
     * Keeps a reference to the given list, so later changes to it show only after another refresh.
     */
    public void updateContactsData(ArrayList<ContactInsideApp> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    public ContactInsideApp getItem(int position) {
        return contacts.get(position);
    }

    public interface ChatSearchClickItem
    {
        void chatSearchClickItemAction(int position);
    }

    private ChatSearchClickItem chatSearchClickItem;

    public void setChatSearchClickItem(ChatSearchClickItem chatSearchClickItem)
    {
        this.chatSearchClickItem = chatSearchClickItem;
    }

    @NonNull
    @Override
    public ChatSearchAdapter.ChatSearchViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_search_item,viewGroup,false);

        ChatSearchViewHolder holder = new ChatSearchViewHolder(v);

        v.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChatSearchAdapter.ChatSearchViewHolder holder, int i) {

        ContactInsideApp cont = contacts.get(i);

        holder.itemView.setTag(i);

        // Falls back to the friendly number when the name is null or shorter than two characters;
        // e.g. a one-letter name "A" shows the number.
        if (cont.getContactFullName() != null && cont.getContactFullName().length() > 1)
        {
            holder.title.setText(cont.getContactFullName());
        }
        else
        {
            holder.title.setText(cont.contactFriendlyNumber());
        }

    }

    @Override
    public int getItemCount() {
        // contacts starts null, so updateContactsData must run before the list is laid out.
        return contacts.size();
    }

    public class ChatSearchViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;

        public ChatSearchViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.chat_search_title);

        }
    }

    @Override
    public void onClick(View v) {

        if (chatSearchClickItem != null)
        {
            // The tag is the row's position as of its last bind.
            chatSearchClickItem.chatSearchClickItemAction((int)v.getTag());
        }

    }

}
