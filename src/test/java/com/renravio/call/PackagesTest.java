/*
 * Robolectric tests that drive the app's purchase screens for packages, numbers, upgrades,
 * extensions and coins, then check both the screens they open and the backend JSON state. Each
 * test signs in through the base class, starts a screen, and clicks by visible text. Store-bound
 * clicks first meet the billing-unavailable dialog, and only then does the test play the store's
 * side with storePaid, storeHolds, storeCacheHolds or paid. Backend changes arrive asynchronously,
 * so checks on them poll through waitUntil with a 10000 limit. The private helpers at the end wrap
 * repeated steps such as opening the packages list, picking an area code and reading results.
 */
package com.renravio.call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.dalvomex.MLUser;
import com.renravio.call.Adapter.SelectCodeAdapter;
import com.renravio.call.Adapter.SelectCountryAdapter;
import com.renravio.call.BuyNumbers.BoughtNumberActivity;
import com.renravio.call.BuyNumbers.LocalManager;
import com.renravio.call.BuyNumbers.SelectingCodeActivity;
import com.renravio.call.Models.InAppPurchaseInfo;
import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.Tools.InnerAppPurchasing;
import com.renravio.call.Tools.SecuritySaveTool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Packages, numbers, upgrades, extensions and coins (jobs 40, 41, 42, 36, 43 and B5). Every purchase goes to
 * the store, which is unavailable here (the "Oops!" dialog); behind that check the test plays the store's paid
 * purchase (storePaid) and the backend stand-in verifies it.
 */
public class PackagesTest extends AppTestBase {

    /**
     * Matched exactly against dialog text; the store-bound clicks below are checked against it
     * before any payment is simulated.
     */
    private static final String UNAVAILABLE = "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16";
    /**
     * Store product ids; YEARLY is the product behind the "1 Year   $24.99" entry and the "Yearly
     * number" package, as the picker checks in the first test confirm.
     */
    private static final String YEARLY = "com.renravio.call.phonethree";
    private static final String MONTHLY = "com.renravio.call.phonetwo";
    private static final String TRIAL = "com.renravio.call.freephone";

    @Test
    public void job40_buyingAPackageGoesToTheStoreThenToTheNumberPicker() throws Exception {
        // The third argument is the number the account starts with; null here, so any number must
        // come from the purchase.
        signedInWithNumber("ann@example.com", "secret1", null);
        ToSelectPackActivity packs = openPackages();
        // The labels must match the screen exactly, including the three spaces inside "1 Year
        // $24.99".
        assertTrue(texts(packs).containsAll(Arrays.asList("$9.99/Month 3-day free trial", "Yearly number", "1 Year   $24.99")));

        click(packs, "1 Year   $24.99");
        // assertDialog also presses OK, so the dialog is gone before the next step.
        assertDialog(UNAVAILABLE);
        idle();
        // Nothing has started yet: the number picker waits for the store to report a payment,
        // which comes on the next line.
        assertNull(shadowOf(app).peekNextStartedActivity());

        // The store's paid purchase is played with a purchase token and an order id; later tests
        // reuse these pairs to trace orders at the backend.
        storePaid(YEARLY, "tok-1", "GPA.1");
        Activity picker = waitForStarted();
        assertEquals(BoughtNumberActivity.class, picker.getClass());
        // The picker receives the chosen package as a serializable extra, so its name shows which
        // entry was bought.
        assertEquals("Yearly number", ((InAppPurchaseInfo) picker.getIntent().getSerializableExtra("selectedPackage")).getPackageName());
    }

