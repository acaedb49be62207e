/*
 * Shows the device phonebook contacts, the account's in-app contacts and the saved contact groups
 * in one RecyclerView with sticky headers and a side index bar. Loading is a chain of three async
 * database calls: groups first, then the in-app contacts of the current account, then the
 * masked-number model. The result goes to an UpdateContactsCallback, which either builds the
 * adapter on the first load or refreshes it when a notification arrives. The public flags
 * isAddGroup, isShowGroup and isInvite are read while data loads and while the menu is built, so
 * the mode must be set before then. The list is only built once both contacts permissions are
 * granted.
 */
package com.renravio.call;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.Adapter.ContactAdapter;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.Models.ContactsGroupingModel;
import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.ContactLoader;
import com.renravio.call.NumberService.GenericMessager;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.Tools.DividerDecoration;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.renravio.call.Tools.ZSideBar;
import com.dalvomex.exception.MLException;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ContactFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * 读取权限申请码
     */
    private static final int REQUEST_CONTACTS = 1;
    /**
     * Passed to requestPermissions with REQUEST_CONTACTS; onRequestPermissionsResult looks only at
     * the first grant result.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.READ_CONTACTS};
    private PhoneNumberInfo ownerNumber;
    /**
     * 联系人是否在添加群里
     */
    public boolean isAddGroup;
    /**
     * In add-group mode, groups stay in the list only when this is also true; outside add-group
     * mode it has no effect.
     */
    public boolean isShowGroup;
    /**
     * Invite mode empties the group list, drops the own-number model, hides the options menu and
     * long-press deletion, and is passed on to the adapter.
     */
    public boolean isInvite;

    /**
     * Items picked in add-group mode; filterContactData rebuilds it on every load, so it holds the
     * objects of the latest list.
     */
    public ArrayList<ContactInsideApp> selectedContacts = new ArrayList<>();

    private RecyclerView.LayoutManager layoutManager;
    private ContactAdapter mAdapter;
    private RecyclerView recyclerView;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public static ContactFragment newInstance(String param1, String param2) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registered for three notifications in onCreate and unregistered in onDetach.
     */
    private ContactBroadcastReceiver broadcastReceiver;
    private ZSideBar zSideBar;

    public ContactFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true);
        initObservers();
    }

    private void initObservers() {
        broadcastReceiver = new ContactBroadcastReceiver();
        // Every one of these notifications triggers a full reload through
        // broadcastRecevierResponse, whatever the intent carries.
        NotificationCenter.addObserver(getContext(), NotificationType.kContact_GroupEdited, broadcastReceiver);
        // 新增app内联系人
        NotificationCenter.addObserver(getContext(), NotificationType.kHaveAddedNewContactNotification, broadcastReceiver);
        NotificationCenter.addObserver(getContext(), NotificationType.kDidUpdatedUserInfoNotification, broadcastReceiver);
    }

    /**
     * Runs the same load chain as the first build, but only refreshes an existing adapter; if none
     * was built yet (for example, the permission is still missing), the result is dropped.
     */
    private void broadcastRecevierResponse() {
        updateContacts(new UpdateContactsCallback() {
            @Override
            public void updateContactsCallback(ArrayList<ContactInsideApp> allContacts, ArrayList<ContactsGroupingModel> finalGroupingModels, PhoneNumberInfo ownNumber) {
                if (mAdapter != null) {
                    mAdapter.updateData(allContacts, finalGroupingModels, ownNumber);
                }
            }
        });
    }

    /**
     * @param updateContactsCallback 更新完毕后的回调
     */
    private void updateContacts(UpdateContactsCallback updateContactsCallback) {
        // Step one of the chain; each later step runs inside the previous step's callback, so the
        // steps always run in this order.
        AppDatabase.sharedDatabase().allContactGroups(new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List list) {
                // Unchecked cast; the groups callback is expected to deliver an ArrayList of
                // ContactsGroupingModel.
                ArrayList<ContactsGroupingModel> groupings = (ArrayList<ContactsGroupingModel>) list;
                final ArrayList<ContactsGroupingModel> finalGroupingModels;
                // For example, isAddGroup=true with isShowGroup=false gives no groups,
                // isInvite=true gives no groups in any case, and plain browsing keeps every group.
                if ((isAddGroup && !isShowGroup) || isInvite) {
                    finalGroupingModels = new ArrayList<>();
                } else {
                    finalGroupingModels = groupings;
                }

                // Phonebook contacts are read directly inside the callback, with no further
                // callback.
                final ArrayList<ContactInsideApp> allContacts = ContactLoader.sharedLoader().contactsIPhone(getActivity());

                //获取APP内部好友
                AppDatabase.sharedDatabase().contactsInAppOfAccount(PhoneNumbersUtil.currentNumber(), PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackList() {
                    @Override
                    public void onResponse(List list) {

                        // A new list, so adding in-app contacts does not change the list returned
                        // by contactsIPhone.
                        ArrayList<ContactInsideApp> finalContacts = new ArrayList<>();
                        finalContacts.addAll(allContacts);
                        // When in-app contacts exist, they are cached on the loader, appended, and
                        // the merged list is re-sorted by name; with none, the phonebook order is
                        // kept.
                        if (list != null && list.size() > 0) {
                            ContactLoader.sharedLoader().setContactsInApp((ArrayList<ContactInsideApp>) list);
                            finalContacts.addAll((ArrayList<ContactInsideApp>) list);
                            finalContacts = ContactLoader.sharedLoader().allContactsNameSorted(finalContacts);
                        }

                        // Runs before the callback so that isSelected flags and selectedContacts
                        // already match the new objects when the adapter receives them.
                        filterContactData(finalContacts, finalGroupingModels);
                        final ArrayList<ContactInsideApp> sortedContacts = finalContacts;
                        AppDatabase.sharedDatabase().maskedNumberModelWithNumber(PhoneNumbersUtil.currentNumber(), new AppDatabase.DBCallbackObject() {
                            @Override
                            public void onResponse(Object object) {
                                // Add-group and invite modes pass null, so those lists get no
                                // own-number entry.
                                if (isAddGroup || isInvite) {
                                    object = null;
                                }
                                updateContactsCallback.updateContactsCallback(sortedContacts,finalGroupingModels, (PhoneNumberInfo) object);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews may start the contact load right away if the permissions are already granted.
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add-contact and add-group menu is only offered in normal browsing mode.
        if (!isAddGroup && !isInvite) {
            inflater.inflate(R.menu.contact_more, menu);
            super.onCreateOptionsMenu(menu, inflater);
        } else {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.contact_addcontact:
                startActivity(new Intent(getContext(), AddContactActivity.class));
                return true;
            case R.id.contact_addgroup:
                startActivity(new Intent(getContext(), AddGroupActivity.class));
                return true;
            default:
                // Any item other than the two add actions is left to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The layout manager is set before showContacts, because the adapter is only attached later,
     * inside the load callback.
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        zSideBar = (ZSideBar) view.findViewById(R.id.contact_zsidebar);
        recyclerView.setLayoutManager(layoutManager);
        showContacts();
    }


    /**
     * 删除联系人
     */
    private void deleteContact(final ContactInsideApp contactInsideApp, final int position) {
        // Asks for confirmation first. Groups are deleted locally by name. A contact with a server
        // objectId is deleted on the cloud first and removed locally only on success. A contact
        // without one is removed locally only. The position is the one captured at long-press
        // time.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.DELETE);
        builder.setMessage(R.string.do_you_want_to_delete_the_contact);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checked first because a group is also a ContactInsideApp and would otherwise
                // take the contact path.
                if (contactInsideApp instanceof ContactsGroupingModel) {
                    AppDatabase.sharedDatabase().deleteContactGroupNaming(((ContactsGroupingModel) contactInsideApp).getGroupName(),null);
                    mAdapter.removeContact(position);
                } else {
                    final String objectId = contactInsideApp.getObjectId();
                    // A null or empty objectId means the contact has no server copy, so only the
                    // local row is deleted.
                    if (objectId != null && objectId.length() > 0) {
                        CloudNumberService.deleteContact(objectId, new CloudNumberService.APICallbackMap() {
                            @Override
                            public void onResponse(boolean succeeded, Map map, MLException error) {
                                if (succeeded){
                                    AppDatabase.sharedDatabase().deleteAppContact(contactInsideApp,PhoneNumbersUtil.currentNumber(),null);
                                    mAdapter.removeContact(position);
                                } else {
                                    // On failure the database and the adapter are left unchanged.
                                    Toast.makeText(getContext(),R.string.delete_failed,Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        AppDatabase.sharedDatabase().deleteAppContact(contactInsideApp,PhoneNumbersUtil.currentNumber(),null);
                        mAdapter.removeContact(position);
                    }
                }
            }
        });
        builder.show();
    }

    private void initRecyclerView() {

        // Builds the adapter, its decorations and its listeners from one load result; called from
        // showContacts and after the permission is granted.
        updateContacts(new UpdateContactsCallback() {
            @Override
            public void updateContactsCallback(ArrayList<ContactInsideApp> allContacts, ArrayList<ContactsGroupingModel> finalGroupingModels, PhoneNumberInfo ownNumber) {
                // The adapter gets the list, the groups and the own number from the same load,
                // plus the add-group flag.
                mAdapter = new ContactAdapter(allContacts, isAddGroup, finalGroupingModels, ownNumber);
                mAdapter.isInvite = isInvite;
                recyclerView.setAdapter(mAdapter);

                //黏性头部
                StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
                recyclerView.addItemDecoration(headersDecor);
                recyclerView.addItemDecoration(new DividerDecoration(getContext()));
                // Clearing the animator stops change animations when notifyItemChanged redraws a
                // row after a selection toggle.
                recyclerView.setItemAnimator(null);
                // Connects the index bar to this RecyclerView; it needs the adapter that was just
                // set.
                zSideBar.setupWithRecycler(recyclerView);

                mAdapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // In add-group mode a tap toggles selection instead of opening a screen.
                        if (isAddGroup) {
                            selectedGroupItem(position);
                        } else {
                            final ContactInsideApp contact = mAdapter.getItem(position);
                            // Groups open CreatGroupActivity with the model under "groupModel";
                            // other contacts open ContactDetailActivity under "obj".
                            if (contact instanceof ContactsGroupingModel) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), CreatGroupActivity.class);
                                intent.putExtra("groupModel", contact);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), ContactDetailActivity.class);
                                intent.putExtra("obj", mAdapter.getItem(position));
                                startActivity(intent);
                            }
                        }
                    }
                });

                mAdapter.setmOnLongClickListener(new ContactAdapter.ContactItemLongClickListener() {
                    @Override
                    public void onLongClickItem(View view, int position) {
                        ContactInsideApp contactInsideApp = mAdapter.getItem(position);
                        // In-app contacts can be deleted only in normal browsing mode, while
                        // groups reach deleteContact in every mode.
                        if (contactInsideApp.getContactType() == ContactInsideApp.PTSContactTypeInApp && !isAddGroup && !isInvite) {
                            deleteContact(contactInsideApp,position);
                        }
                        if (contactInsideApp instanceof ContactsGroupingModel) {
                            deleteContact(contactInsideApp,position);
                        }
                    }
                });

                mAdapter.setContactInviteBtnClickListener(new ContactAdapter.ContactInviteBtnClickListener() {
                    @Override
                    public void onInviteBtnClick(ContactInsideApp contactInsideApp) {
                        // The invite button sends the invitation text right away, with no
                        // confirmation.
                        inviteContact(contactInsideApp);
                    }
                });
            }
        });
    }

    /**
     * Needs at least one number stored for the current email and at least one message left on the
     * current number. It then builds one outgoing message, e.g. "Ann, <currentNumber> <invite
     * text>", marks it as sent and read, a text ready for sending, and gives it a random UUID as
     * its server id. It saves the message and then hands the same list to GenericMessager.
     */
    private void inviteContact(final ContactInsideApp contactInsideApp) {
        AppDatabase.sharedDatabase().userNumbersWithEmail(PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List list) {
                if (list != null && list.size() > 0) {
                    final String localNumber = PhoneNumbersUtil.currentNumber();
                    AppDatabase.sharedDatabase().leftMessagesOfMaskedNumber(localNumber, new AppDatabase.DBCallbackObject() {
                        @Override
                        public void onResponse(Object object) {
                            // The callback object carries the count of messages left for the local
                            // number.
                            int leftMessages = (int)object;
                            if (leftMessages < 1) {
                                SVProgressHUD.sharedView(getContext())
                                        .showErrorWithStatus(getString(R.string.sms_package_not_enougn));
                                return;
                            }
                            // 发要短信
                            String message = contactInsideApp.getFullname() + ", " + PhoneNumbersUtil.currentNumber() + " " +
                                    getString(R.string.is_my_new_cellphone_number_got);
                            MessagingInfo messaging = new MessagingInfo();
                            messaging.setLocalMaskNumber(localNumber);
                            messaging.setTime(new Date());
                            messaging.setWasSuccessed(true);
                            messaging.setBeInComming(false);
                            messaging.setWasRead(true);
                            messaging.setMessageType(MessagingInfo.MessageTypeText);
                            messaging.setSmsContent(message);
                            messaging.setMessageObjectIdOfServer(UUID.randomUUID().toString());
                            messaging.setCalleeNumber(contactInsideApp.formatedNumber());
                            messaging.setState(MessagingInfo.MPNMessageStateReadyForSend);
                            final List<MessagingInfo> messagings = new ArrayList<MessagingInfo>();
                            messagings.add(messaging);
                            AppDatabase.sharedDatabase().saveMessaging(messagings,true,new AppDatabase.DBCallbackMap() {
                                @Override
                                public void onResponse(boolean succeeded, Map map) {
                                    // The message is handed on whatever value succeeded has.
                                    GenericMessager.sharedManager().nowSendingMessage(messagings);

                                }
                            });
                        }
                    });

                } else {
                    // Reached when the current email has no numbers, so there is nothing to send
                    // from.
                    SVProgressHUD.sharedView(getContext())
                            .showErrorWithStatus(getString(R.string.no2callnumberyet));
                }
            }
        });
    }

    /**
     * selectedGroupItem calls this with no null check, so it must be set before any tap in
     * add-group mode.
     */
    public ContactFragment.ContactAddGroupSelecteChanged contactAddGroupSelecteChanged;

    /**
     * Clears isSelected on every loaded contact, then marks each loaded contact whose phone number
     * and full name both match a previous selection. A previous group selection matches a group
     * with the same name and the same contact count. The matches replace selectedContacts and
     * unmatched entries are dropped. For example, a selected group "Work" with 3 members that now
     * has 4 is dropped.
     */
    private void filterContactData(ArrayList<ContactInsideApp> finalContacts, ArrayList<ContactsGroupingModel> finalGroupingModels) {
        //去除已有的不在通讯录中的数据
        if (selectedContacts != null) {
            for (ContactInsideApp contact : PhoneNumbersUtil.nullToEmpty(finalContacts)) {
                contact.isSelected = false;
            }
            ArrayList<ContactInsideApp> newSelectItems = new ArrayList<>(selectedContacts.size());
            for (ContactInsideApp old : PhoneNumbersUtil.nullToEmpty(selectedContacts)) {
                for (ContactInsideApp contact : PhoneNumbersUtil.nullToEmpty(finalContacts)) {
                    if (old.getContactPhonenumber().equals(contact.getContactPhonenumber()) &&
                            old.getContactFullName().equals(contact.getContactFullName())) {
                        contact.isSelected = true;
                        // If two loaded contacts share the same number and name, both are marked
                        // and both are added.
                        newSelectItems.add(contact);
                    }
                }
                if (old instanceof ContactsGroupingModel) {
                    for (ContactsGroupingModel contact : PhoneNumbersUtil.nullToEmpty(finalGroupingModels)) {
                        if (((ContactsGroupingModel) old).getGroupName().equals(contact.getGroupName()) &&
                                ((ContactsGroupingModel) old).contactCount() == contact.contactCount()) {
                            contact.isSelected = true;
                            newSelectItems.add(contact);
                        }
                    }
                }
            }
            selectedContacts = newSelectItems;
        }
    }

    public void setContactAddGroupSelecteChanged(ContactFragment.ContactAddGroupSelecteChanged contactAddGroupSelecteChanged) {
        this.contactAddGroupSelecteChanged = contactAddGroupSelecteChanged;
    }

    /**
     * Flips the tapped item's flag and adds or removes it from selectedContacts to match. It then
     * redraws that row and notifies the selection listener.
     */
    private void selectedGroupItem(int position) {

        ContactInsideApp phone = mAdapter.getItem(position);
        phone.isSelected = !phone.isSelected;

        if (phone.isSelected) {
            selectedContacts.add(phone);
        } else {
            if (selectedContacts.contains(phone)) {
                selectedContacts.remove(phone);
            }
        }
        mAdapter.notifyItemChanged(position);
        contactAddGroupSelecteChanged.contactAddGroupChanged();
    }

    public interface ContactAddGroupSelecteChanged {
        /**
         * 联系人添加群选择状态
         */
        void contactAddGroupChanged();
    }

    /**
     * Both READ_CONTACTS and WRITE_CONTACTS must already be granted to build the list here;
     * otherwise a request is made and the list is built from the permission result.
     */
    public void showContacts() {
        // 检查是否有READ_CONTACTS和WRITE_CONTACTS权限
        int permission_read = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);
        int permission_write = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS);
        if (permission_read == PackageManager.PERMISSION_GRANTED && permission_write == PackageManager.PERMISSION_GRANTED) {
            initRecyclerView();
            return;
        }
        requestContactsPermissions();
    }


    /**
     * 通讯录读写权限
     */
    private void requestContactsPermissions() {
        // The answer arrives in onRequestPermissionsResult under REQUEST_CONTACTS.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS) ||
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_CONTACTS)) {

            requestPermissions(PERMISSIONS_CONTACT, REQUEST_CONTACTS);
        } else {
            // 还没有获取权限，直接请求
            requestPermissions(PERMISSIONS_CONTACT, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACTS) {
            // Only the first result is checked; after a denial no adapter is built, so later
            // notification reloads do nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initRecyclerView();
            }
        }
    }

    /**
     * 使得菜单显示icon
     *
     * @param menu
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // Exact class match, so a subclass of MenuBuilder is skipped. The hidden
            // setOptionalIconsVisible method is called by reflection; any exception is ignored and
            // the icons just stay hidden.
            if (menu.getClass() == MenuBuilder.class) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {

                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    public void onButtonPressed(Uri uri) {
        // After onDetach the listener is null, so the call does nothing.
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
        // Matches the registration in onCreate; after this, notifications no longer trigger
        // reloads.
        NotificationCenter.removeObserver(getContext(), broadcastReceiver);
    }

//    私有类，广播接收器（群删除、编辑后、app联系中增加新的联系人）
    private class ContactBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every notification causes a full reload of groups, contacts and the own number.
            broadcastRecevierResponse();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * ownNumber is null in add-group and invite modes, and whenever the masked-number lookup
     * returns nothing.
     */
    public interface UpdateContactsCallback {
        void updateContactsCallback(ArrayList<ContactInsideApp> allContacts, ArrayList<ContactsGroupingModel> finalGroupingModels, PhoneNumberInfo ownNumber);
    }
}
