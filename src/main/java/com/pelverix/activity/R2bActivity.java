/*
 * Adds a batch-purchase panel on top of the purchase screen inherited from R2aActivity.
 * setupBatchOptions fills a grid with chapter-count options based on the first chapter index and
 * the chapter count, and pre-selects one. refreshBuyInfo then prices the selection by walking the
 * unbought chapters that cost coins. On first use, updateBatchPanel lays the panel out invisibly
 * and waits for a 50 ms message and a view post to read its height; then it fades in the
 * background and slides the panel in. Choosing the custom option (count 0), or showing an empty
 * option list, opens BatchDownloadActivity for a result instead.
 */
package com.pelverix.activity;

import android.animation.Animator;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.adapter.BatchBuyAdapter;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.holder.HobbyItemState;
import com.pelverix.model.BatchBuyItem;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.EventTracker;
import com.pelverix.util.UserManager;
import com.pelverix.util.ViewAnimUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

public class R2bActivity extends R2aActivity {

    /**
     * Request code used when opening BatchDownloadActivity from this panel.
     */
    public static final int REQUEST_CODE_BATCH_DOWNLOAD = 0x01;
    @InjectView(R.id.act_signle_buy_buy_count)
    private TextView buyCountView;

    @InjectView(R.id.act_signle_buy_include_batch_buy_layout)
    View batchLayout;

    @InjectView(R.id.act_signle_buy_buy_btn)
    TextView buyButton;

    @InjectView(R.id.act_signle_buy_buy_gv)
    GridView batchGrid;

    BatchBuyAdapter batchAdapter;

    @InjectView(R.id.act_batch_buy_top_ivmiddle)
    ImageView batchTopImage;

    @InjectView(R.id.act_signle_buy_buy_price)
    private TextView priceView;

    @InjectView(R.id.act_signle_buy_buy_price_unit)
    private TextView priceUnitView;

    @InjectView(R.id.act_signle_buy_buy_price_new)
    private TextView newPriceView;

    @InjectView(R.id.act_signle_buy_buy_free_gold_num)
    private TextView freeGoldView;

    /**
     * Panel height, used as the slide distance. It stays 0 until executeMessage measures it; while
     * it is 0, updateBatchPanel takes the measuring path and showBatchPanel skips the slide.
     */
    private int batchHeight=0;

    @Override
    protected int getContentView() {
        return R.layout.act_r2b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgroundView.setOnClickListener(this);
        batchLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A tap on the background closes the panel. Taps on the panel itself reach the empty
        // branch, so the panel stays open.
        if(v==backgroundView){
            hideBatchPanel();
        }else if(v==batchLayout){

        }
    }

