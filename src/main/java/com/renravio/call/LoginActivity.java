/*
 * Drives an email login or sign-up screen and, when opened as a plain login, first shows a waiting
 * screen that fetches a pool of free trial numbers from the numberPool cloud function. The
 * isSignUp, isChange and toLevelUp intent extras pick the mode once in onCreate. The switch button
 * opens a second instance of this activity in sign-up mode for request 1000, and onActivityResult
 * closes this one if the child returns isFinish true. Each successful login, sign-up or anonymous
 * login saves the session token through SecuritySaveTool, posts a notification and refreshes
 * accounting. The free-trial path reuses the saved token or falls back to an anonymous login, then
 * hands the fetched list to FreeNumsManager and opens SelectFreeNumberActivity.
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
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Tools.FreeNumsManager;
import com.renravio.call.Tools.NotificationCenter;
import com.renravio.call.Tools.NotificationType;
import com.renravio.call.Tools.SecuritySaveTool;
import com.renravio.call.Tools.SystemUtil;
import com.renravio.call.Views.FreedTrailView;
import com.renravio.call.Views.WaitingView;
import com.dalvomex.FunctionCallback;
import com.dalvomex.LogInCallback;
import com.dalvomex.MLAnonymousUtils;
import com.dalvomex.MLCloudManager;
import com.dalvomex.MLInstallation;
import com.dalvomex.MLUser;
import com.dalvomex.MLUserManager;
import com.dalvomex.SignUpCallback;
import com.dalvomex.exception.MLException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener only for loginBtn; every other button gets its own anonymous listener
 * in initViews.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private Button signupBtn;
    private Button loginBtn;
    private Button forgetPassword;
    private TextView signupDes;
    /**
     * Read once from the isSignUp extra; switches the labels in initViews and the branch taken in
     * onClick between sign-up and login.
     */
    private boolean isSignup;
    /**
     * From the isChange extra; it only adds an up button and skips the waiting screen, so the
     * screen behaves as a normal login form.
     */
    private boolean isChange;
    /**
     * From the toLevelUp extra; in sign-up mode it hides the switch-to-login controls and, after
     * sign-up, moves stored numbers from the previous anonymous user name to the new email.
     */
    private boolean isLevelUp;
    private EditText email;
    private EditText password;

    /**
     * Request code passed with PERMISSIONS_STORAGE to requestPermissions in
     * verifyStoragePermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private WaitingView waitingView;
    private ConstraintLayout container;
    /**
     * Raw list of number records from the numberPool reply; null until a reply with code 200
     * arrives, and passed to FreeNumsManager just before SelectFreeNumberActivity opens.
     */
    private ArrayList freeeNumbers;
    private FreedTrailView freedTrailView;
    /**
     * Finishes this activity when the re-select-number notification is posted; the same reference
     * must be passed to removeObserver in onDestroy.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isSignup = intent.getBooleanExtra("isSignUp", false);
        isChange = intent.getBooleanExtra("isChange", false);
        isLevelUp = intent.getBooleanExtra("toLevelUp", false);
        setContentView(R.layout.activity_login);
        waitingView = findViewById(R.id.login_waitingView);
        freedTrailView = findViewById(R.id.login_freedTrailView);
        container = findViewById(R.id.login_container);
        // Change and level-up screens get an up arrow handled in onOptionsItemSelected; only a
        // plain login (not sign-up) hides the form behind the waiting view and starts the
        // number-pool fetch.
        if (isChange || isLevelUp) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null){
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else if (!isSignup){
            // only when login, show waiting view and pull number service.
            verifyStoragePermissions();
            showWaitingView();
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null){
                // Stays hidden until hiddenWaitingView shows it again; the free-trial view never
                // restores it.
                actionBar.hide();
            }
        }
        if (isSignup){
            setTitle(R.string.signup);
        } else {
            setTitle(R.string.login);
        }
        initViews();
        // Any instance still on the stack closes when the re-select dialog is about to appear,
        // whatever mode it is in.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        NotificationCenter.addObserver(this, NotificationType.kWillShowReSelectNumberDialogNotification,receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.removeObserver(this, receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishing without setResult gives the parent null data, so its onActivityResult
            // leaves it open.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews(){
        email = findViewById(R.id.login_email);
        password = findViewById(R.id.login_password);
        loginBtn = findViewById(R.id.login_btn);
        forgetPassword = findViewById(R.id.forgetpw_btn);
        signupBtn = findViewById(R.id.signup_btn);
        signupDes = findViewById(R.id.signdes);
        // Sign-up mode reuses the login layout: the main button becomes Done, the switch button
        // becomes Login, and password reset is hidden.
        if (isSignup) {
            loginBtn.setText(R.string.done);
            signupBtn.setText(R.string.login);
            forgetPassword.setVisibility(View.GONE);
            signupDes.setText(R.string.sign_des);
            // A level-up sign-up must not fall back to login, so the switch button and its
            // description go away.
            if (isLevelUp){
                signupBtn.setVisibility(View.GONE);
                signupDes.setVisibility(View.GONE);
            }
        }
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In sign-up mode the button returns isFinish false so the login screen underneath
                // stays open; in login mode it opens a sign-up instance whose result comes back
                // through onActivityResult.
                if (isSignup){
                    setResult(1000, new Intent().putExtra("isFinish", false));
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("isSignUp", true);
                    intent.setClass(LoginActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 1000);
                }
            }
        });
        loginBtn.setOnClickListener(this);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setMessage(R.string.we_will_send_a_link_to);
                builder.setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, with
                        // the support address as recipient.
                        Intent it = new Intent(Intent.ACTION_SENDTO);
                        it.setData(Uri.parse("mailto:" + SystemUtil.getSupportEmail()));
                        it.putExtra(Intent.EXTRA_SUBJECT, "2Call Support");
                        String str;
                        // The tier shown in the mail is Pro when a current number exists,
                        // otherwise Free.
                        if (PhoneNumbersUtil.currentNumber() != null && PhoneNumbersUtil.currentNumber().length() > 0) {
                            str = "Pro";
                        }else {
                            str = "Free";
                        }
                        // Joins version name and code, e.g. name 1.2 and code 5 give 1.2(5).
                        String version = SystemUtil.getAppVersionName(LoginActivity.this) + String.format("(%s)", SystemUtil.getAppVersionCode(LoginActivity.this));
                        // The six placeholders are filled in argument order below: label, device
                        // model, label, the combined version, version name, tier.
                        String template = "Hi,<br /><br /><br /><br />%s:%s<br />%s:%s<br />Version %s %s";
                        String text = String.format(template,
                                "System Info",
                                SystemUtil.getSystemModel(),
                                "OS",
                                version,
                                SystemUtil.getAppVersionName(LoginActivity.this),
                                str);
                        // Html.fromHtml turns the br tags into line breaks in the mail body.
                        it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
                        LoginActivity.this.startActivity(Intent.createChooser(it, getString(R.string.select_mail)));
                    }
                });
                // A null listener only dismisses the dialog.
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the sign-up child and SelectFreeNumberActivity are started with request 1000; only
        // an isFinish true extra closes this screen, while false or missing data keeps it.
        if (requestCode == 1000 && data != null){
            if (data.getBooleanExtra("isFinish", false)){
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        String username = email.getText().toString();
        String pw = password.getText().toString();
        // Keyboard is hidden for both fields before any HUD message is shown over the form.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
        // An empty email or password stops here with one error in either mode.
        if (username == null || pw == null || username.length() == 0 || pw.length() == 0) {
            SVProgressHUD.sharedView(this).showErrorWithStatus(getString(R.string.please_fill_email));
        } else {
            if (isSignup) {
                // Sign-up alone enforces length: a 5-character password is rejected, 6 is
                // accepted.
                if (pw.length() < 6){
                    SVProgressHUD.sharedView(this).showErrorWithStatus(getString(R.string.password_must_be_at));
                    return;
                }
                // The old name is taken before sign-up, because the later login replaces the
                // current user.
                String oleEmail = "";
                MLUser currentUser = MLUser.getCurrentUser();
                // Only a user linked as anonymous supplies the previous name; otherwise it stays
                // empty and the number move below is skipped.
                if (currentUser != null && MLAnonymousUtils.isLinked(currentUser)) {
                    oleEmail = currentUser.getUserName();
                }
                // Sent before the account switch, so it reports the email PhoneNumbersUtil holds
                // for the outgoing account.
                updateAccountingDeviceToken();
                // The email doubles as user name, which is why the login below can use it
                // directly.
                MLUser user = new MLUser();
                user.setUserName(username);
                user.setEmail(username);
                user.setPassword(pw);
                SVProgressHUD.sharedView(LoginActivity.this).show();
                // Copy needed because the callback can only capture an effectively final local.
                String finalOleEmail = oleEmail;
                MLUserManager.signUpInBackground(user, new SignUpCallback() {
                    @Override
                    public void done(MLException e) {
                        if (e == null) {
                            // Sign-up alone gives no session here, so the same credentials are
                            // logged in right away to get one.
                            MLUserManager.logInInBackground(username, pw, new LogInCallback() {
                                @Override
                                public void done(MLUser user, MLException e) {
                                    if (user != null) {
                                        SVProgressHUD.sharedView(LoginActivity.this).showSuccessWithStatus(getString(R.string.sign_up_success));
                                        // isFinish true makes the login screen that started this
                                        // sign-up close as well.
                                        setResult(1000, new Intent().putExtra("isFinish", true));
                                        UpdateAccountingHelper.updateAccountingInBackground(false);
                                        NotificationCenter.postNotification(LoginActivity.this, NotificationType.kHaveChangedAccountNotification, null);
                                        PhoneNumbersUtil.sharedPreferences().edit().putBoolean("haveUsedAppKey", true).commit();
                                        String sessionToken = user.getSessionToken();
                                        if (sessionToken != null && sessionToken.length() > 0){
                                            SecuritySaveTool.saveUserSessionToken(sessionToken);
                                        }
                                        if (isLevelUp){
                                            // Numbers saved under the anonymous name are
                                            // reassigned to the new email only when there is
                                            // such a name and the two differ.
                                            if (finalOleEmail!=null && finalOleEmail.length() > 0 && !finalOleEmail.equals(username)){
                                                AppDatabase.sharedDatabase().changeNumberEmail(finalOleEmail,username, null);
                                            }
                                        }
                                        finish();
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                        builder.setTitle(R.string.sign_up_success);
                                        builder.setMessage(R.string.you_can_log_in_now);
                                        builder.setCancelable(false);
                                        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }
                                        });
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }
                                }
                            });
                        } else {
                            // Accounting is refreshed on failure too, just as on success.
                            UpdateAccountingHelper.updateAccountingInBackground(false);
                            Log.d(null, e.toString());
                            SVProgressHUD.sharedView(LoginActivity.this).showErrorWithStatus(e.toString());
                        }
                    }
                });
            } else {
                // Login path: same token report, then one login call whose callback mirrors the
                // sign-up success steps but posts the sign-in notification instead.
                updateAccountingDeviceToken();
                MLUserManager.logInInBackground(username, pw, new LogInCallback() {
                    @Override
                    public void done(MLUser user, MLException e) {
                        if (e == null) {
                            SVProgressHUD.sharedView(LoginActivity.this).showSuccessWithStatus(getString(R.string.login_success));
                            UpdateAccountingHelper.updateAccountingInBackground(false);
                            NotificationCenter.postNotification(LoginActivity.this, NotificationType.kHaveCompletedSignInNotification, null);
                            PhoneNumbersUtil.sharedPreferences().edit().putBoolean("haveUsedAppKey", true).commit();
                            String sessionToken = user.getSessionToken();
                            if (sessionToken != null && sessionToken.length() > 0){
                                SecuritySaveTool.saveUserSessionToken(sessionToken);
                            }
                            finish();
                        } else {
                            UpdateAccountingHelper.updateAccountingInBackground(false);
                            Log.d("Login", e.toString());
                            SVProgressHUD.sharedView(LoginActivity.this).showErrorWithStatus(e.toString());
                        }
                    }
                });
            }

        }
    }

    /**
     * Reports the current email and installation id to the userInfo cloud function, ignoring the
     * reply; nothing is sent when there is no email or installation id.
     */
    private void updateAccountingDeviceToken(){
        String email = PhoneNumbersUtil.currentEmail();
        String installationId = MLInstallation.getCurrentInstallation().getInstallationId();
        if (email != null && email.length()!=0 && installationId != null){
            Map params = new HashMap();
            params.put("email", email);
            params.put("currentInstallationId", installationId);
            params.put("platform", 1);
            params.put("deviceToken", "");
            params.put("pushType", "fcm");
            MLCloudManager.callFunctionInBackground("userInfo", params, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap result, MLException e) {

                }
            });
        }
    }

    /**
     * Requests both storage permissions together when either is missing; any exception from the
     * checks is printed and swallowed so onCreate continues.
     */
    private void verifyStoragePermissions() {
        try {
            ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            } else {
                SecuritySaveTool.getLastUserSessionToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow the back key; every other key is left unhandled
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return false;
    }

    /**
     * Hides the form, arms the waiting view's timeout and starts the fetch with showWaiting true,
     * so the timer starts only after numbers arrive and its run-out then opens the trial view.
     */
    private void showWaitingView(){
        container.setVisibility(View.GONE);
        waitingView.setVisibility(View.VISIBLE);
        waitingView.setTimeRunOutListner(new WaitingView.WaitingRunoutListner() {
            @Override
            public void waitingTimeRunout() {
                // The run-out listener may fire off the UI thread, so the view switch is posted to
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked here because the list may have been empty when the timer
                        // ended.
                        if (freeeNumbers!=null && freeeNumbers.size() > 0){
                            showFreeTrailView();
                        } else {
                            hiddenWaitingView();
                        }
                    }
                });
            }
        });
        startPullingNumberPool(true);
    }

    private void hiddenWaitingView(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.show();
        }
        container.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
    }

    /**
     * Asks for the first page of up to 10 numbers for the device locale's country, e.g. US, and
     * the current user name or an empty string when nobody is logged in.
     */
    private void startPullingNumberPool(boolean showWaiting) {
        String countryCode = Locale.getDefault().getCountry();
        String email = MLUser.getCurrentUser() !=null ? MLUser.getCurrentUser().getUserName(): "";
        HashMap params = new HashMap();
        params.put("skip", 0);
        params.put("limit", 10);
        params.put("countryCode", countryCode != null ? countryCode:"");
        params.put("email", email);
        params.put("delayed", true);
        MLCloudManager.callFunctionInBackground("numberPool", params, new FunctionCallback<HashMap>(){

            @Override
            public void done(HashMap result, MLException e){
                if (result != null){
                    // Only a code of 200 replaces the list; other codes or a null result keep
                    // whatever was there before.
                    int code = (int) result.get("code");
                    if (code == 200){
                        freeeNumbers = (ArrayList) result.get("result");
                    }
                }
                // With numbers, true waits for the timer and false shows the trial view at once;
                // with none, the form is revealed.
                if (freeeNumbers != null && freeeNumbers.size()!=0){
                    if (showWaiting){
                        waitingView.startingTiming();
                    }else {
                        showFreeTrailView();
                    }
                } else {
                    hiddenWaitingView();
                }
            }

        });
    }

    /**
     * Replaces the waiting view with the trial view; its button starts the session restore in
     * startNewFreeTrail.
     */
    private void showFreeTrailView(){
        freedTrailView.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        freedTrailView.setFreedListner(new FreedTrailView.FreedTrailListener() {
            @Override
            public void startFreeTrailTapped() {
                startNewFreeTrail();
            }
        });
    }

    /**
     * A saved token from an earlier session is tried first with become, so the returning user
     * keeps their account; if there is no token or it fails, an anonymous user is created.
     */
    private void startNewFreeTrail(){
        final String sessionToken = SecuritySaveTool.getLastUserSessionToken();
        SVProgressHUD.sharedView(this).showWithStatus(getString(R.string.Loading));
        if (sessionToken != null && sessionToken.length() > 0){
            MLUserManager.becomeInBackground(sessionToken, new LogInCallback() {
                @Override
                public void done(MLUser user, MLException e) {
                    if (user != null) {
                        SVProgressHUD.sharedView(LoginActivity.this).dismiss();
                        NotificationCenter.postNotification(LoginActivity.this, NotificationType.kHaveCompletedSignInNotification, null);
                        UpdateAccountingHelper.updateAccountingInBackground(false);
                        String st = user.getSessionToken();
                        if (st != null && st.length() > 0){
                            SecuritySaveTool.saveUserSessionToken(st);
                        }
                        // Both the restored and the anonymous path end here, after saving the
                        // fresh token.
                        showNewFreeTrailNumbers();
                    } else {
                        createLinkedUser2StartNewFreeeTrial();
                    }
                }
            });
        } else {
            createLinkedUser2StartNewFreeeTrial();
        }
    }

    private void createLinkedUser2StartNewFreeeTrial(){
        SVProgressHUD.sharedView(LoginActivity.this).show();
        MLAnonymousUtils.loginInBackground(new LogInCallback() {
            @Override
            public void done(MLUser user, MLException e) {
                // The HUD is dismissed before branching, so neither outcome leaves it spinning.
                SVProgressHUD.sharedView(LoginActivity.this).dismiss();
                if (user != null){
                    NotificationCenter.postNotification(LoginActivity.this, NotificationType.kHaveCompletedSignInNotification, null);
                    UpdateAccountingHelper.updateAccountingInBackground(false);
                    String st = user.getSessionToken();
                    if (st != null && st.length() > 0){
                        SecuritySaveTool.saveUserSessionToken(st);
                    }
                    showNewFreeTrailNumbers();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                    alert.setTitle(R.string.oop);
                    alert.setMessage(R.string.failed_to_create_anonymous_user);
                    alert.setCancelable(false);
                    // OK only closes the dialog; the trial view stays so the user can tap start
                    // again.
                    alert.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.create().show();
                }
            }
        });
    }

    private void showNewFreeTrailNumbers(){
        Intent it = new Intent(this, SelectFreeNumberActivity.class);
        // The list travels through the FreeNumsManager singleton, not the intent, so it must be
        // set before the activity starts.
        FreeNumsManager.sharedInstance().setFreeNumbers(freeeNumbers);
        // Uses request 1000, so an isFinish true result from this activity also closes the login
        // screen.
        startActivityForResult(it, 1000);
    }
}
