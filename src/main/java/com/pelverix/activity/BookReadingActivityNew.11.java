package com.pelverix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import reader.ReaderCallback;
import reader.ReaderLine;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.model.Book;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookDetailTask;
import com.pelverix.util.EventTracker;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.ShareBitmapUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.widget.BatteryView;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;

/**
 * Reading screen. It registers itself as the listener for clicks, touches, grid items, radio
 * groups, the seek bar and the reader callbacks, so every one of these events arrives in this one
 * instance.
 */
public class BookReadingActivityNew extends R2bActivity implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener ,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback,com.pelverix.core.ReaderPageCallback, ReaderListener {
    public static final Location location = new Location(BookReadingActivityNew.class.getName());
    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;
    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;
    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup shareBanShiGroup;
    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup shareBgGroup;
    private String shareContent;
    /**
     * Builds the excerpt-share style from the selected background (white, black or pink) and the
     * selected layout style (1 to 3). If no known background button is checked, it returns null,
     * and getCheckedRadioButtonId gives -1 when nothing is selected.
     */
    public TMP_MODE buildShareMode() {
        int rButtonId = shareBgGroup.getCheckedRadioButtonId();
        TMP_MODE rs=null;
        // As ARGB ints, -1 is 0xFFFFFFFF (opaque white) and 0 is fully transparent, so the style
        // branches switch between white and see-through fills.
        int bgColor = -1;
        int contentBgColor = -1;
        int iconRes = R.drawable.share_logo_yellow;
        int borderRes = 0;
        int corlor=Color.parseColor("#FFa3702d");
        // White background: style 1 adds a border and a light content fill, style 2 stays plain
        // white, and style 3 makes the content transparent and uses a darker text colour.
        if (rButtonId == R.id.layout_reader_share_white) {
            corlor=Color.parseColor("#FFa3702d");
            if (shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                iconRes = R.drawable.share_logo_yellow;
                borderRes = R.drawable.border_yellow;
                contentBgColor = Color.parseColor("#FFfaf6ed");
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                iconRes = R.drawable.share_logo_yellow;
                borderRes = 0;
                bgColor = -1;
                contentBgColor = -1;
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3){
                iconRes = R.drawable.share_logo_yellow;
                borderRes = 0;
                bgColor = -1;
                contentBgColor = 0;
                corlor=Color.parseColor("#FF5F2A1A");
            }
            // The object is created only after the style branch has finished, so the per-style
            // overrides above reach it. Only style 2 sets an accent colour; the other styles keep
            // the default of 0.
            rs=new TMP_MODE(bgColor, contentBgColor, iconRes, borderRes,corlor);
            if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                rs.setAccentColor(Color.parseColor("#FFEFD9AC"));
            }
        } else if (rButtonId == R.id.layout_reader_share_black) {
            // Black and pink set their defaults before checking the style. Style 2 assigns the
            // same values again, and style 3 replaces both fills with transparent.
            bgColor = Color.parseColor("#FF232323");
            contentBgColor = Color.parseColor("#FF232323");
            iconRes = R.drawable.share_logo_black;
            corlor=Color.parseColor("#FFA98D5F");
            if (shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                borderRes = R.drawable.border_black;
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                bgColor = Color.parseColor("#FF232323");
                contentBgColor = Color.parseColor("#FF232323");
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3){
                bgColor = 0;
                contentBgColor = 0;
            }
            rs=new TMP_MODE(bgColor, contentBgColor, iconRes, borderRes,corlor);
            if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                rs.setAccentColor(Color.parseColor("#FF443829"));
            }
        }else if (rButtonId == R.id.layout_reader_share_pink) {
            bgColor = Color.parseColor("#FFF5DEDD");
            contentBgColor = Color.parseColor("#FFF5DEDD");
            iconRes = R.drawable.share_logo_pink;
            corlor=Color.parseColor("#FF602B1A");
            if (shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                borderRes = R.drawable.border_pink;
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                bgColor = Color.parseColor("#FFF5DEDD");
                contentBgColor =  Color.parseColor("#FFF5DEDD");
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3){
                contentBgColor = 0;
                corlor=Color.parseColor("#FF5F2A1A");
                bgColor=0;
            }
            rs=new TMP_MODE(bgColor, contentBgColor, iconRes, borderRes,corlor);
            if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                rs.setAccentColor(Color.parseColor("#FFA77B73"));
            }
        }
       return rs;
    }
    /**
     * Serializable snapshot of the share styling. tertiaryColor receives the text colour chosen in
     * buildShareMode, and accentColor stays 0 unless it is set afterwards.
     */
    private static class TMP_MODE implements Serializable{
        /**
         * A fixed serialVersionUID keeps instances that were already serialized readable after
         * compatible field changes.
         */
        private static final long serialVersionUID=1L;
        private int backgroundColor;
        private int contentBgColor;
        private int iconRes;
        private int borderRes;
        private int tertiaryColor;
        private int accentColor=0;

        public TMP_MODE(int backgroundColor,int contentBgColor,int iconRes,int borderRes,int tertiaryColor){
            this.backgroundColor=backgroundColor;
            this.contentBgColor=contentBgColor;
            this.iconRes=iconRes;
            this.borderRes=borderRes;
            this.tertiaryColor=tertiaryColor;
        }

        public int getAccentColor() {
            return accentColor;
        }

        public void setAccentColor(int accentColor) {
            this.accentColor = accentColor;
        }

        public static long getFormatVersion(){
            return 1;
        }
        public int getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public int getContentBgColor() {
            return contentBgColor;
        }

        public void setContentBgColor(int contentBgColor) {
            this.contentBgColor = contentBgColor;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getBorderRes() {
            return borderRes;
        }

        public void setBorderRes(int borderRes) {
            this.borderRes = borderRes;
        }

        public int getTertiaryColor() {
            return tertiaryColor;
        }

        public void setTertiaryColor(int tertiaryColor) {
            this.tertiaryColor = tertiaryColor;
        }
    }
    /**
     * Static, so holding this callback does not hold the activity. run() reports the chosen style
     * label as an analytics event.
     */
    private static class TmpShareCallBack implements Serializable,Runnable{
        private String text;
        public TmpShareCallBack(String text){
            this.text=text;
        }
        @Override
        public void run() {
            EventTracker.onEvent("Read_Excerpt_Share", text);
        }
    }
    /**
     * The order matters. The old bitmap is recycled before the new capture to free its pixels, and
     * the capture happens before clearShareView, while the view still shows the excerpt.
     */
    private void shareExcerpt() {
        try {
            if (shareBitmap2 != null && !shareBitmap2.isRecycled()) {
                shareBitmap2.recycle();
            }
            // The field is cleared before capturing, so a capture that throws leaves null here
            // rather than a recycled bitmap.
            shareBitmap2 = null;
            shareBitmap2 = ShareBitmapUtil.capture(shareScrollView);
            pageTurnHelper.setShareData("", "", shareBitmap2);
            pageTurnHelper.show();
            StringBuilder sb=new StringBuilder();
            // Label format is style + colour, for example "社交+黑色" for style 2 on black. The label
            // is partial or empty when a group has no selection.
            if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1){
                sb.append("出版+");
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2){
                sb.append("社交+");
            }else if(shareBanShiGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3){
                sb.append("文艺+");
            }
            int rButtonId=shareBgGroup.getCheckedRadioButtonId();
            if (rButtonId == R.id.layout_reader_share_white) {
                sb.append("白色");
            }else if (rButtonId == R.id.layout_reader_share_black) {
                sb.append("黑色");
            } else if (rButtonId == R.id.layout_reader_share_pink) {
                sb.append("粉色");
            }
            pageTurnHelper.setShareCallback(new TmpShareCallBack(sb.toString()));
            clearShareView();
        } catch (Exception exc) {
            exc.printStackTrace();
            LogUtil.e(tag, "handShareSelectText err:", exc);
        }
        // This is outside the try, so the system UI is hidden again even when the capture or share
        // fails.
        hideSystemUi();
    }

    /**
     * Does nothing when book is null. Imported books use the default text straight away. Other
     * books fetch share text first, and shareContent keeps its previous value if the fetch fails
     * or returns nothing.
     */
    private void shareBook() {
        if (book != null) {
            if (book.isImportedBook()) {
                shareContent = ReaderHelper.getDefaultShareContent();
                inflateShareLayout(shareBanShiGroup.getCheckedRadioButtonId());
            } else {
                String url = "https://m.bookshelf.example/webapp/book/detail.html?bookid="
                        + book.getBookID() + "&appid=android_digest_share";
                new BookDetailTask(this, url) {

                    @Override
                    protected void onSuccess(Object bookJson)
                            throws Exception {
                        handleResult((String) bookJson);
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        showProgressDialog("");
                    }

                    /**
                     * 处理结果集
                     */
                    protected void handleResult(String result) throws Exception {
                        // Calls the parent's onSuccess, not the override above. Calling
                        // this.onSuccess here would loop back into handleResult.
                        super.onSuccess(result);
                        if (StringUtil.isNotEmpty(result)) {
                            shareContent = result;
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        closeProgressDialog();
                        // This runs in onFinally, so the share layout is inflated whether the
                        // fetch succeeded or failed.
                        inflateShareLayout(shareBanShiGroup.getCheckedRadioButtonId());
                    }

                }.execute();
            }
        }
    }
    /**
     * Holds the activity weakly so the synthesizer does not keep it alive. Only completion is
     * handled; the activity passed on may be null once it has been collected.
     */
    private static class SpeechListener implements SynthesizerListener{
        WeakReference<BookReadingActivityNew> activityRef;
        public SpeechListener(BookReadingActivityNew bookReadingActivity){
            activityRef=new WeakReference<BookReadingActivityNew>(bookReadingActivity);
        }

        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            handleSpeechResult(speechError,activityRef.get());
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    }
    /**
     * A non-zero init code means failure: the helper is released and cleared, and one specific
     * code also asks the user to start the helper app by hand.
     */
    private static class TtsInitListener implements InitListener{
        LinkedBlockingQueue<PageInfoPositionRecord> recordQueue;
        WeakReference<BookReadingActivityNew> activityRef;
        public TtsInitListener(LinkedBlockingQueue<PageInfoPositionRecord> recordQueue,BookReadingActivityNew bookReadingActivity){
            this.recordQueue=recordQueue;
            activityRef=new WeakReference<BookReadingActivityNew>(bookReadingActivity);
        }
        @Override
        public void onInit(int i) {
            if(activityRef==null||activityRef.get()==null)return;
            final BookReadingActivityNew activity=activityRef.get();
            if(i!=0){
                ToastUtil.show(SupperApplication.getInstance(),"初始化失败，ErrorCode="+i);
                activity.ttsHelper.release();
                activity.ttsHelper=null;
                if(i==21001){
                    SupperActivity.showAlertDialog(activity,"提示","请手动启动语记助手！","确定",null,null);
                }
                return;
            }
            // A success callback is accepted only once. If it arrives when the helper is gone or
            // already marked as initialised, it is treated as the service having been stopped by
            // the system, and the helper is torn down.
            if(activity.ttsHelper==null||activity.ttsHelper.isInited()){
                if(activity.ttsHelper!=null)
                    activity.ttsHelper.setInited(false);
                if(activity.ttsHelper!=null){
                    SupperActivity.showAlertDialog(activity,"温馨提示","讯飞语音服务已被系统停止，建议您先关闭掉一些其它程序再试试！","确定",null,null);
                    if(activity.ttsHelper!=null){
                        activity.ttsHelper.release();
                        activity.ttsHelper=null;
                    }
                }
                return;
            }
            activity.ttsHelper.setInited(true);
            activity.pauseSpeech();
            if(recordQueue!=null&&recordQueue.size()>0){
                // peek, not poll: the head record stays in the queue for speakQueue and only sets
                // the start position.
                PageInfoPositionRecord tmpPosition=recordQueue.peek();
                activity.ttsHelper.setStartPosition(tmpPosition);
                activity.speakQueue(recordQueue,true);
            }else{
                activity.restartSpeech();
            }

        }
    }
    /**
     * Search results are added only while the adapter is still alive. Book-status messages are
     * handled even after the adapter is gone. arg1 == 1 means the book exists; any other value
     * means it does not.
     */
    public static class SearchResultHandler extends Handler{
        private WeakReference<SearchResultAdapter> adapterRef=null;
        public SearchResultHandler(SearchResultAdapter adapter){
            if(adapter!=null){
                adapterRef=new WeakReference<SearchResultAdapter>(adapter);
            }
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(adapterRef!=null&&adapterRef.get()!=null){
                SearchResultAdapter adapter=adapterRef.get();
                if(msg.what== 1380095568){
                    adapter.addItem((ReglexUtil.SearchResult)msg.obj,null);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            if(msg.what==123456){
                BookDBStatus bookDBStatus=msg.arg1==1?BookDBStatus.exists:BookDBStatus.unexists;
                setBookDbStatus(bookDBStatus);
            }
        }
    }
    /**
     * 语音定时：每次执行计一秒，到时后停止朗读，否则发送剩余时间（mm:ss）。
     */
    public class SpeechTimerTask implements Runnable {
        /**
         * Meant to run once per second. Time is counted only while speech is playing, so paused
         * periods do not use up the limit.
         */
        long limitSeconds = 0L;
        private int minutes;

        public SpeechTimerTask(int minutes) {
            this.minutes = minutes;
            // Example: 30 minutes gives 1800 seconds.
            limitSeconds = minutes * 60;
        }

        @Override
        public void run() {
            // elapsedSeconds is shared and is not reset here, so whoever schedules a new timer
            // must reset it.
            if (elapsedSeconds.get() >= limitSeconds) {
                sendEmptyMessage(SettingService.MSG_TTS_TIMER_END);
                setTtsEnabled(false);
            } else if (ttsHelper != null && ttsHelper.isSpeaking()) {
                elapsedSeconds.addAndGet(1L);
                long remaining = limitSeconds - elapsedSeconds.get();
                // arg1 carries the configured minutes, so the receiver can tell which timer is
                // ticking.
                Message message = new Message();
                message.what = SettingService.MSG_TTS_TIMER_TICK;
                message.arg1 = minutes;
                long remainMinutes = remaining / 60L;
                long remainSeconds = remaining % 60L;
                // Example: 1799 seconds left shows as "29:59". Values over 99 minutes show three
                // digits.
                message.obj = (remainMinutes < 10L ? "0" + remainMinutes : "" + remainMinutes) + ":"
                        + (remainSeconds < 10L ? "0" + remainSeconds : "" + remainSeconds);
                sendMessage(message);
            }
        }
    }
    @Inject
    ReadRecordDao bookDao;
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;
    private volatile Book book=null;
    ReaderHelper pageTurnHelper;
    @InjectView(R.id.act_signle_buy_include_child_buy_dialog)
    View buyDialogView;
    @InjectView(R.id.act_signle_buy_include_child_buy_dialog_content)
    View buyDialogContent;
    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;
    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selEndIv;
    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;
    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;
    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;
    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;
    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;
    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;
    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;
    private volatile TTSHelper ttsHelper;
    @InjectView(R.id.layout_reader_bottom_menu_yunyin)
    View bottomMenuYunyin;
    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;
    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View commentsView;
    @InjectView(R.id.layout_reader_bottom_menu_night)
    View bottomMenuNight;

    ScheduledFuture autoSaveFuture;
    private volatile AtomicLong elapsedSeconds;
    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton timer30Button;
    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton timer60Button;
    @InjectView(R.id.act_book_reading_battery_tv)
    BatteryView batteryView;
    private Bitmap shareBitmap2;
    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                //获取当前电量
                int level = intent.getExtras().getInt("level");
                // The raw "level" extra is passed through without dividing by the "scale" extra.
                batteryView.setPower(level);
            }
        }

    }

    /**
     * Touches first go to a tappable line on the current page, which reopens its chapter. When
     * speech is on, taps in the middle third of the screen toggle the speech menu.
     */
    private class ReaderTouchListener implements MyTouchListener {

        float downX;
        float downY;

        @Override
        public boolean onMyTouch(MotionEvent event) {
            try {
                ArrayList<ReaderLine> rLines = null;
                PageInfo info = null;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Recorded on every down event, and used by both tap checks below.
                    downX = event.getX();
                    downY = event.getY();
                }
                if (readerView != null) {
                    info = readerView.getCurPageInfo();
                    if (info != null) {
                        rLines = info.getLines();
                    }
                }
                // Only applies when the page's second line has type 2.
                if (rLines != null && rLines.size() > 1&& rLines.get(1).getType() == 2) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ReaderLine rLine = rLines.get(1);
                        // Movement over 10 px on either axis counts as a drag, not a tap.
                        if (Math.abs(event.getX()-downX) > 10 ||Math.abs(event.getY()-downY) > 10)
                            return false;
                        LogUtil.e(tag, "startY=" + downY + ",rawStartY="
                                + rLine.getRawStartY() + ",rawEndY="
                                + rLine.getRawEndY());
                        // Strict bounds: a tap exactly on the line's top or bottom edge does not
                        // count.
                        if (downY > rLine.getRawStartY()
                                && downY < rLine.getRawEndY()) {
                            if(!NetworkUtil.isAvailable(SupperApplication.getInstance())){
                                ToastUtil.show(SupperApplication.getInstance(),"请把你的网络打开后再试！");
                                return true;
                            }
                                try {
                                    // Opens the current page's chapter by index, using a new
                                    // record that holds only that index.
                                    int chapterID = info.getChapter().getChapterIndex();
                                    ReadRecord tmpRecord = new ReadRecord();
                                    tmpRecord.setChapterIndex(chapterID);
                                    openRecord(tmpRecord,false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ttsHelper != null && ttsHelper.isSpeechOn()) {
                float x = event.getX();
                float y = event.getY();
                // An event exactly at the bottom-right pixel is ignored.
                if (x == SupperApplication.getScreenWidth() - 1 && y == SupperApplication.getScreenHeight() - 1) {
                    return false;
                }
                // Example: at 1080 px wide, only x values between 356.4 and 712.8 (exclusive) are
                // handled; touches at the edges pass through for page turning.
                if (x >= (SupperApplication.getScreenWidth() * 0.66f)
                        || x <= (SupperApplication.getScreenWidth() * 0.33f)) {
                    return false;
                }
                int actionInt = event.getAction();
                if (actionInt == MotionEvent.ACTION_UP) {
                    float deltaX = Math.abs(event.getX() - (downX));
                    float deltaY = Math.abs(event.getY() - (downY));
                    if (deltaX > 10 || deltaY > 10) return false;
                    toggleTtsMenu(false);
                    return true;
                }
                // While speech is on, every event in the middle band is consumed, but only a tap
                // that ends in an up event toggles the menu.
                return true;
            }
            return false;
        }
    }
}
