package com.renravio.call;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.dalvomex.PhoneNetwork;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class NumbersTest extends AppTestBase {

    private static final String ANN = "ann@example.com";
    private static final String ME = "+14155550100";
    private static final String WORK = "+14155550111";
    private static final String BOB = "+14155550199";

    @Test
    public void explore() throws Exception {
        signedInWithNumber(ANN, "secret1", ME);
        secondNumber(WORK, "Work");
        PhoneNetwork.receiveMessage(BOB, WORK, "Hi work");
        MainActivity main = start(MainActivity.class);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_number);
        idle();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.number_recyclerview);
        waitUntil("rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        }, 5000);
        idleFor(500);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("ROW " + texts(list.getChildAt(i)) + " sel " + list.getChildAt(i).findViewById(R.id.default_number_icon).getVisibility());
        }
        saveScreen(main, new File("/tmp/numbers/numbers.png"));
        list.getChildAt(1).performClick();
        idle();
        System.out.println("CURRENT " + PhoneNumbersUtil.currentNumber());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_message);
        idleFor(1000);
        System.out.println("MSG " + texts(main));
        System.out.println("BACKEND " + editBackend(new BackendEdit() { public void edit(JSONObject s) {} }).getJSONObject("users").getJSONObject(ANN));
    }

    private void secondNumber(final String number, final String nickName) throws Exception {
        editBackend(new BackendEdit() {
            @Override
            public void edit(JSONObject state) throws Exception {
                JSONObject numbers = state.getJSONObject("numbers");
                numbers.put(number, new JSONObject(numbers.getJSONObject(ME).toString()).put("number", number)
                        .put("objectId", "num" + number.substring(1)).put("subscriptionGroupId", 1).put("nickName", nickName)
                        .put("package_seconds", 600).put("package_messages", 40).put("package_images", 5));
            }
        });
        UpdateAccountingHelper.updateAccountingInBackground(false);
        idle();
    }
}
