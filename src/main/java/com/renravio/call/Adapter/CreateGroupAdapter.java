/*
 * Lists contacts in the creatgroup_item layout, one text line per contact showing that contact's
 * display info.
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

public class CreateGroupAdapter extends RecyclerView.Adapter<CreateGroupAdapter.CreateGroupViewHolder>{

    /**
     * Held by reference and public, so callers can read it, but changes made outside
     * setContactInsideApps are not announced to the view.
     */
    public ArrayList<ContactInsideApp> contactInsideApps;

    public void setContactInsideApps(ArrayList<ContactInsideApp> contactInsideApps) {
        this.contactInsideApps = contactInsideApps;
        notifyDataSetChanged();
    }

    public CreateGroupAdapter(ArrayList<ContactInsideApp> contactInsideApps) {
        // Goes through the setter; the list must be non-null because getItemCount reads its size.
        setContactInsideApps(contactInsideApps);
    }

    @NonNull
    @Override
    public CreateGroupAdapter.CreateGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.creatgroup_item, parent, false);
        return new CreateGroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CreateGroupViewHolder holder, int position) {
        // The position maps straight to a list index, with no header or offset.
        ContactInsideApp contactInsideApp = contactInsideApps.get(position);
        holder.textView.setText(contactInsideApp.getContactShowInfo());
    }

    @Override
    public int getItemCount() {
        return contactInsideApps.size();
    }

    public static class CreateGroupViewHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public CreateGroupViewHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.group_name_head);
        }
    }
}