    @Test
    public void job40_theTrialPackageTakesAFreeNumberOnceTheStorePaid() throws Exception {
        signedInWithNumber("ann@example.com", "secret1", null);
        ToSelectPackActivity packs = openPackages();
        click(packs, "$9.99/Month 3-day free trial");
        waitForDialog(UNAVAILABLE);
        // Before any payment, the trial has already taken a number at the backend, recorded with
        // status 9.
        assertEquals(9, backend().getJSONObject("numbers").getJSONObject("+14155550100").getInt("status"));

        storePaid(TRIAL, "tok-1", "GPA.1");
        waitForDialog(packs.getString(R.string.you_can_make_calls_and_send));
        assertEquals("+14155550100", PhoneNumbersUtil.currentNumber());
        PhoneNumberInfo number = numberInfo("+14155550100");
        // The local record shows status 8 at once, while the backend copy is updated
        // asynchronously, hence the polling wait below.
        assertEquals(8, number.getStatus());
        waitUntil("the trial number activated", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return backend().getJSONObject("numbers").getJSONObject("+14155550100").getInt("status") == 8;
            }
        }, 10000);
    }

    /** The free-number pool is asked for the phone's country: in the United Kingdom the trial holds a UK number. */
    @Test
    @Config(qualifiers = "en-rGB")
    public void job40_theTrialHoldsANumberOfThePhonesCountry() throws Exception {
        // With the en-rGB qualifier the same trial click takes a number from the UK pool instead
        // of the US one.
        signedInWithNumber("ann@example.com", "secret1", null);
        click(openPackages(), "$9.99/Month 3-day free trial");
        waitForDialog(UNAVAILABLE);
        assertEquals(9, backend().getJSONObject("numbers").getJSONObject("+447700900000").getInt("status"));
    }

    @Test
    public void job40_aTrialTheStoreNeverPaidIsGivenBackAtTheNextStart() throws Exception {
        signedInWithNumber("ann@example.com", "secret1", null);
        // Without a saved session token the restarted app would not resume the signed-in session.
        SecuritySaveTool.saveUserSessionToken(MLUser.getCurrentUser().getSessionToken()); // as the login screen does
        ToSelectPackActivity packs = openPackages();
        click(packs, "$9.99/Month 3-day free trial");
        waitForDialog(UNAVAILABLE);
        assertEquals(9, backend().getJSONObject("numbers").getJSONObject("+14155550100").getInt("status"));
        // The screen is finished without any store payment, leaving the trial unpaid when the app
        // restarts.
        packs.finish();

        restart();
        MainActivity main = mainActivity();
        // The give-back runs in the background after restart, so the test polls until the number
        // is gone from the backend.
        waitUntil("the trial number given back", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !backend().getJSONObject("numbers").has("+14155550100");
            }
        }, 10000);
        selectTab(main, R.id.tab_number);
        settle();
        RecyclerView numbers = main.findViewById(R.id.number_recyclerview);
        // Only one row remains, and it is the buy entry, because the account no longer holds any
        // number.
        assertEquals(1, numbers.getChildCount());
        numbers.getChildAt(0).performClick(); // the buy entry
        assertEquals(ToSelectPackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job40_aPurchaseTheStoreHoldsWithNoNumberOffersANewOneOnceTheMainScreenOpens() throws Exception {
        signedInWithNumber("ann@example.com", "secret1", null);
        SecuritySaveTool.saveUserSessionToken(MLUser.getCurrentUser().getSessionToken());
        // Unlike storePaid, no click precedes this: the store simply holds a purchase for which no
        // number exists.
        storeHolds(YEARLY, "tok-1", "GPA.1");

        restart(); // Android brings the process back on the packages screen
        openPackages();
        settle();
        mainActivity();
        // The offer appears on the main screen even though the process came back on the packages
        // screen first.
        waitForDialog("Select new number");
    }

    @Test
    public void job40_theTrialIsOfferedOnceAndOnlyWhileFreeNumbersExistAndTheScreenOpensAgain() throws Exception {
        signedInWithNumber("ann@example.com", "secret1", null);
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // Marking the trial as used makes the next trial click show the already-applied
                // dialog instead of reserving a number.
                state.getJSONObject("users").getJSONObject("ann@example.com").put("trialUsed", true);
            }
        });
        ToSelectPackActivity packs = openPackages();
        click(packs, "$9.99/Month 3-day free trial");
        waitForDialog(packs.getString(R.string.youve_applied_test_number));
        packs.finish();

        // Taking every number in the trial area codes leaves the pool empty, so a freshly opened
        // screen must omit the trial entry.
        takeAllNumbers("415", "646", "312"); // the trial area codes: no free number left
        packs = start(ToSelectPackActivity.class, new Intent(app, ToSelectPackActivity.class).putExtra("group", 0));
        waitForText(packs, "Yearly number"); // from the cache, then from the backend
        // settle lets the backend load finish, so the check below sees the refreshed list and not
        // only the cached one.
        settle();
        assertFalse(texts(packs).contains("$9.99/Month 3-day free trial"));
    }

    @Test
    public void job41_pickingACountryAreaCodeAndNumberBuysItWithThePackage() throws Exception {
        signedInWithNumber("ann@example.com", "secret1", null);
        ToSelectPackActivity packs = openPackages();
        click(packs, "1 Year   $24.99");
        storePaid(YEARLY, "tok-1", "GPA.1");
        Activity picker = waitForStarted();

        click(picker, "Select country");
        Activity countries = followStarted();
        // The country screen lists each name followed by its dialing code, and its "Select
        // country" title comes last in text order.
        assertEquals(Arrays.asList("United States", "+1", "Canada", "+1", "Select country"), texts(countries));
        click(countries, "Canada");
        // returnResult delivers the child screen's result to the picker, as finishing for a result
        // would in a running app.
        returnResult(picker, countries);
        // The number shown is formatted for display; the plain-digit form appears later in
        // currentNumber.
        assertEquals("+1 416-555-0100", pickAreaCode(picker, "416"));
        click(picker, "Get a 2Call number");
        Activity numbers = followStarted();
        // A different number from the one first offered is chosen on the numbers screen, so 0101
        // and not 0100 is bought.
        click(numbers, "+1 416-555-0101");
        returnResult(picker, numbers);

        click(picker, "Next");
        Dialog success = waitForDialog(picker.getString(R.string.you_can_make_calls_and_send));
        click(success.getWindow().getDecorView(), "OK");
        // Returning the picker's result makes the packages screen finish itself.
        returnResult(packs, picker);
        assertTrue(packs.isFinishing());

        assertEquals("+14165550101", PhoneNumbersUtil.currentNumber());
        PhoneNumberInfo number = numberInfo("+14165550101");
        // The yearly package sets minutes, messages and images to 600, 1000 and 100.
        assertEquals(Arrays.asList(600, 1000, 100), Arrays.asList(number.getMinsCount(), number.getLeftMessages(), number.getImagesCount()));
        JSONObject bought = backend().getJSONObject("numbers").getJSONObject("+14165550101");
        assertEquals("ann@example.com", bought.getString("owner"));
        // The backend record ties the bought number to the account and to the yearly product.
        assertEquals(YEARLY, bought.getString("subscription_product_id"));
    }

    @Test
    public void job41_theNumberPickerChecksItsChoicesAndATakenNumber() throws Exception {
        signedInWithNumber("ann@example.com", "secret1", null);
        ToSelectPackActivity packs = openPackages();
        click(packs, "1 Year   $24.99");
        storePaid(YEARLY, "tok-1", "GPA.1");
        Activity picker = waitForStarted();

        // Pressing Next with no number chosen shows the choose-a-number prompt; asking for a
        // number with no area code shows the area-code prompt.
        click(picker, "Next");
        assertTrue(texts(picker).contains(picker.getString(R.string.please_choice_a_number)));
        click(picker, "Get a 2Call number");
        assertTrue(texts(picker).contains(picker.getString(R.string.please_choose_area_code)));

        // The 512 pool is emptied first, so picking that code ends with the no-numbers message
        // rather than an offer.
        takeAllNumbers("512");
        click(picker, "Select area code");
        Activity codes = followStarted();
        click(codes, "512");
        returnResult(picker, codes);
        waitForText(picker, picker.getString(R.string.no_numbers_please_try));

        assertEquals("+1 617-555-0100", pickAreaCode(picker, "617"));
        takeAllNumbers("617"); // someone else buys the shown number first
        click(picker, "Next");
        // The out-of-date dialog appears because the shown number was taken between the search and
        // Next.
        waitForDialog(picker.getString(R.string.the_number_is_out_of_date));
        // The failed purchase leaves the account without a current number.
        assertEquals("", PhoneNumbersUtil.currentNumber());
    }

    @Test
    public void job42_aPaidSubscriptionWithoutANumberGetsOneOnceAfterTheSync() throws Exception {
        signedInWithNumber("ann@example.com", "secret1", null);
        storePaid(MONTHLY, "tok-1", "GPA.1");
        start(MainActivity.class);
        // The sync finds the paid monthly purchase with no number and raises the renewal offer
        // below.
        UpdateAccountingHelper.updateAccountingInBackground(false);
        Dialog offer = waitForDialog("The purchase failed or login expired, please select a new number. (Free and no charge.)");
        click(offer.getWindow().getDecorView(), "OK");
        Activity picker = waitForStarted();
        // Opened from the offer, the picker is flagged with toRenewNumber.
        assertTrue(picker.getIntent().getBooleanExtra("toRenewNumber", false));
        pickAreaCode(picker, "512");
        click(picker, "Next");
        waitForDialog(picker.getString(R.string.you_can_make_calls_and_send));
        assertEquals("+15125550100", PhoneNumbersUtil.currentNumber());
        // The backend records that the store order was spent on this number, which blocks offering
        // it again.
        assertEquals("+15125550100", usedOrder("GPA.1"));

        // the number given up: the purchase is not offered again
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                state.getJSONObject("numbers").remove("+15125550100");
                state.getJSONObject("users").getJSONObject("ann@example.com").put("default_mask_number", "");
            }
        });
        // The shown-dialog count is saved so that after the second sync the test can prove no new
        // offer appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        UpdateAccountingHelper.updateAccountingInBackground(false);
        waitUntil("the sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sync has finished once the removed number is no longer current.
                return PhoneNumbersUtil.currentNumber().isEmpty();
            }
        }, 10000);
        settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // No picker was started either: a spent order is not offered a second time.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void jobB5_aPurchaseWithNoNumberInItsGroupIsKeptForThePackagesScreen() throws Exception {
        signedInWithNumber("ann@example.com", "secret1", null);
        storeHolds(MONTHLY, "tok-1", "GPA.1");
        // startObserving makes the app read the store's purchases; one with no number is saved
        // under the preference key checked below.
        InnerAppPurchasing.sharedInstance().startObserving();
        waitUntil("the purchase kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The saved value is the product id of the purchase kept for the packages screen.
                return MONTHLY.equals(PhoneNumbersUtil.sharedPreferences().getString("renewable.without.number1", ""));
            }
        }, 10000);

        openPackages();
        // With a kept purchase, opening the packages screen goes straight to the number picker for
        // that package.
        Activity picker = waitForStarted();
        assertEquals("Monthly number", ((InAppPurchaseInfo) picker.getIntent().getSerializableExtra("selectedPackage")).getPackageName());
    }

    @Test
    public void jobB5_theSubscriptionIsRefreshedFromItsReceiptAtMostOnceADay() throws Exception {
        signedInWithNumber("ann@example.com", "secret1", "+14155550100");
        storeHolds(MONTHLY, "tok-1", "GPA.1");
        InnerAppPurchasing.sharedInstance().startObserving();
        waitUntil("the refresh", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return usedOrder("GPA.1") != null;
            }
        }, 10000);
        // The expiration is in seconds, so it is compared with the current time in milliseconds
        // divided by 1000.
        final int expiration = backend().getJSONObject("numbers").getJSONObject("+14155550100").getInt("subscription_expiration");
        assertTrue(expiration > System.currentTimeMillis() / 1000);

        // the store renews the subscription the same day
        paid("tok-1", MONTHLY, "GPA.1..1");
        InnerAppPurchasing.sharedInstance().startObserving();
        waitUntil("the renewal seen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The renewal counts as seen once the transaction id derived from the product and
                // its stored time matches the renewed order id.
                return "GPA.1..1".equals(InnerAppPurchasing.sharedInstance().generatedTransactionIdForProductId(MONTHLY,
                        PhoneNumbersUtil.sharedPreferences().getLong(MONTHLY, 0)));
            }
        }, 10000);
        settle();
        // The renewal is not sent to the backend on the same day, so its order stays unused and
        // the expiration is unchanged.
        assertNull(usedOrder("GPA.1..1"));
        assertEquals(expiration, backend().getJSONObject("numbers").getJSONObject("+14155550100").getInt("subscription_expiration"));
    }

    @Test
    public void job36_upgradingANumberSwitchesItsPackageAndReturnsIt() throws Exception {
        signedInWithNumber("ann@example.com", "secret1", "+14155550100");
        // The number's record is handed to the config screen as an extra, as the number list does.
        Activity config = start(NumberConfigActivity.class,
                new Intent(app, NumberConfigActivity.class).putExtra("numberInfo", numberInfo("+14155550100")));
        click(config, config.getString(R.string.upgradenumber));
        Activity upgrade = followStarted();
        waitForText(upgrade, "Yearly number");
        // The upgrade list holds only packages above the current monthly one.
        assertFalse(texts(upgrade).contains("Monthly number"));
        assertFalse(texts(upgrade).contains("Monthly number with a free trial"));

        click(upgrade, "1 Year   $24.99");
        assertDialog(UNAVAILABLE);
        storePaid(YEARLY, "tok-2", "GPA.2");
        waitForDialog(upgrade.getString(R.string.you_can_make_calls_and_send));
        // The screen reports success with result code 100 and an intent; the upgraded record is
        // read from its number extra.
        waitUntil("the result", resultCode(upgrade, 100), 10000);
        PhoneNumberInfo upgraded = (PhoneNumberInfo) shadowOf(upgrade).getResultIntent().getSerializableExtra("number");
        assertEquals(YEARLY, upgraded.getSubProductId());
        // An upgraded number gets the yearly package's 600 minutes.
        assertEquals(600, upgraded.getMinsCount());
        assertEquals(YEARLY, backend().getJSONObject("numbers").getJSONObject("+14155550100").getString("subscription_product_id"));
    }

    @Test
    public void job36_extendingANumberAddsAPackForCoinsAndReturnsIt() throws Exception {
        signedInWithNumber("ann@example.com", "secret1", "+14155550100");
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                // 200 coins are enough for the 150-coin minute pack but leave 50, which is too few
                // for a 100-coin pack.
                state.getJSONObject("users").getJSONObject("ann@example.com").put("coin", 200);
            }
        });
        Activity config = start(NumberConfigActivity.class,
                new Intent(app, NumberConfigActivity.class).putExtra("numberInfo", numberInfo("+14155550100")));
        click(config, config.getString(R.string.extendnumber));
        Activity extend = followStarted();
        waitForText(extend, "60 Minutes");
        // The first text is skipped; the rest alternate a pack's name with its price in coins,
        // grouped under each expansion title.
        assertEquals(Arrays.asList("Message expansion", "100 Messages", "100", "500 Messages", "400", "Picture expansion",
                "20 Pictures", "100", "Minutes expansion", "60 Minutes", "150"), texts(extend).subList(1, 12));

        click(extend, "150");
        waitUntil("the result", resultCode(extend, 100), 10000);
        PhoneNumberInfo extended = (PhoneNumberInfo) shadowOf(extend).getResultIntent().getSerializableExtra("number");
        // The 60 added minutes come from the "60 Minutes" pack.
        assertEquals(200 + 60, extended.getMinsCount());
        JSONObject user = backend().getJSONObject("users").getJSONObject("ann@example.com");
        // 200 coins minus the 150-coin price leaves 50.
        assertEquals(50, user.getInt("coin"));
        // Each extension is billed under the number, and this bill records the pack's price.
        assertEquals(150, backend().getJSONObject("bills").getJSONArray("+14155550100").getJSONObject(0).getInt("package_price"));

        click(extend, "100");
        // With 50 coins a 100-coin pack is refused by this dialog, and neither the coins nor the
        // messages change.
        waitForDialog(extend.getString(R.string.youdonthaveenougncoins));
        assertEquals(50, backend().getJSONObject("users").getJSONObject("ann@example.com").getInt("coin"));
        assertEquals(300, backend().getJSONObject("numbers").getJSONObject("+14155550100").getInt("package_messages"));
    }

    @Test
    public void job43_buyingCoinsCreditsThePackOnce() throws Exception {
        signedInWithNumber("ann@example.com", "secret1", "+14155550100");
        Activity coins = start(BuyCoinsActivity.class);
        // The balance text is waited for first so the list is loaded before reading its order.
        waitForText(coins, "0");
        assertEquals(Arrays.asList("0", "100 coins", "$ 0.99", "300 coins", "$ 2.99"), texts(coins).subList(0, 5));

        click(coins, "$ 2.99");
        assertDialog(UNAVAILABLE);
        TransactionDetails purchase = storePaid("com.renravio.call.pack2", "tok-3", "GPA.3");
        waitForText(coins, "300");
        // The same purchase is reported a second time; the balance must still be 300, proving the
        // pack is credited once.
        InnerAppPurchasing.sharedInstance().onProductPurchased("com.renravio.call.pack2", purchase);
        settle();
        assertEquals(300, backend().getJSONObject("users").getJSONObject("ann@example.com").getInt("coin"));
        assertEquals("300", texts(coins).get(0));
    }

    /** The store's cache holds a subscription and a coin pack that the backend was never told of: no number, no coins. */
    @Test
    public void aPurchaseTheBackendNeverConfirmedGivesNothing() throws Exception {
        signedInWithNumber("ann@example.com", "secret1", null);
        // storeCacheHolds puts purchases only in the store's cache, with nothing confirmed at the
        // backend.
        storeCacheHolds(MONTHLY, "tok-1", "GPA.1");
        TransactionDetails coins = storeCacheHolds("com.renravio.call.pack2", "tok-3", "GPA.3");
        InnerAppPurchasing.sharedInstance().startObserving();
        // The coin pack is reported as purchased directly, yet the backend still credits nothing.
        InnerAppPurchasing.sharedInstance().onProductPurchased("com.renravio.call.pack2", coins);
        settle();
        // Neither the kept-purchase preference nor the used-order record is written for an
        // unconfirmed purchase.
        assertEquals("", PhoneNumbersUtil.sharedPreferences().getString("renewable.without.number1", ""));
        assertNull(usedOrder("GPA.1"));
        assertEquals(0, backend().getJSONObject("users").getJSONObject("ann@example.com").optInt("coin"));
    }

    /** The area code and country pickers' headers follow the list given last. */
    @Test
    public void pickerHeadersFollowTheListGivenLast() {
        SelectCodeAdapter codes = new SelectCodeAdapter();
        codes.configData(Arrays.asList(area("Austin", "512")), null, SelectCodeAdapter.ContentType.TYPE_US_Area);
        // After the first list the first row has header id 1000.
        assertEquals(1000, codes.getHeaderId(0));
        codes.configData(Arrays.asList(area("Boston", "617"), area("Chicago", "312")), null, SelectCodeAdapter.ContentType.TYPE_US_Area);
        // Configuring again with a new list moves row 1 to header id 1001, so headers come from
        // the latest list, not the first.
        assertEquals(1001, codes.getHeaderId(1));

        // Saving a most-used country makes the list loaded with true open with the "*" section at
        // position 0.
        LocalManager.sharedManager().saveMostUsedCountryCode("DE");
        SelectCountryAdapter countries = new SelectCountryAdapter();
        countries.configCountryInfo(LocalManager.sharedManager().loadCountryInfoOfAll(true), true, "US");
        assertEquals("*", countries.getIndexForItemAtPosition(0));
        // Reloading with false drops that section, so position 0 falls under "U" for the given
        // "US".
        countries.configCountryInfo(LocalManager.sharedManager().loadCountryInfoOfAll(false), false, "US");
        assertEquals("U", countries.getIndexForItemAtPosition(0));
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> area(String city, String code) {
        // The code adapter reads each area as a map with "name" and "code" keys.
        Map<String, String> area = new HashMap<>();
        area.put("name", city);
        area.put("code", code);
        return area;
    }

    private ToSelectPackActivity openPackages() throws Exception {
        // Group 0 selects the number packages; waiting for "Yearly number" ensures the list has
        // loaded before any click.
        ToSelectPackActivity packs = start(ToSelectPackActivity.class, new Intent(app, ToSelectPackActivity.class).putExtra("group", 0));
        waitForText(packs, "Yearly number");
        return packs;
    }

    /** Picks the area code on the code screen and waits for the first number found; returns it as shown. */
    private String pickAreaCode(final Activity picker, String areaCode) throws Exception {
        click(picker, "Select area code");
        Activity codes = followStarted();
        assertEquals(SelectingCodeActivity.class, codes.getClass());
        click(codes, areaCode);
        returnResult(picker, codes);
        waitUntil("a number found", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once a number is found it appears between "Get a 2Call number" and "Next",
                // making Next's index exactly two past the button.
                return texts(picker).indexOf("Next") == texts(picker).indexOf("Get a 2Call number") + 2;
            }
        }, 10000);
        // The number is the text just before "Next", returned as displayed.
        return texts(picker).get(texts(picker).indexOf("Next") - 1);
    }

    /** The number a store order was used for at the backend, or null. */
    private String usedOrder(String orderId) throws Exception {
        // Both lookups return null when the backend has no used-orders object or no entry for this
        // order.
        JSONObject used = backend().optJSONObject("usedOrders");
        return used != null ? used.optString(orderId, null) : null;
    }

    private static Callable<Boolean> resultCode(final Activity activity, final int code) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The intent is required as well as the code, because the tests then read the
                // number extra from it.
                return shadowOf(activity).getResultCode() == code && shadowOf(activity).getResultIntent() != null;
            }
        };
    }

    private void assertDialog(String text) {
        // Only the latest dialog is checked, and pressing OK afterwards lets the next dialog be
        // found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(text));
        click(dialog.getWindow().getDecorView(), "OK");
    }
}
