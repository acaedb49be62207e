/*
 * The app's main tabbed screen. A bottom navigation bar swaps five reused fragments into a
 * container, shows message and call badge counts on its first two items, and on the message tab
 * shows an account tip just above the bar. On creation it registers notification observers and
 * starts the first-launch account sync. It then either connects the Twilio phone at once or goes
 * through the storage permission, the contacts permission and a saved-session restore, which ends
 * in sign-in or the login screen. Sign-in and account-change notifications reconnect the phone and
 * start background syncs, and badge notifications refresh the counts.
 */
package com.renravio.call;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.BadgingCounter;
import com.renravio.call.NumberService.CloudNumberService;
import com.renravio.call.NumberService.ContactLoader;
import com.renravio.call.NumberService.OpenMessenger;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.renravio.call.Tools.SecuritySaveTool;
import com.renravio.call.TwilioPhone.TwilioPhoneManager;
import com.renravio.call.Views.NoAccountTipView;
import com.dalvomex.LogInCallback;
import com.dalvomex.MLAnonymousUtils;
import com.dalvomex.MLUser;
import com.dalvomex.MLUserManager;
import com.dalvomex.exception.MLException;
import com.twilio.voice.CallInvite;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class MainActivity extends AppCompatActivity {

    private BottomNavigationView mBottomNavigationView;
    private Fragment currentFragment;
    private ViewGroup container;
    /**
     * Created lazily by updateBageNumber and bound to the call tab item, the second child of the
     * navigation menu view.
     */
    private Badge callBage;
    /**
     * Created lazily by updateBageNumber and bound to the message tab item, the first child of the
     * navigation menu view.
     */
    private Badge messageBage;
    /**
     * Set to the latest instance in onCreate and handed out by mainContext().
     */
    private static MainActivity mContext;

    /**
     * Both request codes come back in onRequestPermissionsResult, which uses them to choose
     * between the session restore and contact loading.
     */
    private static final int REQUEST_CONTACTS = 1;
    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String[] PERMISSIONS_CONTACT = {
            Manifest.permission.READ_CONTACTS
    };

    private MainBroadcastReceiver mainBroadcastReceiver;

    private NoAccountTipView noAccountTipView;

    public  static MainActivity mainContext(){

        return mContext;
    }


    /**
     * Each fragment is built once per activity and reused on every tab switch. Because of this,
     * checkAddAccountTipView can compare currentFragment with messageFragment by identity.
     */
    private MessageFragment messageFragment = new MessageFragment();
    private RecentCallsFragment recentCallsFragment = new RecentCallsFragment();
    private KeyboardFragment keyboardFragment = new KeyboardFragment();
    private ContactFragment contactFragment = new ContactFragment();
    private NumberFragment numberFragment = new NumberFragment();
    /**
     * Becomes true once the user dismisses the tip, after which checkAddAccountTipView does
     * nothing for the rest of this instance's life.
     */
    private boolean isShowTip = false;

    @Override
    public void onBackPressed() {

        //Disable return key
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // Posted before initView and before this activity registers any of its own observers
        // further down.
        NotificationCenter.postNotification(this, NotificationType.RecalucateBadge,null);
        // Selects the message tab, which also sets currentFragment, the value
        // checkAddAccountTipView reads on every resume.
        initView();
        // The shared cloud service and database are tied to this activity's lifecycle and receive
        // its lifecycle events.
        getLifecycle().addObserver(CloudNumberService.sharedInstance());
        getLifecycle().addObserver(AppDatabase.sharedDatabase());

        // A single receiver handles all three notification types; onDestroy unregisters it.
        mainBroadcastReceiver = new MainBroadcastReceiver();
        NotificationCenter.addObserver(this,NotificationType.kHaveChangedAccountNotification,mainBroadcastReceiver);
        NotificationCenter.addObserver(this,NotificationType.kHaveCompletedSignInNotification,mainBroadcastReceiver);
        NotificationCenter.addObserver(this,NotificationType.kBadgeValueDidChanged,mainBroadcastReceiver);


        // The first launch's account sync (it gives back unpaid trial numbers) runs at the main
        // screen's start, where its dialogs have this screen, and before the session restore
        // posts the sign-in, whose own sync is skipped while this one loads.
        UpdateAccountingHelper.updateAccountingInBackground(true);
        // Runs only after the sync above has started, so the sign-in it may post finds that sync
        // already loading.
        checkHasLogin();
        Intent intent = getIntent();
        // The literal action marks a launch for an incoming call; any other launch skips this
        // block.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("ACTION_INCOMING_CALL")){

            String fromNumber = intent.getStringExtra("fromNumber");
            CallInvite callInvite = (CallInvite)intent.getSerializableExtra("INCOMING_CALL_INVITE");
            // The incoming-call screen receives only the caller number, so the invite itself has
            // to be stored in the shared manager before that screen starts.
            TwilioPhoneManager.getInstance(this).configCallInvite(callInvite);

            Intent incommingCallIntent = new Intent(this, IncommingCallActivity.class);
            incommingCallIntent.putExtra("fromNumber",fromNumber);
            startActivity(incommingCallIntent);

        }

    }


    private void requestContactsPermissions(){

        // Either branch makes the same request for READ_CONTACTS, and the result comes back with
        // REQUEST_CONTACTS.
        boolean shouldShowReadRequest = ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_CONTACTS);
        boolean shouldShowWriteRequest = ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_CONTACTS);

        if (shouldShowReadRequest || shouldShowWriteRequest) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, REQUEST_CONTACTS);
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, REQUEST_CONTACTS);
        }

    }


    private  void checkAddAccountTipView(){

        // After a dismissal nothing runs. With no current user, the tip is left as it is. A user
        // who is not linked or has no current number gets the tip removed. Otherwise the tip is
        // created once and kept only on the message tab.
        if (!isShowTip){
            container = (ViewGroup)findViewById(R.id.container);
            MLUser currentUser = MLUser.getCurrentUser();
            if (currentUser == null){
                return;
            }else if (!MLAnonymousUtils.isLinked(currentUser) || PhoneNumbersUtil.currentNumber()==null || PhoneNumbersUtil.currentNumber().length()<=0 ){
                if (noAccountTipView != null){
                    container.removeView(noAccountTipView);
                }
                return;
            }
            if (noAccountTipView == null){
                // Built once and reused, so its listener and layout params are set up a single
                // time.
                noAccountTipView = new NoAccountTipView(this);

                ConstraintLayout.LayoutParams constraintLayout_layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                // Anchoring its bottom to the top of the navigation bar places the tip directly
                // above the tabs.
                constraintLayout_layoutParams.bottomToTop = R.id.navigation;
                noAccountTipView.setLayoutParams(constraintLayout_layoutParams);

                noAccountTipView.setNoAccountTipClipListener(new NoAccountTipView.NoAccountTipClipListener() {
                    @Override
                    public void noAccountViewCancelAction() {
                        // Setting isShowTip keeps the tip from coming back on later resumes or tab
                        // switches.
                        container.removeView(noAccountTipView);
                        isShowTip = true;
                    }

                    @Override
                    public void noAccountRegisterAction() {
                        Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                        // Both extras open the login screen in sign-up mode with the level-up flag
                        // set.
                        intent.putExtra("toLevelUp",true);
                        intent.putExtra("isSignUp" ,true);

                        MainActivity.this.startActivity(intent);
                    }
                });
            }
            if (currentFragment.equals(messageFragment)){
                // ViewGroup.addView throws if the view already has a parent. Removing first lets
                // this run on every resume and tab switch without adding the tip twice, and
                // removing a view that is not a child does nothing.
                container.removeView(noAccountTipView);
                container.addView(noAccountTipView);
            }else {
                container.removeView(noAccountTipView);
            }
        }
    }


    /**
     * Check if the app has permission to read and write device storage. If the app does not have permission
     * then the user will be prompted to grant permissions, otherwise the last session is restored.
     */
    private void verifyStoragePermissions() {
        // Any exception from the permission check still goes on to the session restore, so the
        // flow never stops here.
        try{
            int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // If either permission is missing, both are requested, and the restore continues from
            // onRequestPermissionsResult.
            if (permission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }else {
                checkLastSessionToken();
            }
        }catch (Exception exception){
            exception.printStackTrace();
            checkLastSessionToken();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The session restore runs whether the storage permission was granted or denied.
        if (requestCode == REQUEST_EXTERNAL_STORAGE){
            checkLastSessionToken();
        } else if (requestCode == REQUEST_CONTACTS){
            // grantResults can be empty when the request is interrupted. Device contacts load only
            // when access is granted, while in-app contacts load in both cases.
            if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                ContactLoader.sharedLoader().contactsIPhone(this);
            }
            ContactLoader.sharedLoader().loadContactInApp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both refreshes run on every resume, so counts and tip visibility catch up with changes
        // made on other screens.
        updateBageNumber();
        checkAddAccountTipView();
    }


    private  void  didOnReceiver(Intent intent){
        String action = intent.getAction();

         // The actions are the enum constant names that NotificationCenter was registered with in
         // onCreate.
         if (action.equals(NotificationType.kHaveChangedAccountNotification.name()) ||
                action.equals(NotificationType.kHaveCompletedSignInNotification.name()) ){

            configTwilioPhone();
            // Passing false marks this as the non-first-launch sync, unlike the call in onCreate.
            UpdateAccountingHelper.updateAccountingInBackground(false);
            OpenMessenger.pullOpenMessages();

             // Block list and contact sync are keyed on the signed-in account's email.
             CloudNumberService.requestBlockListForEmail(PhoneNumbersUtil.currentEmail());
             CloudNumberService.synContactsInBackground();

        }else if (action.equals(NotificationType.kBadgeValueDidChanged.name())){

             updateBageNumber();
        }
    }

    private void updateBageNumber(){

        // Both counts are read for the current number, so switching accounts changes what the
        // badges show.
        int messageBageNumber = BadgingCounter.sharedManager().messageBadgingForNumber(PhoneNumbersUtil.currentNumber());
        int callBageNumber = BadgingCounter.sharedManager().callBadgingForNumber(PhoneNumbersUtil.currentNumber());
        if (messageBage == null){

            // The first child of BottomNavigationView is its menu view, whose children are the
            // item views in menu order; index 0 is taken as the message tab and index 1 as the
            // call tab.
            BottomNavigationMenuView menuView = (BottomNavigationMenuView)mBottomNavigationView.getChildAt(0);
            BottomNavigationItemView messageView = (BottomNavigationItemView) menuView.getChildAt(0);

             messageBage = new QBadgeView(this).bindTarget(messageView);
        }

        if (callBage == null){

            BottomNavigationMenuView menuView = (BottomNavigationMenuView)mBottomNavigationView.getChildAt(0);
            BottomNavigationItemView callView = (BottomNavigationItemView) menuView.getChildAt(1);

            callBage = new QBadgeView(this).bindTarget(callView);
        }

        callBage.setBadgeNumber(callBageNumber);
        messageBage.setBadgeNumber(messageBageNumber);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        NotificationCenter.removeObserver(this,mainBroadcastReceiver);
    }


    private  void checkHasLogin(){

        // Once the "haveUsedAppKey" flag is set, the phone connects directly. Otherwise the local
        // database is asked for numbers under the current email. Any result connects the phone,
        // and an empty or null result starts the permission and session-restore path, as on a
        // fresh install with an empty database.
        boolean hasUserApp = PhoneNumbersUtil.sharedPreferences().getBoolean("haveUsedAppKey",false);
        if (hasUserApp){
            configTwilioPhone();
        }else{
            AppDatabase.sharedDatabase().userNumbersWithEmail(PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackList() {
                @Override
                public void onResponse(List result) {
                    if (result !=null && result.size() > 0){
                        configTwilioPhone();
                    }else {
                        verifyStoragePermissions();
                    }
                }
            });
        }
    }

    private  void checkLastSessionToken(){

        // The contacts request is sent on every run, before the token is even checked.
        requestContactsPermissions();
        String lastSessionToken = SecuritySaveTool.getLastUserSessionToken();
        // A null or empty saved token goes straight to the login screen, and any other token is
        // restored in the background behind a progress HUD.
        if (lastSessionToken != null && lastSessionToken.length() >0){
            SVProgressHUD.sharedView(this).show();
            MLUserManager.becomeInBackground(lastSessionToken, new LogInCallback() {
                @Override
                public void done(MLUser user, MLException e) {

                    // The HUD is dismissed before either outcome is handled, so it never stays up
                    // after a failed restore.
                    SVProgressHUD.sharedView(MainActivity.this).dismiss();
                    if (user != null){
                        configTwilioPhone();
                        // This activity's own receiver listens for this notification, so the
                        // sign-in work in didOnReceiver also runs and calls configTwilioPhone a
                        // second time.
                        NotificationCenter.postNotification(MainActivity.this,NotificationType.kHaveCompletedSignInNotification,null);

                        String sessionToken = user.getSessionToken();
                        if (sessionToken!= null && sessionToken.length() >0){
                            // The token returned by the restore replaces the stored one, but only
                            // when it is non-empty.
                            SecuritySaveTool.saveUserSessionToken(sessionToken);
                        }

                    }else{
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        MainActivity.this.startActivity(intent);
                    }
                }
            });
        }else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }




    /**
     * Connects first and then refreshes the capability token. The sign-in paths, checkHasLogin and
     * the account-change notification all call it.
     */
    private void configTwilioPhone(){
        TwilioPhoneManager.getInstance(this).connectTwilioPhone();
        TwilioPhoneManager.getInstance(this).updateCapabilityToken();
    }


    /**
     * 初始化界面UI,默认选中消息页
     */
    private void initView() {
        mBottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        /**
         * 关闭底部导航的位移模式
         */
        BottomNavigationViewHelper.disableShiftMode(mBottomNavigationView);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                onTabItemSelected(item.getItemId());
                // Returning true lets the bar show the tapped item as selected.
                return true;
            }
        });
        // Selects the first tab directly, since the listener above fires only on taps.
        onTabItemSelected(R.id.tab_message);
    }


    private void onTabItemSelected(int itemId) {
        Fragment fragment = null;
        switch (itemId) {
            case R.id.tab_message:
                fragment = messageFragment;
                setTitle(R.string.message);
                break;
            case R.id.tab_tel:
                fragment = recentCallsFragment;
                setTitle(R.string.recent_calls);
                // This clears only the stored call count; the visible badge is redrawn when
                // updateBageNumber next runs.
                BadgingCounter.sharedManager().clearCallBadgingForNumber(PhoneNumbersUtil.currentNumber());
                break;
            case R.id.tab_keyboard:
                fragment = keyboardFragment;
                setTitle(R.string.keypad);
                break;
            case R.id.tab_contact:
                fragment = contactFragment;
                setTitle(R.string.contact);
                break;
            case R.id.tab_number:
                fragment = numberFragment;
                setTitle(R.string.number);
                break;
        }
        // Assigned before checkAddAccountTipView, because that method reads it to decide where the
        // tip goes.
        currentFragment = fragment;

        if (fragment != null) {
            checkAddAccountTipView();
            // replace() swaps in the reused fragment instance and removes whichever fragment was
            // shown before.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.home_container, fragment)
                    .commit();
        }
    }


    private class MainBroadcastReceiver extends BroadcastReceiver{

        public  void onReceive(Context context, Intent intent) {
            // Every notification this receiver gets is sent to didOnReceiver, which chooses the
            // work by action name.
            didOnReceiver(intent);
        }
    }



}
