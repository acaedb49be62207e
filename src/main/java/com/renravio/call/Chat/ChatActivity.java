/*
 * Shows a message thread for the chosen recipients and sends text, picture and video messages to
 * them. With a "contact" extra the screen opens on that contact. Otherwise a header field lets the
 * user build selectedContacts by typing to search or by picking in AddGroupActivity. Text and
 * picture sends first check through AppDatabase that the account owns a number and has enough
 * quota, then save MessagingInfo records, show the first one and pass them all to GenericMessager.
 * NotificationCenter broadcasts update the progress and state of shown messages or reload the
 * thread, and allMessages maps displayed items back to their records for click handling.
 */
package com.renravio.call.Chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.arialyy.aria.core.Aria;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.Adapter.ChatSearchAdapter;
import com.renravio.call.AddGroupActivity;
import com.renravio.call.BaseBackActivity;
import com.renravio.call.BuyCoinsActivity;
import com.renravio.call.MessagePhotoActivity;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.Models.ContactsGroupingModel;
import com.renravio.call.Models.MessagingInfo;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.ContactLoader;
import com.renravio.call.NumberService.GenericMessager;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.R;
import com.renravio.call.Tools.AudioPlayer;
import com.renravio.call.Tools.ImageTool;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.renravio.call.VideoPlayActivity;
import com.renravio.call.Views.NotSelectEditText;
import com.flurry.android.FlurryAgent;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLCloudManager;
import com.dalvomex.exception.MLException;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as the listener for the chat input, the message list, the contact search list and Picasso,
 * so the callbacks below all share the fields of this one instance.
 */
