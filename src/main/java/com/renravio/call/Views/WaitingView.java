/*
 * Shows a no-network tip and a seconds countdown, both hidden at first. startingTiming runs a
 * Timer that updates the countdown text on the UI thread and calls the run-out listener when the
 * count would drop below zero. Only the two-argument constructor inflates the layout; the other
 * constructors leave both text views null.
 */
package com.renravio.call.Views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renravio.call.R;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingView extends ConstraintLayout {
    private TextView noNetTxtView;
    private TextView timeTxtView;
    private WaitingRunoutListner timeRunOutListner;
    /**
     * The one countdown timer; replaced by each startingTiming call and cleared once the count
     * runs out.
     */
    private Timer timer;

    public void setTimeRunOutListner(WaitingRunoutListner timeRunOutListner) {
        this.timeRunOutListner = timeRunOutListner;
    }

    public WaitingView(Context context) {
        super(context);
    }

    public WaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_wating_freetrail, this);
        this.noNetTxtView = (TextView)findViewById(R.id.waitingview_no_net_txt);
        this.timeTxtView = (TextView)findViewById(R.id.waitingview_time_txt);
        this.noNetTxtView.setVisibility(View.GONE);
        this.timeTxtView.setVisibility(View.GONE);
    }

    public WaitingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showNonNetworktTips(){
        this.noNetTxtView.setVisibility(View.VISIBLE);
    }

    public void hideNonNetworkTips(){
        this.noNetTxtView.setVisibility(View.GONE);
    }

    /**
     * Counts 2s, 1s, 0s once a second, then on the next tick fires the run-out listener, about
     * three seconds after the start. Calling it again before the end stops the running timer and
     * starts the count again.
     */
    public void startingTiming(){
        if (this.timer != null) this.timer.cancel();
        this.timeTxtView.setVisibility(View.VISIBLE);
        timeTxtView.setText("2s");
        this.timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                showingLeftTiming();
            }
        };
        // The first tick comes after one second, then one every second, on the Timer's own
        // background thread.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void showingLeftTiming() {
        String text = timeTxtView.getText().toString();
        // The shown text is the counter's state: "2s" parses to 2, giving 1; the next tick gives
        // 0; then "0s" gives -1 and the countdown ends.
        int finalValue = Integer.parseInt(text.replace("s", "")) - 1;
        if(finalValue < 0){
            timer.cancel();
            timer = null;
            if(timeRunOutListner != null){
                // The listener is called on the Timer thread, not the UI thread.
                timeRunOutListner.waitingTimeRunout();
            }
        }else {
            // The view is changed on the UI thread, so the new text is posted to it.
            timeTxtView.post(new Runnable() {
                @Override
                public void run() {
                    timeTxtView.setText(String.format("%ds", finalValue)); // 从1到-1 共三秒
                }
            });
        }
    }

    public interface WaitingRunoutListner{
        void waitingTimeRunout();
    }
}