    /**
     * When the slide-out ends, batchLayout becomes GONE. The background and buy panel stay visible
     * only if the buy panel was visible; otherwise all three become GONE.
     */
    Animator.AnimatorListener batchAnimListener=new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            boolean shouldShowBuyPanel = buyPanelView.getVisibility() == View.VISIBLE;
            setBatchVisibility(false, shouldShowBuyPanel);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == batchGrid) {
            BatchBuyItem batchBuyItem = (BatchBuyItem) batchAdapter.getItem(position).getData();
            // Count 0 is the custom entry: it opens BatchDownloadActivity at the first chapter's
            // ID and closes the panel.
            if (batchBuyItem.getCount() == 0) {
                OnLineChapterInfo firstChapterInfo = getChapterInfo(
                        getFirstChapterIndex());
                startActivityForResult(BatchDownloadActivity.createIntent(this, getBook(), firstChapterInfo.getId()), REQUEST_CODE_BATCH_DOWNLOAD);
                hideBatchPanel();
                return;
            }
            int count = batchAdapter.getCount();

            // Single selection: each state is selected only at the tapped position.
            for (int i = 0; i < count; i++) {
                ((HobbyItemState) batchAdapter.getItem(i).getState()).setSelected(i == position);
            }
            batchAdapter.notifyDataSetChanged();
            refreshBuyInfo(batchBuyItem.getCount());
            setLastBuyType(LastBuyType.batch_buy);
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    /**
     * 更新批量购买
     */
    private void setupBatchOptions() {
        if (getBook() == null) {
            return;
        }
        if (batchAdapter == null) {
            batchAdapter = new BatchBuyAdapter(this);
        }
        // Cleared so that repeated calls rebuild the list rather than add to it.
        batchAdapter.clearItems();

        int start = getFirstChapterIndex();

        int end = getChapterCount() - 1;
        int optSelectPositionIndex = -1;
        // The difference end - start decides the options. Example: first index 5 and 60 chapters
        // give end 59 and a difference of 54. That adds 10 (index 0) and 40 (index 1), then
        // "后54章", then custom. Index 1 is selected, so the selection is 40.
        if (end - start > 10) {
            batchAdapter.addItem(new BatchBuyItem("后10章", 10), new HobbyItemState(false));
            optSelectPositionIndex = batchAdapter.getCount() - 1;
        }
        if (end - start > 40) {
            batchAdapter.addItem(new BatchBuyItem("后40章", 40), new HobbyItemState(false));
            optSelectPositionIndex = batchAdapter.getCount() - 1;
        }
        if (end - start > 100) {
            VipInfo vipInfo=UserManager.getVipInfo();
            boolean vipFree=getBook().isVip()&&vipInfo!=null&&vipInfo.getVipFreeTime()>0;
            HobbyItemState hobbyItemState=new HobbyItemState(false);
            // The 100-chapter option is marked only when the book is not VIP-free and its score is
            // non-zero.
            if(!vipFree&&getBook().getBookScore()!=0) {
                hobbyItemState.setMarked(true);
            }else{
                hobbyItemState.setMarked(false);
            }
            batchAdapter.addItem(new BatchBuyItem("后100章", 100), hobbyItemState);
            optSelectPositionIndex = batchAdapter.getCount() - 1;
        }
        if (end - start > 0) {
            int num = end - start;
            // Fewer than three options means the difference is 100 or less. In that case one extra
            // option covers all num remaining chapters; all three branches add the same item.
            if (batchAdapter.getCount() < 3) {
                if (num > 40) {
                    batchAdapter.addItem(new BatchBuyItem("后" + num + "章", num), new HobbyItemState(false));
                } else if (num > 10) {
                    batchAdapter.addItem(new BatchBuyItem("后" + num + "章", num), new HobbyItemState(false));
                } else if (num > 0) {
                    batchAdapter.addItem(new BatchBuyItem("后" + num + "章", num), new HobbyItemState(false));
                }
            }
            batchAdapter.addItem(new BatchBuyItem("自定义章节", 0), new HobbyItemState(false));
            // With no fixed option, for example a difference of 5, the first option (the 5
            // remaining chapters) is selected.
            if (optSelectPositionIndex == -1) {
                optSelectPositionIndex = 0;
            }
        }
        int selectNum = 0;
        // Stays -1 only when the difference is 0 or negative and the list is empty, which leads to
        // refreshBuyInfo(0).
        if (optSelectPositionIndex != -1) {
            ((HobbyItemState) batchAdapter.getItem(optSelectPositionIndex).getState()).setSelected(true);
            selectNum = ((BatchBuyItem) batchAdapter.getItem(optSelectPositionIndex).getData()).getCount();
        }
        batchGrid.setAdapter(batchAdapter);
        batchGrid.setOnItemClickListener(this);
        buyButton.setOnClickListener(this);
        refreshBuyInfo(selectNum);
    }

    /**
     * If the panel or buy panel should show but there are no options, everything is hidden and the
     * download screen opens instead. Otherwise the background is visible and each of the other two
     * follows its flag; with both flags false, all three views are GONE.
     */
    protected void setBatchVisibility(boolean showBG,boolean showBuyPanel){
        int bgVisibility = View.GONE;
        int buyPanelVisibility = View.GONE;
        int batchLayoutVisibility=View.GONE;
        if(showBG||showBuyPanel){
            if(batchAdapter.getCount()==0){
                // Both locals still hold GONE here, so all three views are hidden.
                backgroundView.setVisibility(buyPanelVisibility);
                buyPanelView.setVisibility(buyPanelVisibility);
                batchLayout.setVisibility(batchLayoutVisibility);
                OnLineChapterInfo firstChapterInfo=getChapterInfo(getFirstChapterIndex());
                startActivityForResult(BatchDownloadActivity.createIntent(this, getBook(), firstChapterInfo.getId()), REQUEST_CODE_BATCH_DOWNLOAD);
                hideBatchPanel();
                return;
            }
            bgVisibility = View.VISIBLE;
            buyPanelVisibility = showBuyPanel ? View.VISIBLE : View.GONE;

            batchLayoutVisibility=showBG?View.VISIBLE:View.GONE;
        }
        backgroundView.setVisibility(bgVisibility);
        batchLayout.setVisibility(batchLayoutVisibility);
        buyPanelView.setVisibility(buyPanelVisibility);
    }

    /**
     * Same mapping as setBatchVisibility, but with INVISIBLE. The views keep their layout space
     * and can be measured without being seen.
     */
    private void setBatchInvisible(boolean showBG,boolean showBuyPanel){
        int bgVisibility = View.GONE;
        int buyPanelVisibility = View.GONE;
        int batchLayoutVisibility=View.GONE;
        if(showBG||showBuyPanel) {
            bgVisibility = View.INVISIBLE;
            buyPanelVisibility = showBuyPanel ? View.INVISIBLE : View.GONE;

            batchLayoutVisibility = showBG ? View.INVISIBLE : View.GONE;
        }
        backgroundView.setVisibility(bgVisibility);
        batchLayout.setVisibility(batchLayoutVisibility);
        buyPanelView.setVisibility(buyPanelVisibility);
    }
    /**
     * 更新批量购买面板数据
     */
    public void updateBatchPanel() {
        setupBatchOptions();
        // On the first call the height is unknown, so the panel is laid out invisibly and measured
        // after a 50 ms message.
        if(batchHeight<=0){
            setBatchInvisible(true,false);
            sendEmptyMessageDelayed(FLAG_SETUP_BUY_PANEL,50);
        }else{
            setBatchVisibility(true,false);
            showBatchPanel();
        }
    }

    public int getFirstChapterIndex(){
        throw new RuntimeException("1");
    }

    public OnLineChapterInfo getChapterInfo(int index){
        throw new RuntimeException("2");
    }

    public Book getBook(){
        throw new RuntimeException("3");
    }

    public int getChapterCount(){
        throw new RuntimeException("4");
    }

    /**
     * The message code that executeMessage watches for.
     */
    private static final int FLAG_SETUP_BUY_PANEL=-1000;

    @Override
    public void executeMessage(Message message) {
        super.executeMessage(message);
        if(message.what==FLAG_SETUP_BUY_PANEL){
            // Posted to the view, so the height is read on the UI thread after the pending layout.
            batchLayout.post(new Runnable() {
                @Override
                public void run() {
                   batchHeight=batchLayout.getHeight();
                    setBatchVisibility(true,false);
                    showBatchPanel();
                }
            });
        }
    }

    public final void hideBatchPanel() {
        // Only visible views are animated. batchAnimListener finishes the hiding once the
        // slide-out ends.
        if (backgroundView.getVisibility() == View.VISIBLE) {
            ViewAnimUtil.fadeOut(backgroundView, null);
        }
        if (batchLayout.getVisibility() == View.VISIBLE) {
            ViewAnimUtil.slideOut(batchLayout, batchHeight, batchAnimListener);
        }
    }

    private void showBatchPanel() {
        // With no options setBatchVisibility opened the download screen instead.
        if (batchAdapter.getCount() == 0) {
            return;
        }
        // Records a page view each time the panel opens.
        EventTracker.track("Read_Batch_PV","弹窗");
        ViewAnimUtil.fadeIn(backgroundView, null);
        // Without a measured height, only the background fades in.
        if(batchHeight>0) {
            ViewAnimUtil.slideIn(batchLayout, batchHeight, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the buy panel first, then the batch panel. Checking for repeat count 0 stops
        // a held key from closing both.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (buyPanelView.getVisibility() == View.VISIBLE) {
                hideBuyPanel();
                return true;
            }
            if (batchLayout.getVisibility() == View.VISIBLE) {
                hideBatchPanel();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Walks from the first chapter index up to the last chapter. It collects chapters that cost
     * coins and are not yet bought, summing their coins, and stops once maxCount are found.
     * Example: maxCount 10 with 5 coins per chapter gives priceCount 50, unless fewer chapters
     * remain. With maxCount 0, the first qualifying chapter is still added before the loop breaks.
     */
    private void refreshBuyInfo(int maxCount){
        if(this.getBook()!=null) {
            List<OnLineChapterInfo> unBuyChapters = new ArrayList<>();
            int priceCount = 0;
            int end = getChapterCount();
            int start = getFirstChapterIndex();
            for (; start < end; start++) {
                OnLineChapterInfo chapterInfo = getChapterInfo(start);
                if (chapterInfo != null &&
                        chapterInfo.getCoin() > 0 &&
                        !BookReadingActivityNew.isChapterBought(chapterInfo.getId())
                        ) {
                    unBuyChapters.add(chapterInfo);
                    priceCount += chapterInfo.getCoin();
                    if (unBuyChapters.size() >= maxCount) {
                        break;
                    }
                }
            }
            // Stores the requested count, not the number actually found.
            batchCount = maxCount;
            int foundCount = unBuyChapters.size();
            // The discount is worked out from the chapters actually found (foundCount), not from maxCount.
            int money = getDiscountedPrice(foundCount, priceCount);
            int gold = 0;
            int coupon = 0;
            User user = UserManager.getUser();
            if (user != null) {
                // The gold balance is truncated to an int.
                gold = ((int) user.getAndroidGoldNum());
                coupon = user.getCoupon();
            }
            VipInfo vipInfo=UserManager.getVipInfo();



            // A score of 0, or VIP-free access, forces the price to 0 and shows the download label
            // and image. Otherwise the label depends on whether gold plus coupons cover the price;
            // for example 30 + 20 against 50 shows the buy label.
            if(getBook().getBookScore()==0){
                money=0;
                buyButton.setText("立即下载");
                batchTopImage.setImageResource(R.drawable.buy_for_batch_download);
            }else {
                final boolean vipFree=getBook().isVip()&&vipInfo!=null&&vipInfo.getVipFreeTime()>0;
                if(vipFree){
                    //VIP 免费时要展示立即下载
                    money=0;
                    buyButton.setText("立即下载");
                    batchTopImage.setImageResource(R.drawable.buy_for_batch_download);
                }else {
                    if (gold + coupon >= money) {
                        buyButton.setText("立即购买");
                    } else {
                        buyButton.setText("余额不足，充值并购买");
                    }
                    batchTopImage.setImageResource(R.drawable.buy_for_batch);
                }
            }
            buyCountView.setText(String.format(Locale.getDefault(),"已选：%d章",maxCount));
            // The struck-through original price appears only when the shown price differs from the
            // sum, including when the price was forced to 0. The strike flag is added and never
            // cleared.
            if(priceCount==money){
                priceView.setVisibility(View.GONE);
                priceUnitView.setVisibility(View.GONE);
            }else{
                priceView.setVisibility(View.VISIBLE);
                priceUnitView.setVisibility(View.VISIBLE);
                Paint paint=priceView.getPaint();
                paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                priceView.setText(""+priceCount);
                priceView.setTextColor(getResources().getColor(R.color.col_919191));
            }

            // Checks only the user's VIP free time, not whether the book is a VIP book. The
            // resulting flag drives the style set by BuyView.setStyleText.
            boolean isVip = vipInfo != null && vipInfo.getVipFreeTime() > 0;

            boolean hasDiscount=isVip&&money!=priceCount;

            newPriceView.setText(String.format(Locale.getDefault(),"%d金币", money));
            BuyView.setStyleText(hasDiscount,newPriceView);


            freeGoldView.setText(String.format(Locale.getDefault(),"余额：%d 金币 + %d 代金券",gold,coupon));

            // Passes on the requested count and the undiscounted sum.
            updateBatchBuyInfo(maxCount,priceCount,getBook());
        }
    }

}
