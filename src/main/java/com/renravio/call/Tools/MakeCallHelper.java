/*
 * Checks, one step after another, whether the signed-in user may call a contact, and if so opens
 * the call screen for it. The number is first checked locally. Then three lookups on the shared
 * database run nested, each started from the callback of the one before: the user's own numbers,
 * the minutes left on the current number, and, for international calls only, the coin balance. Any
 * failed check shows an error and ends the chain, so the call screen opens only after every check
 * on its path passes.
 */
package com.renravio.call.Tools;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.renravio.call.CallDialogActivity;
import com.renravio.call.Models.ContactInsideApp;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class MakeCallHelper {

    /**
     * Returns at once, and the outcome arrives later through the nested callbacks, which keep hold
     * of the contact and the context because the launch intent needs both.
     */
    public static void checkContactThenMakeCall(final ContactInsideApp contact, final Context fromContext) {
        final String callingNumber = contact.formatedNumber();
        if (! PhoneNumbersUtil.validToNumberLength(callingNumber)) {
            Toast.makeText(fromContext, "Phone number is invalid", Toast.LENGTH_SHORT).show();
            return;
        }
        // Exact string match on the formatted number, made before any database lookup.
        if (callingNumber .equals("+1911")) {
            SVProgressHUD.sharedView(fromContext).showErrorWithStatus("Our app doesn't support phones call towards 911. If necessary, please use your real number to make such calls.");
            return;
        }
        AppDatabase.sharedDatabase().userNumbersWithEmail(PhoneNumbersUtil.currentEmail(), new AppDatabase.DBCallbackList() {
            @Override
            public void onResponse(List list) {
                // With no numbers of the user's own there is nothing to call from, so this is
                // reported before the self-call check.
                if (list==null || list.size()==0) {
                    SVProgressHUD.sharedView(fromContext).showErrorWithStatus("No 2Call Number yet. Please buy one first.");
                    return ;
                }
                if (isCallingSelf(callingNumber,list)) {
                    SVProgressHUD.sharedView(fromContext).showErrorWithStatus("You can't call yourself");
                    return ;
                }
                // Minutes are looked up for the current number only, not for every number in the
                // list.
                AppDatabase.sharedDatabase().leftMinsOfMaskedNumber(PhoneNumbersUtil.currentNumber(), new AppDatabase.DBCallbackObject() {
                    @Override
                    public void onResponse(Object calledMins) {
                        // A null answer counts as zero minutes: null with a domestic number gives
                        // remainMins 0 and the run-out error.
                        Integer remainMins = 0;
                        if (calledMins!=null) {
                            remainMins = (Integer) calledMins;
                        }
                        boolean callingInternational = PhoneNumbersUtil.isInternationalCall2Number(callingNumber);
                        // International calls skip the minutes check and are limited by coins
                        // instead, so with 0 minutes left an international call still reaches the
                        // coin lookup.
                        if (remainMins <= 0 && !callingInternational) {
                            SVProgressHUD.sharedView(fromContext).showErrorWithStatus("Call time run out. Please purchase more now!");
                            return;
                        }
                        if (callingInternational) {
                            AppDatabase.sharedDatabase().coinsCountForCurrentUser(new AppDatabase.DBCallbackObject() {
                                @Override
                                public void onResponse(Object coinCount) {
                                    Integer leftICoins = 0;
                                    if (coinCount!=null) {
                                        leftICoins = (Integer) coinCount;
                                    }
                                    // The minimum depends on the number called: with a minimum of
                                    // 5, 3 coins gives the error naming 5, while exactly 5 coins
                                    // passes because the test is strictly less than.
                                    int minicoinsForInternationCall = PhoneNumbersUtil.minDiamonds4InternationalCall(callingNumber);
                                    if (leftICoins <minicoinsForInternationCall) {
                                        String statusString = String.format("You don't have enough coins to make International calls(at least %d coins). Please get more coins first.",
                                                minicoinsForInternationCall);
                                        SVProgressHUD.sharedView(fromContext).showErrorWithStatus(statusString);
                                        return;
                                    }
                                    // Same launch as the domestic branch below, and the contact
                                    // travels as the "contact" extra for the call screen.
                                    Intent intent = new Intent();
                                    intent.setClass(fromContext, CallDialogActivity.class);
                                    intent.putExtra("contact", contact);
                                    fromContext.startActivity(intent);
                                    FlurryAgent.logEvent("CallkeyClickTimes");
                                }
                            });
                        }else {
                            Intent intent = new Intent();
                            intent.setClass(fromContext, CallDialogActivity.class);
                            intent.putExtra("contact", contact);
                            fromContext.startActivity(intent);
                            FlurryAgent.logEvent("CallkeyClickTimes");
                        }
                    }
                });
            }
        });

    }

    /**
     * True when any entry's local mask number equals the called number exactly as a string, and a
     * null list gives false. The loop keeps going after a match, which leaves the result
     * unchanged.
     */
    public static boolean isCallingSelf(final String callingNumber, final List<PhoneNumberInfo> maskNumbers) {
        if (maskNumbers == null) {
            return false;
        }
        boolean isSelf = false;
        for (PhoneNumberInfo maskInfo: maskNumbers) {
            if (maskInfo.getLocalMaskNumber().equals(callingNumber)) {
                isSelf = true;
            }
        }
        return isSelf;
    }
}
