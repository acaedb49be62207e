/*
 * Lets the user create a contact group or edit an existing one, depending on which intent extra
 * starts the screen. A non-null groupModel extra switches to edit mode, and its own contact list
 * replaces any passed contacts. The member list is shared by the adapter, the member count label
 * and both save paths. Tapping the bottom area opens AddGroupActivity to change the members, and
 * the result replaces the list. Each save path checks the name and the members, asks the database
 * whether the name is taken, writes the group, posts kContact_GroupEdited and finishes.
 */
package com.renravio.call;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renravio.call.Adapter.CreateGroupAdapter;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.Models.ContactsGroupingModel;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;

import java.util.ArrayList;
import java.util.Map;

public class CreatGroupActivity extends BaseBackActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private CreateGroupAdapter createGroupAdapter;
    /**
     * The current member selection. It is replaced as a whole when the picker returns, and it is
     * serialized when the group is saved.
     */
    private ArrayList<ContactInsideApp> contactInsideApps;
    private ViewGroup bottomViewGroup;
    private Button createBtn;
    private TextView memebrs_num;
    private EditText groupName;
    /**
     * Non-null means edit mode. It chooses the title, the button text, and whether onClick creates
     * or updates.
     */
    private ContactsGroupingModel groupingModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_group);
        setTitle(R.string.create_group);
        // In create mode the members come from the caller. In edit mode this value is overwritten
        // just below.
        contactInsideApps = (ArrayList<ContactInsideApp>) getIntent().getSerializableExtra("contacts");
        groupingModel = (ContactsGroupingModel) getIntent().getSerializableExtra("groupModel");
        if (groupingModel != null) {
            contactInsideApps = groupingModel.allContactModels();
            setTitle(R.string.edit_group);
        }
        initView();

    }

    private void initView() {
        bottomViewGroup = findViewById(R.id.bottom_back);
        createBtn = findViewById(R.id.createbtn);
        memebrs_num = findViewById(R.id.memebrs_num);
        // For example, three contacts produce "3" followed by the members string. This assumes the
        // list is non-null, so the activity must always be started with one of the two extras.
        memebrs_num.setText(String.valueOf(contactInsideApps.size()) + getString(R.string.members));
        groupName = findViewById(R.id.create_group_name);
        recyclerView = findViewById(R.id.group_recyclerview);
        // The members are shown as a single horizontal strip.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        createGroupAdapter = new CreateGroupAdapter(contactInsideApps);
        recyclerView.setAdapter(createGroupAdapter);
        bottomViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CreatGroupActivity", "click group");
                Intent intent = new Intent();
                intent.setClass(CreatGroupActivity.this, AddGroupActivity.class);
                // The current selection is sent so the picker can start from it. Request code 1001
                // is matched in onActivityResult.
                intent.putExtra("selectedContacts", contactInsideApps);
                startActivityForResult(intent, 1001);
            }
        });
        createBtn.setOnClickListener(this);
        if (groupingModel != null) {
            groupName.setText(groupingModel.getGroupName());
            createBtn.setText(R.string.save);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the picker that carries data replaces the selection. The same list is
        // then passed to the adapter and the label is recounted, so the strip, the count and the
        // saved contacts stay in agreement.
        if (requestCode == 1001 && data != null) {
            contactInsideApps = (ArrayList<ContactInsideApp>) data.getSerializableExtra("contacts");
            createGroupAdapter.setContactInsideApps(contactInsideApps);
            memebrs_num.setText(String.valueOf(contactInsideApps.size()) + getResources().getString(R.string.members));
        }
    }

    @Override
    public void onClick(View v) {
        // A group model from the intent means this button saves an edit. Otherwise it creates a
        // new group.
        if (groupingModel == null) {
            createNewGroup();
        }
        else {
            saveEditedGroupInfo();
        }
    }

    private void saveEditedGroupInfo()
    {
        final String newGroupName = groupName.getText().toString();
        if (newGroupName == null || newGroupName.length() <= 0) {
            Toast.makeText(this, R.string.no_group_name, Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty group is refused before any database work.
        if (contactInsideApps == null || contactInsideApps.size() <= 0) {
            Toast.makeText(this, R.string.no_contact, Toast.LENGTH_SHORT).show();
            return;
        }

        // The name is only checked when it has changed, because an unchanged name would always
        // find its own record. For example, renaming "Work" to "Team" looks up "Team", while
        // keeping "Work" saves directly.
        if (!groupingModel.getGroupName().equals(newGroupName))
        {
            //check group name already existing
            AppDatabase.sharedDatabase().contactGroupExisting(newGroupName, new AppDatabase.DBCallbackMap() {
                @Override
                public void onResponse(boolean success, Map info) {
                    // Here success means a group with that name already exists, so the save is
                    // abandoned.
                    if (success) {
                        Toast.makeText(CreatGroupActivity.this, R.string.group_name_exist, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        updateGroupModel(newGroupName);
                    }
                }
            });
        }
        else {
            updateGroupModel(newGroupName);
        }

    }

    private void updateGroupModel(String newGroupName)
    {
        //save group info
        String contacts = ContactsGroupingModel.contactsString(contactInsideApps);

        // A replacement model is built rather than editing the old one. It carries over createAt
        // and the object ID so the stored record keeps its identity.
        ContactsGroupingModel gModel = new ContactsGroupingModel();
        gModel.setGroupName(newGroupName);
        gModel.setCreateAt(groupingModel.getCreateAt());
        gModel.setGroupObjID(groupingModel.getGroupObjID());
        gModel.setContacts(contacts);

        // The record is located by its old name, which may differ from the new name in gModel.
        AppDatabase.sharedDatabase().updateContactGroupNaming(groupingModel.getGroupName(), gModel, new AppDatabase.DBCallbackMap() {
            @Override
            public void onResponse(boolean success, Map info) {
                Toast.makeText(CreatGroupActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                // Other screens listening for group edits are told to reload before this one
                // closes.
                NotificationCenter.postNotification(CreatGroupActivity.this, NotificationType.kContact_GroupEdited, null);
                finish();
            }
        });
    }

    private void createNewGroup()
    {
        final String newGroupName = groupName.getText().toString();
        if (newGroupName == null || newGroupName.length() <= 0) {
            Toast.makeText(this, R.string.no_group_name, Toast.LENGTH_SHORT).show();
            return;
        }

        if (contactInsideApps == null || contactInsideApps.size() <= 0) {
            Toast.makeText(this, R.string.no_contact, Toast.LENGTH_SHORT).show();
            return;
        }

        //check group name already existing
        AppDatabase.sharedDatabase().contactGroupExisting(newGroupName, new AppDatabase.DBCallbackMap() {
            @Override
            public void onResponse(boolean success, Map info) {
                if (success) {
                    Toast.makeText(CreatGroupActivity.this, R.string.group_name_exist, Toast.LENGTH_SHORT).show();
                    return;
                }

                //save group info
                String contacts = ContactsGroupingModel.contactsString(contactInsideApps);
                AppDatabase.sharedDatabase().saveContactGroupNaming(newGroupName, contacts, new AppDatabase.DBCallbackMap() {
                    @Override
                    public void onResponse(boolean success, Map info) {
                        if (success) {
                            Toast.makeText(CreatGroupActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                            NotificationCenter.postNotification(CreatGroupActivity.this, NotificationType.kContact_GroupEdited, null);
                            // Result 1002 lets the calling screen tell that a new group was
                            // created.
                            setResult(1002);
                            finish();
                        }
                        else {
                            Toast.makeText(CreatGroupActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

}
