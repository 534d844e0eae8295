/*
 * Shows a bundle offer with intro text, coin savings, three cover icons and a live countdown to
 * the offer's end time. bindData fills the texts and icons and posts the first tick to a Handler.
 * Each tick recomputes the remaining time from the clock, shows it as hours, minutes and seconds,
 * and posts the next tick one second later. Ticking ends when the time runs out or once stop has
 * set the stopped flag; initViews must run before bindData because it creates the handler.
 */
package com.pelverix.holder;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.HotModelByBag;
import com.pelverix.util.ImageLoader;

import java.util.List;

public class HotHolder12 extends HotHolderBase<HotModelByBag> implements Handler.Callback {

    TextView descView;
    TextView discountView;
    TextView hourView;
    TextView minuteView;
    TextView secondView;
    ImageView icon1;
    ImageView icon2;
    ImageView icon3;

    /**
     * Created in initViews with this holder as callback; a Handler built this way runs on the
     * looper of the thread that creates it.
     */
    private Handler handler;
    private final int messageWhat = 1;
    /**
     * Set in initViews and overwritten with the current time on every tick.
     */
    private long startTime = 0;

    @Override
    public void initViews(View itemView) {
        descView = (TextView) itemView.findViewById(R.id.item_hot_12_tv_desc);
        discountView = (TextView) itemView.findViewById(R.id.item_hot_12_tv_discount_desc);
        hourView = (TextView) itemView.findViewById(R.id.item_hot_12_time_hour);
        minuteView = (TextView) itemView.findViewById(R.id.item_hot_12_time_minute);
        secondView = (TextView) itemView.findViewById(R.id.item_hot_12_time_seconds);
        icon1 = (ImageView) itemView.findViewById(R.id.item_hot_12_icon_1);
        icon2 = (ImageView) itemView.findViewById(R.id.item_hot_12_icon_2);
        icon3 = (ImageView) itemView.findViewById(R.id.item_hot_12_icon_3);
        this.handler = new Handler(this);
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After stop, pending ticks are cleared and no new one is posted, which ends the loop.
        if (this.stopped) {
            if (handler != null)
                handler.removeMessages(messageWhat);
            return true;
        }

        // Clearing before reposting keeps at most one tick queued, so binding again does not start
        // a second, faster countdown.
        if (handler != null)
            handler.removeMessages(messageWhat);

        long endTime = getData().getEndTime();

        // Remaining milliseconds, read from the clock at each tick; none past the end time.
        // For example, 3,725,000 ms shows 01:02:05.
        startTime = System.currentTimeMillis();
        long remaining = Math.max(0, endTime - startTime);

        // Hours are not wrapped at a day: 100 hours remaining shows as 100.
        long hour = remaining / (1000 * 60 * 60);

        long minute = (remaining % (1000 * 60 * 60)) / (1000 * 60);

        long seconds = (remaining % (1000 * 60)) / 1000;

        String hourStr = hour + "";
        String minuteStr = minute + "";
        String secondsStr = seconds + "";

        // Single digits get a leading zero, so 5 becomes 05.
        hourStr = hourStr.length() < 2 ? "0" + hourStr : hourStr;
        minuteStr = minuteStr.length() < 2 ? "0" + minuteStr : minuteStr;
        secondsStr = secondsStr.length() < 2 ? "0" + secondsStr : secondsStr;

        hourView.setText(hourStr);
        minuteView.setText(minuteStr);
        secondView.setText(secondsStr);

        // At zero the countdown stops ticking.
        if (remaining > 0)
            handler.sendEmptyMessageDelayed(messageWhat, 1000);

        return true;
    }

    @Override
    public void bindData() {
        HotModelByBag modelByBag = getData();
        if (modelByBag != null) {
            String desc = modelByBag.getIntro();
            // Trims the intro and removes every pair of U+3000 characters; a null or empty intro
            // shows as empty.
            desc = StringUtil.isEmpty(desc) ? "" : desc.trim().replace("\u3000\u3000", "");
            descView.setText(desc);
            // Coins saved is the original price minus the current price; it is not clamped, so a
            // higher current price gives a negative number.
            int discount = (modelByBag.getOriginalCoin() - modelByBag.getCurrentCoin());
            discountView.setText("\u7701" + discount + "\u91d1\u5e01");
            List<String> covers = modelByBag.getCovers();
            // Icons load only when there are at least three covers; extras are ignored, and fewer
            // leaves the icons unchanged.
            if (covers != null && covers.size() >= 3) {
                ImageLoader.displayImage(covers.get(0), icon1);
                ImageLoader.displayImage(covers.get(1), icon2);
                ImageLoader.displayImage(covers.get(2), icon3);
            }
            // Starts the countdown at once rather than after a second's delay.
            handler.sendEmptyMessage(messageWhat);
        }
    }

    @Override
    public void bindCovers() {

    }


}
