/*
 * Builds the single-chapter buy panel in code as a vertical stack of texts, a buy button, a
 * whole-book check box and clickable links. Every action except the batch link goes to the
 * OnSignleBuyListener. The shown chapter is an index into the given list. Swipes change it through
 * moveBy, which checks bounds against the data source's count, tells the data source and redraws
 * the title and price. The balance line is filled only when the host calls
 * updateGoldNumberForBuyView.
 */
package com.pelverix.core.signlebuy;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PayDescInfo;

import java.util.List;
import java.util.Locale;

/**
 * Single-chapter buy panel: the chapter's title and price, the reader's balance, a buy button,
 * a whole-book switch and links to the host's batch panel, recharge, VIP and invitation. A
 * horizontal swipe moves to the next or previous chapter.
 */
public class SignleBuyView extends LinearLayout {

    /**
     * Raw touch pixels, not scaled by density. A release must land more than 80 px left or right
     * of the press to count as a swipe.
     */
    private static final int SWIPE_MIN = 80;

    private final List<OnLineChapterInfo> chapters;
    private final Book book;
    private final OnSignleBuyListener listener;
    private final SignleBuyDataSource dataSource;
    private int currentIndex;
    private float downX;

    private final TextView titleText, priceText, balanceText;

    public SignleBuyView(Context context, List<OnLineChapterInfo> chapters, Book book, int currentIndex,
                         OnSignleBuyListener listener, SignleBuyDataSource dataSource) {
        super(context);
        this.chapters = chapters;
        this.book = book;
        this.listener = listener;
        this.dataSource = dataSource;
        this.currentIndex = currentIndex;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 16 dp to pixels, e.g. 32 px at density 2.0; the cast drops fractions.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        // Children appear top to bottom in the order they are added, so these texts sit above the
        // button and links.
        titleText = addText(18);
        priceText = addText(15);
        balanceText = addText(13);

        Button buyButton = new Button(context);
        buyButton.setText("购买本章");
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnLineChapterInfo info = getCurrentChapter();
                if (info != null) SignleBuyView.this.listener.onBuyClick(v, info);
            }
        });
        addView(buyButton);

        CheckBox wholeBook = new CheckBox(context);
        wholeBook.setText("购买全书");
        wholeBook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SignleBuyView.this.listener.onBuyFlagChanged(isChecked);
            }
        });
        addView(wholeBook);

        addLink("批量购买", new Runnable() {
            // Casts the host context, so this panel must be created with an R2bActivity context;
            // otherwise the tap throws ClassCastException.
            public void run() { ((com.pelverix.activity.R2bActivity) getContext()).updateBatchPanel(); }
        });
        addLink("充值", new Runnable() {
            // Recharge and VIP pass the current chapter even when it is null, unlike the buy and
            // read actions, which skip a null chapter.
            public void run() { SignleBuyView.this.listener.onRecharge(getCurrentChapter()); }
        });
        addLink("开通VIP", new Runnable() {
            public void run() { SignleBuyView.this.listener.onOpenVip(getCurrentChapter()); }
        });
        addLink("邀请好友得金币", new Runnable() {
            public void run() { SignleBuyView.this.listener.onInviteShare(); }
        });
        addLink("阅读本章", new Runnable() {
            public void run() {
                OnLineChapterInfo info = getCurrentChapter();
                if (info != null) SignleBuyView.this.listener.onReadChapter(info);
            }
        });
        // Called last, once titleText and priceText exist, so the starting chapter shows as soon
        // as the panel is built.
        showChapter();
    }

    private TextView addText(int sp) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(sp);
        tv.setGravity(Gravity.CENTER);
        addView(tv);
        return tv;
    }

    private void addLink(String text, final Runnable action) {
        TextView tv = addText(14);
        tv.setText(text);
        tv.setTextColor(0xff529bff);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public OnLineChapterInfo getCurrentChapter() {
        // Bounded by the list size, not the data source count. An out-of-range index yields null,
        // and showChapter then shows only the book title with an empty price.
        if (chapters == null || currentIndex < 0 || currentIndex >= chapters.size()) return null;
        return chapters.get(currentIndex);
    }

    private void showChapter() {
        OnLineChapterInfo info = getCurrentChapter();
        String bookTitle = book == null ? "" : book.getBookTitle();
        titleText.setText(info == null ? bookTitle : bookTitle + " · " + info.getName());
        // The amount shown is whatever PayDescInfo computes for this book and the chapter's coin
        // value.
        priceText.setText(info == null ? "" : "本章价格：" + PayDescInfo.getInstance(book, info.getCoin()).getNeedPayCoin() + "金币");
    }

    /** Shows the reader's balance of gold coins and coupons. */
    public void updateGoldNumberForBuyView(int gold, int coupon) {
        // E.g. gold 120 and coupon 5 give "余额：120 金币 + 5 代金券", with digits formatted for the
        // default locale.
        balanceText.setText(String.format(Locale.getDefault(), "余额：%d 金币 + %d 代金券", gold, coupon));
    }

    /** Moves by delta chapters, within the list. */
    public void moveBy(int delta) {
        int count = dataSource.getChapterCount();
        int next = currentIndex + delta;
        // E.g. with 5 chapters at index 3, delta 1 moves to 4 and delta 2 is ignored. The index is
        // stored before updateBuyImage, so the data source gets the new index; the returned
        // chapter is not used.
        if (next < 0 || next >= count) return;
        currentIndex = next;
        dataSource.updateBuyImage(currentIndex);
        showChapter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on the press lets the release reach this view.
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // A finger moving left (negative dx) goes forward. A press at 300 and release at
                // 150 give dx -150, so moveBy(1); a move of exactly 80 does nothing.
                if (Math.abs(dx) > SWIPE_MIN) moveBy(dx < 0 ? 1 : -1);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