public class ChatActivity extends BaseBackActivity
        implements MessageInput.InputListener,
        MessageInput.AttachmentsListener,
        MessageInput.TypingListener,
        MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnLoadMoreListener,
        Picasso.Listener,
        ChatSearchAdapter.ChatSearchClickItem,
        MessagesListAdapter.OnMessageViewClickListener,
        MessagesListAdapter.OnMessageClickListener
{

    /**
     * Request code for the Matisse picker; onActivityResult tells it apart from 1001, the code
     * used for AddGroupActivity.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;

    // attachment.
    private Uri selectedImg = null;

    /**
     * The adapter treats messages whose author id equals this value as outgoing;
     * messageInfoToMessage gives outgoing records "0" and incoming ones "1".
     */
    protected final String senderId = "0";
    protected MessagesListAdapter<Message> messagesAdapter;
    private MessagesList messagesList;
    private ChatBroadcastReceiver broadcastReceiver;

    /**
     * Handed to the adapter as it stands in initAdapter; nothing in this class assigns it.
     */
    protected ImageLoader imageLoader;

    private Date lastLoadedDate;

    private ViewGroup chatHead;
    private RecyclerView searchRecyclerView;
    private Button editBtn;
    private NotSelectEditText editPhone;

    private ChatSearchAdapter chatSearchAdapter;

    /**
     * False right after updateTextView rewrites the field, and set back to true by the
     * afterTextChanged call that follows. This lets the watcher tell a user deletion from the
     * activity's own setText.
     */
    private boolean isEdit;
    /**
     * Text length captured in beforeTextChanged, so afterTextChanged can tell whether the edit
     * shortened the field.
     */
    private int textLength;

    /**
     * Recipients of the next send, in the order they were picked. An entry may be a
     * ContactsGroupingModel, which loadAllContacts expands into its members. An AddGroupActivity
     * result replaces the whole list.
     */
    private ArrayList<ContactInsideApp> selectedContacts;

    /**
     * MessagingInfo records behind the displayed items, looked up by server object id in
     * getMessageInfo. messageInfoToMessage appends to it each time it converts a record.
     */
    private ArrayList<MessagingInfo> allMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        setTitle(R.string.new_message);

        allMessages = new ArrayList<>();

        // Registers this activity with the Aria download engine so it can receive that engine's
        // download callbacks.
        Aria.download(this).register();

        // init selected contacts.
        selectedContacts = new ArrayList<>();

        // init chat search view.
        searchRecyclerView = (RecyclerView)findViewById(R.id.chat_search);
        searchRecyclerView.setVisibility(View.GONE);


        // A contact passed by the caller fixes the recipient. In that case the header is not set
        // up, so the recipient cannot be changed on this screen.
        ContactInsideApp contactInsideApp = (ContactInsideApp)getIntent().getSerializableExtra("contact");

        if (contactInsideApp != null) {
            setTitle(contactInsideApp.getContactNickname());
            selectedContacts.add(contactInsideApp);
        } else {
            // Without a preset contact the header is needed for entering recipients. The in-app
            // contact list is also reloaded into ContactLoader, so the header search runs against
            // current data.
            initChatHead();

            // reload group list data.
            AppDatabase.sharedDatabase().contactsInAppOfAccount(PhoneNumbersUtil.currentNumber(),
                    PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackList() {
                        @Override
                        public void onResponse(List list) {
                            ContactLoader.sharedLoader().setContactsInApp((ArrayList<ContactInsideApp>)list);
                        }
            });
        }

        this.messagesList = (MessagesList) findViewById(R.id.messagesList);
        // Must come after messagesList is found, because it sets the adapter on it. It must also
        // come after selectedContacts is filled, because the initial load it starts only runs with
        // exactly one recipient.
        this.initAdapter();

        MessageInput input = (MessageInput) findViewById(R.id.input);
        input.setInputListener(this);
        input.setTypingListener(this);
        input.setAttachmentsListener(this);

        initObserver();
    }

    /**
     * Routes three notification types to one receiver instance. onDestroy unregisters that same
     * instance, so the field must keep the object that was registered here.
     */
    private void initObserver() {
        broadcastReceiver = new ChatBroadcastReceiver();

        // add an observer to receive message statue update.
        NotificationCenter.addObserver(this, NotificationType.kMessageStateUpdating, broadcastReceiver);
        // update of state.
        NotificationCenter.addObserver(this, NotificationType.kMessageStateFinished, broadcastReceiver);
        // new message arrived
        NotificationCenter.addObserver(this, NotificationType.kHaveReceivedMessage2ReloadNotification,broadcastReceiver);
    }

    /**
     * State broadcasts carry the message object id in "id", plus "progress" and "state", which
     * default to 0 when absent. An id the adapter does not show is ignored. The new-message
     * broadcast instead reloads the whole thread.
     */
    private void broadcastReceiverHandle(Intent intent) {
        if (intent.getAction().equals(NotificationType.kMessageStateUpdating.name())
                || intent.getAction().equals(NotificationType.kMessageStateFinished.name())) {
            String obId = intent.getStringExtra("id");
            Message msg = messagesAdapter.getMessage(obId);
            int progress = intent.getIntExtra("progress",0);
            if (msg == null) {
                return;
            }
            msg.progress = progress;
            int state = intent.getIntExtra("state",0);
            msg.state = state;
            messagesAdapter.update(msg);
            Log.d("ChatActivity", "***********" + String.valueOf(msg.state));
        } else if (intent.getAction().equals(NotificationType.kHaveReceivedMessage2ReloadNotification.name())) {
            fetchUserMessageRecords(false);
        }
    }

    /**
     * Taps on the registered child views (video play, failed button, voice bubble, bubble) go to
     * onMessageViewClick. Taps on the message as a whole go to onMessageClick.
     */
    private void initAdapter() {

        this.messagesAdapter = new MessagesListAdapter<>(senderId, imageLoader);
        this.messagesAdapter.enableSelectionMode(this);
        this.messagesAdapter.setLoadMoreListener(this);
        this.messagesAdapter.registerViewClickListener(R.id.videoPlay, this);

        this.messagesAdapter.registerViewClickListener(R.id.faildbtn, this);
        this.messagesAdapter.registerViewClickListener(R.id.voice_bubble, this);

        this.messagesAdapter.registerViewClickListener(R.id.bubble, this);

        this.messagesAdapter.setOnMessageClickListener(this);

        this.messagesList.setAdapter(this.messagesAdapter);

        // at first, load all message data.
        this.fetchUserMessageRecords(false);
    }

    /**
     * Sets up the recipient header: an edit field whose text is the selected names followed by the
     * query being typed, a search list below it, and a button that opens AddGroupActivity.
     */
    private void initChatHead() {
        chatHead = (ViewGroup)findViewById(R.id.chat_head);
        editBtn = (Button)findViewById(R.id.chat_add);
        editPhone = (NotSelectEditText)findViewById(R.id.chat_edit);

        chatHead.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        searchRecyclerView.setLayoutManager(layoutManager);


        chatSearchAdapter = new ChatSearchAdapter();
        searchRecyclerView.setAdapter(chatSearchAdapter);
        chatSearchAdapter.setChatSearchClickItem(this);


        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        Drawable divider = getResources().getDrawable(R.drawable.divider_narrow);
        dividerItemDecoration.setDrawable(divider);
        searchRecyclerView.addItemDecoration(dividerItemDecoration);


        // The field text is always the prefix built by getPhoneString followed by whatever the
        // user typed after it.
        editPhone.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = editPhone.getText().toString();
                Log.d("ChatActivity", "Chat" + editPhone.getText().toString());
                // Stripping the prefix leaves only the typed query. For example, with "Ann"
                // selected the prefix is "Ann, ", and a field reading "Ann, 55" gives the query
                // "55".
                phone = phone.replace(getPhoneString(), "");


                if (phone != null && phone.length() > 0) {
                    ArrayList<ContactInsideApp> contacts = new ArrayList();

                    ArrayList<ContactInsideApp> retArray = ContactLoader.sharedLoader().contactsInPhoneContainsStr(phone, ChatActivity.this);
                    contacts.addAll(retArray);

                    searchRecyclerView.setVisibility(View.VISIBLE);

                    // With no matching contact and a query longer than five characters, a contact
                    // holding only that number is offered. For example, "5551234" (7 characters)
                    // gives one row that sends to that raw number.
                    if (contacts.size() == 0 && phone.length() > 5) {
                        ContactInsideApp dummyData = new ContactInsideApp();
                        dummyData.setContactPhonenumber(phone);
                        contacts.add(dummyData);
                    }

                    chatSearchAdapter.updateContactsData(contacts);

                } else {
                    chatSearchAdapter.updateContactsData(new ArrayList<ContactInsideApp>());
                    searchRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                phone = phone.replace(getPhoneString(), "");
                // The first branch drops the last recipient when the text shrank, nothing is left
                // after the prefix and isEdit is true. isEdit is false during updateTextView's own
                // rewrite, so that programmatic shrink does not remove a second contact.
                if (textLength > s.length() && phone.length() == 0 && isEdit == true) {
                    if (selectedContacts.size() > 0) {
                        selectedContacts.remove(selectedContacts.size()-1);
                        updateTextView();
                    }
                } else if (s.toString().length() < getPhoneString().length()) {
                    if (selectedContacts.size() > 0) {
                        selectedContacts.remove(selectedContacts.size()-1);
                        updateTextView();
                    }
                }

                // The first text change after updateTextView, which is the one its own setText
                // causes, re-arms user-deletion handling.
                if (isEdit == false) {
                    isEdit = true;
                }
            }
        });

        // Moves the cursor back to the end whenever the selection changes, so the user can only
        // type or delete at the tail and never inside the names prefix.
        editPhone.setEditTextSelectionChanged(new NotSelectEditText.EditTextSelectionChanged() {
            @Override
            public void selectionChanged(int selStart, int selEnd) {
                editPhone.setSelection(editPhone.getText().length());
            }
        });

        // Opens the group and contact picker with the current selection; the result comes back to
        // onActivityResult under request code 1001.
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ChatActivity.this, AddGroupActivity.class);
                intent.putExtra("selectedContacts", selectedContacts);
                intent.putExtra("isShowGroup", true);
                startActivityForResult(intent, 1001);
            }
        });
    }

    /**
     * Appends the tapped row, which may be the number-only row built in the watcher, then rewrites
     * the field and hides the search list. Repeats are not filtered here; loadAllContacts drops
     * repeated numbers at send time.
     */
    public void chatSearchClickItemAction(int position) {
        ContactInsideApp contactInsideApp = chatSearchAdapter.getItem(position);
        selectedContacts.add(contactInsideApp);

        updateTextView();

        chatSearchAdapter.updateContactsData(new ArrayList<ContactInsideApp>());
        searchRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Joins the recipients' labels, each followed by ", ". A full name shorter than 2 characters
     * is replaced by the friendly number. An empty selection gives "", which makes the whole field
     * text the query.
     */
    private String getPhoneString() {
        String final_name = "";
        Iterator<ContactInsideApp> iterator_contact = PhoneNumbersUtil.nullToEmpty(selectedContacts).iterator();
        while(iterator_contact.hasNext())
        {
            ContactInsideApp contactsInsideApp = iterator_contact.next();
            String name = contactsInsideApp.getContactFullName();
            if (name.length() < 2) name = contactsInsideApp.contactFriendlyNumber();
            final_name += name + ", ";
        }
        return final_name;
    }

    /**
     * Clears isEdit before setText, so the afterTextChanged call this triggers is not treated as a
     * user deletion. The whole prefix is coloured with the accent colour.
     */
    @SuppressLint("ResourceAsColor")
    private void updateTextView() {
        isEdit = false;

        String final_name = getPhoneString();

        SpannableString spText = new SpannableString(final_name);
        spText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, final_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editPhone.setText(spText);
        // The cursor moves to the end only when there is text. Focus is requested so the user can
        // keep typing after the prefix.
        if (spText.length() > 0) {
            editPhone.setSelection(spText.length());
            editPhone.requestFocus();
        }

    }


    /**
     * Loads the stored thread for the only selected recipient. With zero or several recipients it
     * returns and leaves the list as it is. The addToStart argument does not affect what this
     * method does.
     */
    private void fetchUserMessageRecords(boolean addToStart){
        if (selectedContacts.size() != 1) return;

        String currentNumber = PhoneNumbersUtil.currentNumber();
        // When the account has no current number, the query is made with the fixed number literal
        // instead of an empty one.
        if (currentNumber.length() == 0) {
            currentNumber = "+09999999999";
        }

        ContactInsideApp contact = selectedContacts.get(0);

        // For a group, the thread of its first member from getAllContacts is loaded.
        if (contact instanceof ContactsGroupingModel) {
            contact = ((ContactsGroupingModel)contact).getAllContacts().get(0);
        }



        // Reset before the async query; the callback refills this list through
        // messageInfoToMessage and addAll.
        allMessages = new ArrayList<MessagingInfo>();

        AppDatabase.sharedDatabase().messagingToContact(contact, currentNumber, true, new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List list) {
                ArrayList<MessagingInfo> arrayList = (ArrayList<MessagingInfo>)list;

                ArrayList<Message> allMessages = new ArrayList();
                Iterator<MessagingInfo> iterator = PhoneNumbersUtil.nullToEmpty(arrayList).iterator();
                while(iterator.hasNext())
                {
                    MessagingInfo messagingInfo = iterator.next();

                    // A record still marked as downloading when the thread loads is shown as
                    // succeeded.
                    if (messagingInfo.getState() == MessagingInfo.MPNMessageStateDownloading) {
                        messagingInfo.setState(MessagingInfo.MPNMessageStateSuccess);
                    }

                    // save read status.
                    messagingInfo.setWasRead(true);

                    // Every record is marked read in memory, but only records that are not of the
                    // public type are written back as read.
                    if (messagingInfo.getMessageType() != MessagingInfo.MessageTypePublic) AppDatabase.sharedDatabase().markMessagingStateAdRead(messagingInfo, null);

                    // convert to message.
                    Message message = messageInfoToMessage(messagingInfo);
                    allMessages.add(message);
                }


                ChatActivity.this.allMessages.addAll(arrayList);

                // Clearing first makes the reload replace the displayed items instead of adding to
                // them. This is also why the new-message broadcast can call this method safely
                // more than once.
                messagesAdapter.clear();
                messagesAdapter.addToEnd(allMessages, true);

                // Posted after records were marked read, so badge counts elsewhere get
                // recalculated.
                NotificationCenter.postNotification(ChatActivity.this, NotificationType.RecalucateBadge, null);

            }
        });
    }

    @Override
    public void onSelectionChanged(int count) {
    }


    @Override
    public void onLoadMore(int page, int totalItemsCount) {

    }

    /**
     * Asks for storage permission and, only if it is granted, opens Matisse for exactly one item
     * of any media type. A denial or an error does nothing.
     */
    @Override
    public void onAddAttachments() {
        RxPermissions rxPermissions=new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    Matisse.from(ChatActivity.this)
                            .choose(MimeType.ofAll())
                            .countable(false)
                            .maxSelectable(1)
                            .thumbnailScale(0.85f)
                            .imageEngine(new PicassoEngine())
                            .forResult(REQUEST_CODE_CHOOSE);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 选择照片回调 击发的
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            selectedImg = mSelected.get(0);

            if (selectedContacts == null || selectedContacts.size() <= 0)
                return;

            // A URI whose string contains "video" is sent as a video message from its file path.
            // Any other choice is sent as a picture.
            if (this.selectedImg.toString().contains("video") ) {
                saveAndUploadVideoFileAtUrl(ImageTool.getPath(this, selectedImg),
                        loadAllContacts());
            } else {
                checkAndSendMessages(null, selectedImg, loadAllContacts());
            }
        }
        // 新增联系人
        else if (requestCode == 1001) {
            // A cancelled AddGroupActivity returns no data, so the current selection is kept.
            if (data == null)
                return;
            // selected contact data;
            ArrayList<ContactInsideApp> selectendContact = (ArrayList<ContactInsideApp>)data.getSerializableExtra("contacts");
            // The picker's list replaces the selection, and only the header text is rebuilt. The
            // thread is not reloaded for the new recipients here.
            selectedContacts = selectendContact;
            updateTextView();
        }
    }

    @Override
    public boolean onSubmit(CharSequence input) {

        if (selectedContacts == null || selectedContacts.size() <= 0)
            return false;

        this.checkAndSendMessages(input.toString(), null, this.loadAllContacts());

        return true;
    }

    /**
     * Flattens groups into their members and drops repeated numbers, keeping the first contact per
     * formatedNumber. For example, group {A:+1555, B:+1666} plus single C:+1555 gives [A, B]. A
     * contact whose number is null fails the instanceof test and is skipped.
     */
    private ArrayList<ContactInsideApp> loadAllContacts() {

        ArrayList<ContactInsideApp> tmpContacts = new ArrayList();

        ArrayList<String> phones = new ArrayList();

        Iterator<ContactInsideApp> iterator_contact = PhoneNumbersUtil.nullToEmpty(selectedContacts).iterator();
        while(iterator_contact.hasNext())
        {
            ContactInsideApp contact = iterator_contact.next();

            // for group contact.
            if (contact instanceof ContactsGroupingModel) {
                ContactsGroupingModel groupModel = (ContactsGroupingModel)contact;
                ArrayList<ContactInsideApp> groupContacts = groupModel.allContactModels();

                Iterator<ContactInsideApp> iterator_groupContact = PhoneNumbersUtil.nullToEmpty(groupContacts).iterator();
                while(iterator_groupContact.hasNext()) {
                    ContactInsideApp groupContactModel = iterator_groupContact.next();
                    final String phone = groupContactModel.formatedNumber();
                    if (phone instanceof String) {
                        if (phones.contains(phone) == false) {
                            tmpContacts.add(groupContactModel);
                            phones.add(phone);
                        }
                    }
                }
            } else if (contact instanceof ContactInsideApp) {
                // normal contact.
                String phone = contact.formatedNumber();
                if (phone instanceof String) {
                    if (phones.contains(phone) == false) {
                        tmpContacts.add(contact);
                        phones.add(phone);
                    }
                }
            }
        }

        return tmpContacts;
    }



    /**
     * Runs in nested async callbacks: check that the account owns a number, build one record per
     * contact, adjust quota counts, check them against the current number's package, save, show,
     * and send. When text is non-null it wins over the picture.
     */
    private void checkAndSendMessages(final String text,
                                      final Uri imgFPath,
                                      final ArrayList<ContactInsideApp> contacts) {
        AppDatabase.sharedDatabase().userNumbersWithEmail(PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List list) {
                // An account with no number of its own gets a toast, and nothing is built or
                // saved.
                if (list.size() <= 0) {
                    Toast.makeText(ChatActivity.this, "No 2Call Number yet. Please buy one first.", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String currentNumber = PhoneNumbersUtil.currentNumber();

                // message for save.
                final List<MessagingInfo> messagesToSend = new ArrayList();

                // Each recipient adds one to the text count or the picture count, depending on
                // what is being sent.
                int sendLocalImgCount = 0, sendLocalTxtCount = 0;
                final Iterator<ContactInsideApp> iterator_contact = PhoneNumbersUtil.nullToEmpty(contacts).iterator();
                while(iterator_contact.hasNext()) {
                    ContactInsideApp contact = iterator_contact.next();

                    final MessagingInfo message = new MessagingInfo();
                    message.setLocalMaskNumber(currentNumber);
                    message.setTime(new Date());
                    message.setWasSuccessed(true);
                    message.setBeInComming(false);
                    message.setWasRead(true);

                    // set content.
                    if (text != null ) {
                        // normal sms.
                        message.setSmsContent(text);
                        message.setMessageType(MessagingInfo.MessageTypeText);

                        // set count.
                        sendLocalTxtCount++;

                    } else if (imgFPath != null) {
                        // The picture is decoded again for every recipient and stored as JPEG at
                        // quality 50. If decoding fails the bytes are null, no content is set, and
                        // that record is left out at the content check below.
                        Bitmap bitmap = BitmapFactory.decodeFile(ImageTool.getPath(ChatActivity.this, imgFPath));
                        byte[] bytes = Bitmap2Bytes(bitmap);
                        if (bytes != null) {
                            message.setMmsContent(bytes);
                        }
                        message.setMessageType(MessagingInfo.MessageTypePicture);

                        // set count.
                        sendLocalImgCount++;
                    }

                    // generate message id.
                    message.setMessageObjectIdOfServer(UUID.randomUUID().toString());

                    // set contact number.
                    final String toNumber = contact.messageFormatedNumber();
                    message.setCalleeNumber(toNumber);

                    Log.d("ChatActivity",toNumber);

                    message.setState(MessagingInfo.MPNMessageStateReadyForSend);

                    // add it to list to send.
                    if (message.getMmsContent() != null || message.getSmsContent() != null) {
                        messagesToSend.add(message);
                    }
                }

                // check if can be sent.
                if (messagesToSend.size() <= 0) {
                    return;
                }

                // international numbers are not counted.
                final Iterator<ContactInsideApp> iterator_international = PhoneNumbersUtil.nullToEmpty(contacts).iterator();
                while(iterator_international.hasNext()) {
                    ContactInsideApp contact = iterator_international.next();
                    if (PhoneNumbersUtil.isInternationalCall2Number(contact.messageFormatedNumber())) {
                        sendLocalTxtCount--;
                        sendLocalImgCount--;
                    }
                }

                final int iFinalSendLocalTxtCount = sendLocalTxtCount;
                final int iFinalSendLocalImgCount = sendLocalImgCount;

                // Compares the adjusted counts with the package left on the current number. If
                // either is short, a toast is shown and nothing is saved or sent.
                AppDatabase.sharedDatabase().maskedNumberModelWithNumber(PhoneNumbersUtil.currentNumber(), new AppDatabase.DBCallbackObject() {
                    @Override
                    public void onResponse(Object object) {
                        PhoneNumberInfo number = (PhoneNumberInfo)object;
                        if (iFinalSendLocalImgCount > 0) {
                            if (number.getLeftImages() < iFinalSendLocalImgCount) {
                                Toast.makeText(ChatActivity.this, R.string.image_package_not_enough, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        if (iFinalSendLocalTxtCount > 0) {
                            if (number.getLeftMessages() < iFinalSendLocalTxtCount) {
                                Toast.makeText(ChatActivity.this, R.string.sms_package_not_enough, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // now save messages to send later.
                        // cache to disk.
                        AppDatabase.sharedDatabase().saveMessaging(messagesToSend, false,new AppDatabase.DBCallbackMap() {
                            @Override
                            public void onResponse(boolean result, Map reply) {
                                Message message = messageInfoToMessage(messagesToSend.get(0));

                                //add to display
                                ChatActivity.this.messagesAdapter.addToStart(message, true);

                                // do other things.
                                GenericMessager.sharedManager().nowSendingMessage(messagesToSend);
                            }
                        });
                    }
                });

            }
        });
    }

    // Bitmap → byte[]
    public byte[] Bitmap2Bytes(Bitmap bm) {
        // A picture that can't be read or decoded gives no bytes, and no message is sent for it.
        if (bm == null) return null;
        // Encodes the whole bitmap as JPEG at quality 50 with no resizing.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        return baos.toByteArray();
    }

    /**
     * 压缩方案
     * 不断尝试压缩质量来到达最大压缩的目的，最好在子线程中处理，主要压缩质量循环中
     * 由于png是无损压缩，因此在此使用jpg格式
     * @param bitmap 待压缩图像
     * @param maxSize 压缩的最大尺寸kb
     */
    private Bitmap compressBitmap(Bitmap bitmap, long maxSize) {
        // Re-encodes at the current quality and then lowers it by 10 until the output fits, so the
        // qualities tried run 100, 100, 90, 80 and so on. Sizes use integer kilobytes: 153,700
        // bytes is 150 KB, which passes a maxSize of 150.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//质量压缩方法
        while (true) {
            if (baos.toByteArray().length / 1024 > maxSize) {//循环判断如果压缩后图片是否大于某个值，大于继续压缩
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality = quality - 10;
            } else {
                break;
            }
        }
        // Decodes the final JPEG bytes back into a new Bitmap with the same pixel size but the
        // lowered quality.
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(bais, null, null);//将baos存储图转成bitmap图
        return bitmap;
    }


    /**
     * Builds video records without the owned-number and quota checks used for text and pictures.
     * The thumbnail is a frame from the retriever. Duration metadata is in milliseconds and
     * becomes whole seconds, so "65432" becomes 65; missing metadata gives 0.
     */
    private void saveAndUploadVideoFileAtUrl(String filePath, ArrayList<ContactInsideApp> contacts) {
        // 创建MediaMetadataRetriever对象
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // 设置视频资源
        mmr.setDataSource(filePath);
        // 获取第一帧的bitmap对象
        Bitmap bm = mmr.getFrameAtTime();

        // 获取长度
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // release() is wrapped because its signature declares IOException. The retriever is done
        // once the frame and duration have been read.
        try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }

        // Bitmap
        byte[] videoThumb = ImageTool.Bitmap2Bytes(bm);

        // video length.
        int videoLength = duration == null ? 0 : Integer.parseInt(duration) / 1000;

        // ready to send.
        String targetNumber = PhoneNumbersUtil.currentNumber();
        // The fixed number literal replaces an empty current number only when the first recipient
        // is the number that beingSystemNumber checks. In every other case an empty number stays
        // empty.
        if (beingSystemNumber() && targetNumber.length() == 0) {
            targetNumber = "+09999999999";
        }

        final ArrayList<MessagingInfo> messageModels = new ArrayList<>();

        final Iterator<ContactInsideApp> iterator_contact = PhoneNumbersUtil.nullToEmpty(contacts).iterator();
        while(iterator_contact.hasNext()) {
            ContactInsideApp contact = iterator_contact.next();

            // Recipients whose formatted number is null get no record. Every record shares the
            // same thumbnail bytes, file path and duration.
            String mobilePhone = contact.formatedNumber();
            if (mobilePhone instanceof String) {
                MessagingInfo messageModel = new MessagingInfo();
                messageModel.setLocalMaskNumber(targetNumber);
                messageModel.setCalleeNumber(mobilePhone);
                messageModel.setTime(new Date());

                messageModel.setBeInComming(false);
                messageModel.setWasRead(true);

                messageModel.setMessageObjectIdOfServer(UUID.randomUUID().toString());

                messageModel.setMessageType(MessagingInfo.MessageTypeVideo);
                messageModel.setVideoThumb(videoThumb);
                messageModel.setVidLocalPath(filePath);
                messageModel.setVideoDuration(videoLength);

                messageModel.setState(MessagingInfo.MPNMessageStateReadyForSend);

                messageModels.add(messageModel);

            }
        }

        // cache to disk.
        AppDatabase.sharedDatabase().saveMessaging(messageModels, false, new AppDatabase.DBCallbackMap() {
            @Override
            public void onResponse(boolean result, Map reply) {

                Message message = messageInfoToMessage(messageModels.get(0));

                // Add to display.
                ChatActivity.this.messagesAdapter.addToStart(message, true);
                // do other things.
                GenericMessager.sharedManager().nowSendingMessage(messageModels);
            }
        });


    }


    /**
     * Also appends the record to allMessages, so every displayed item can be found again by
     * getMessageInfo. The author name shown is the callee number.
     */
    private Message messageInfoToMessage(MessagingInfo messageInfo) {

        this.allMessages.add(messageInfo);

        String senderId = "0";
        if (messageInfo.isBeInComming()) {
            senderId = "1";
        }
        ChatUser author = new ChatUser(senderId, messageInfo.getCalleeNumber(), "", true);
        Message message = new Message(messageInfo.getMessageObjectIdOfServer(), author, messageInfo.getSmsContent(), messageInfo.getTime());

        // Text is the default type. Picture, video and voicemail records overwrite it below, and
        // any other type stays text.
        message.messageType = MessagingInfo.MessageTypeText;

        message.state = messageInfo.getState();
        message.setDuration(messageInfo.getVideoDuration());

        message.setPaid(messageInfo.getPaid());

        if (messageInfo.getMessageType() == MessagingInfo.MessageTypePicture) {
            message.setMmsData(messageInfo.getMmsContent());
            message.messageType = MessagingInfo.MessageTypePicture;
        } else if (messageInfo.getMessageType() == MessagingInfo.MessageTypeVideo) {
            // Set Video Path
            message.setVideoPath(messageInfo.getVidLocalPath());
            // Set Video Thumb Image
            message.setMmsData(messageInfo.getVideoThumb());
            message.messageType = MessagingInfo.MessageTypeVideo;
        } else if (messageInfo.getMessageType() == MessagingInfo.MessageTypeVoiceMail) {
            // A voicemail uses the video-thumbnail field of its record as its media data.
            message.setMmsData(messageInfo.getVideoThumb());
            message.messageType = MessagingInfo.MessageTypeVoiceMail;
        }

        // Keeps the server object id on the message as well, because the click handlers read it
        // through getObjectId.
        message.objectId = messageInfo.getMessageObjectIdOfServer();

        // The verify-code flag is only kept for received text messages.
        if (message.messageType == MessagingInfo.MessageTypeText && messageInfo.isBeInComming()){
            message.setVerifyCode(messageInfo.isVerifyCode());
        }

        return message;
    }

    /**
     * Looks only at the first selected contact, so it needs a non-empty selection; a group always
     * gives false.
     */
    private boolean beingSystemNumber() {
        ContactInsideApp contactInsideApp = selectedContacts.get(0);
        if (contactInsideApp instanceof ContactsGroupingModel) {
            return false;
        } else {
            return contactInsideApp.formatedNumber().equals("+00000000000");
        }
    }




    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Linear search by server object id that returns the first match, or null when no record has
     * that id.
     */
    private MessagingInfo getMessageInfo(String ob) {
        Iterator<MessagingInfo> iterator_im = PhoneNumbersUtil.nullToEmpty(this.allMessages).iterator();
        while(iterator_im.hasNext())
        {
            MessagingInfo im = iterator_im.next();
            if (im.getMessageObjectIdOfServer().equals(ob)) {
                return im;
            }
        }
        return null;
    }

    /**
     * Produces lines shaped like "name: text (created-at)", where a message with no text is shown
     * as "[attachment]".
     */
    private MessagesListAdapter.Formatter<Message> getMessageStringFormatter() {
        return new MessagesListAdapter.Formatter<Message>() {
            @Override
            public String format(Message message) {
                String createdAt = new SimpleDateFormat("MMM d, EEE 'at' h:mm a", Locale.getDefault())
                        .format(message.getCreatedAt());

                String text = message.getText();
                if (text == null) text = "[attachment]";

                return String.format(Locale.getDefault(), "%s: %s (%s)",
                        message.getChatUser().getName(), text, createdAt);
            }
        };
    }

    /**
     * For a picture, the image bytes go to MessagePhotoActivity through GenericMessager, not
     * through the intent.
     */
    @Override
    public void onMessageClick(IMessage message) {
        if (message.getMessageType() == MessagingInfo.MessageTypePicture) {
            Intent intent = new Intent(this, MessagePhotoActivity.class);
            GenericMessager.sharedManager().setCurrentImgData(message.getMMSData());
            startActivity(intent);
        }

        // A verify-code message from a try number that is not yet paid (paid below 100) is
        // unlocked through the cloud function "purchaseForMessage", which receives the account
        // email and the message id.
        if (message.getIsVerifyCode() && message.getIsTryNumber() && message.getMessagePaid() < 100){
            FlurryAgent.logEvent ("UnlockCodeMessageTimes");

            Map<String, Object> data = new HashMap<>();
            data.put("email", PhoneNumbersUtil.currentEmail());
            data.put("messageId", message.getObjectId());

            final SVProgressHUD svProgressHUD = SVProgressHUD.sharedView(this);
            svProgressHUD.showWithStatus(getString(R.string.Loading));
            MLCloudManager.callFunctionInBackground("purchaseForMessage",
                    data,
                    new FunctionCallback<Map>() {
                        @Override
                        public void done(Map result, MLException e) {

                            svProgressHUD.dismiss();

                            if (e == null) {
                                // Code 200 returns the remaining coins in "coin". These are saved,
                                // and both the record and the displayed message are marked paid
                                // with 100, so a later tap no longer meets the unlock condition.
                                final int code = (Integer) result.get("code");
                                if (code == 200) {
                                    FlurryAgent.logEvent ("UnlockCodeMessagSuccess");
                                    int leftCoins = (Integer) result.get("coin");
                                    AppDatabase.sharedDatabase().updateLeftCoinsBoughtMessage(leftCoins, message.getObjectId());

                                    MessagingInfo messagingInfo  = getMessageInfo(message.getObjectId());
                                    messagingInfo.setPaid(100);
                                    Message updateMessage = messagesAdapter.getMessage(messagingInfo.getMessageObjectIdOfServer());
                                    updateMessage.setPaid(100);
                                    messagesAdapter.update(updateMessage);
                                } else if (code == 202) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                                    builder.setTitle("")
                                            .setMessage(R.string.you_need_100_coins_to_check)
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .setNegativeButton(R.string.buy_coins, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Start BuyCoinsActivity to buy.
                                                    Intent intent = new Intent();
                                                    intent.setClass(ChatActivity.this, BuyCoinsActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                    builder.show();
                                } else {
                                    svProgressHUD.showErrorWithStatus(getString(R.string.an_error_occour));
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onMessageViewClick(View view, IMessage message) {

        MessagingInfo messagingInfo = this.getMessageInfo(message.getId());

        if (messagingInfo.isBeInComming() && message.getMessageState() == MessagingInfo.MPNMessageStateDownloadFailed
                || message.getMessageState() == MessagingInfo.MPNMessageStateSendFailed) {

            // A failed video download is started again. An outgoing failed send is resent on its
            // own as a one-item list.
            if ((message.getMessageState() == MessagingInfo.MPNMessageStateDownloadFailed) && (message.getMessageType() == MessagingInfo.MessageTypeVideo)) {
                GenericMessager.sharedManager().downloadingMessageVideo(messagingInfo);
            } else if (!messagingInfo.isBeInComming() && messagingInfo.getState() == MessagingInfo.MPNMessageStateSendFailed) {
                List<MessagingInfo> list = new ArrayList<>();
                list.add(messagingInfo);
                GenericMessager.sharedManager().nowSendingMessage(list);
            }
            return;
        }

        // A video plays only from an existing local file. A missing path or a missing file starts
        // a download instead.
        if (messagingInfo.getMessageType() == MessagingInfo.MessageTypeVideo) {
            if (messagingInfo != null) {
                if (messagingInfo.getVidLocalPath() != null) {
                    if ((new File(messagingInfo.getVidLocalPath())).exists()) {
                        // open player.
                        Intent intent = new Intent(this, VideoPlayActivity.class);
                        intent.putExtra("video", messagingInfo.getVidLocalPath());
                        startActivity(intent);
                    } else {
                        GenericMessager.sharedManager().downloadingMessageVideo(messagingInfo);
                    }
                } else {
                    GenericMessager.sharedManager().downloadingMessageVideo(messagingInfo);
                }
            }
        } else if (messagingInfo.getMessageType() == MessagingInfo.MessageTypeVoiceMail) {
            // The completion listener is set again on each tap. When playback ends it copies the
            // record's play flag to the displayed item.
            AudioPlayer.sharePlayer().setCompleteListener(new AudioPlayer.AudioPlayerCompleteListener() {
                @Override
                public void onPlayCompletion(MessagingInfo msgInfo) {
                    Message updateMessage = messagesAdapter.getMessage(msgInfo.getMessageObjectIdOfServer());
                    updateMessage.setPlay(msgInfo.isPlayVoice());
                    messagesAdapter.update(updateMessage);

                }
            });

            // Tapping the record that is already playing only pauses it and returns. If another
            // record was playing, it is paused and the tapped one is handled below.
            if (AudioPlayer.sharePlayer().isPlay()) {
                AudioPlayer.sharePlayer().pause();
                if (AudioPlayer.sharePlayer().msgInfo.equals(messagingInfo)) return;
            }

            // The record's play flag decides the toggle: a flagged record is paused, otherwise
            // playback starts, and the flag is flipped to match.
            if (messagingInfo.isPlayVoice()) {
                AudioPlayer.sharePlayer().pause();
                messagingInfo.setPlayVoice(false);
            } else {
                AudioPlayer.sharePlayer().play(messagingInfo);
                messagingInfo.setPlayVoice(true);
            }

            // Copies the new play flag to the displayed item, so its bubble reflects the current
            // play state.
            Message updateMessage = messagesAdapter.getMessage(messagingInfo.getMessageObjectIdOfServer());
            updateMessage.setPlay(messagingInfo.isPlayVoice());
            messagesAdapter.update(updateMessage);
        }

    }

    @Override
    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {

    }



    /**
     * An inner class so that onReceive can reach the adapter through broadcastReceiverHandle. One
     * instance is created in initObserver for all three notification types.
     */
    public class ChatBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcastReceiverHandle(intent);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initObserver added, so no more updates reach this
        // activity's adapter.
        NotificationCenter.removeObserver(this, broadcastReceiver);

        // The player is shared, so leaving the chat stops any voicemail and releases the player.
        AudioPlayer.sharePlayer().pause();
        AudioPlayer.sharePlayer().release();

    }

    @Override
    public void onStartTyping() {

    }

    @Override
    public void onStopTyping() {

    }
}
