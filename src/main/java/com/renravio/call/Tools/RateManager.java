/*
 * Holds one shared pair of flags deciding whether to show a rating prompt: a user opt-out kept in
 * preferences, and an in-memory go-ahead that starts false at each launch.
 */
package com.renravio.call.Tools;

import com.renravio.call.NumberService.PhoneNumbersUtil;

import java.util.Date;

public class RateManager {

    private static  RateManager  INSTANCE = new RateManager();
    /**
     * Read from preferences when the single instance is built at class load, so preferences must
     * be reachable by then.
     */
    private boolean hideRate = PhoneNumbersUtil.sharedPreferences().getBoolean("hideShowRate", false);
    private boolean showRate;
    public Date currentDate;

    public void setHideRate(boolean hideRate) {
        this.hideRate = hideRate;
        PhoneNumbersUtil.sharedPreferences().edit().putBoolean("hideShowRate", hideRate).apply();
    }

    public boolean isHideRate() {
        return hideRate;
    }

    private RateManager() {
    }

    public static RateManager shared() {
        return INSTANCE;
    }



    /**
     * True only when setShowRate(true) was called and the user has not opted out.
     */
    public boolean isShowRate() {
        if (!showRate) {
            return false;
        }else if (hideRate) {
            return false;
        }
        return true;
    }

    public void setShowRate(boolean dateIsOk) {
        showRate = dateIsOk;
    }

}
