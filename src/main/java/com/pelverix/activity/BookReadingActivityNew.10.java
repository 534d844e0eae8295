package com.pelverix.activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import api.BaseApi;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.google.zxing.WriterException;
import com.iflytek.cloud.SpeechError;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.BookDao2;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserManager;
import com.pelverix.util.ImageLoader;
import com.pelverix.widget.SharePreTextView;
import com.lg.qrcode.sample.CaptureActivity;
import java.io.Serializable;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2bActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, callback.ReaderCallback, com.pelverix.core.ReaderCallback, com.pelverix.core.ReaderListener {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());
    @Inject
    BookDao2 bookDao;
    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountText;
    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup shareBanShiGroup; // 分享-版式切换
    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup shareBgGroup; // 分享-背景切换
    @InjectView(R.id.layout_reader_share_btn)
    View shareButton; // 分享-分享按钮
    @InjectView(R.id.layout_reader_share_root_layout)
    View shareRootLayout; // 分享-根视图
    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareCloseView; // 关闭分享
    Bitmap shareBitmap; // 分享使用的二维码bitmap
    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView; // 可滚动的分享容器
    ViewGroup contentContainer;
    ImageView bookLogoIv; // logo
    ImageView bookQrCodeIv; // 二维码图片
    SharePreTextView sharePreTextView; // 分享文字预览视图
    TextView bookTitleChapterTv; //书名显示
    TextView bookChapterTv; //章节名显示
    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog)
    View buyDialogView;

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog_content)
    View buyDialogContent;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;

    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selEndIv;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;

    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMoreIv;

    private volatile Book book = null;

    private AtomicBoolean autoFlag;

    private boolean buyFlag;

    private volatile int currentIndex;

    private volatile TTSHelper ttsHelper;

    private volatile PageInfo currentPageInfo;

    String shareText;

    private String shareContent;

    /**
     * Colour and resource set for one share style. accentColor is not in the constructor and stays
     * 0 until setAccentColor is called.
     */
    private static class TMP_MODE implements Serializable {
        private static final long serialVersionUID = 1L;
        private int backgroundColor; // 背景色
        private int contentBgColor; // 分享内容填充背景色
        private int iconRes; // 图标
        private int borderRes; // 内容父视图背景资源
        private int accentColor = 0; // 强调色
        private int tertiaryColor; // 文字及线条颜色

        public TMP_MODE(int backgroundColor, int contentBgColor, int iconRes, int borderRes, int tertiaryColor) {
            this.backgroundColor = backgroundColor;
            this.contentBgColor = contentBgColor;
            this.iconRes = iconRes;
            this.borderRes = borderRes;
            this.tertiaryColor = tertiaryColor;
        }

        public int getAccentColor() {
            return accentColor;
        }

        public void setAccentColor(int accentColor) {
            this.accentColor = accentColor;
        }

        public static long getFormatVersion() {
            return 1L;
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
     * Handles the end of one spoken segment. An error only shows a toast and stops the chain.
     * Otherwise it speaks the next queued record of the current page, or moves on to the next page
     * when the queue is empty. Nothing happens once the activity is destroyed.
     */
    private static void handleSpeechResult(SpeechError e, final BookReadingActivityNew activity) {
        if (activity == null || activity.isSelfDestoryed()) {
            return;
        }

        if (e != null) {
            String message = e.getPlainDescription(true);

            Bundle bundle = new Bundle();
            bundle.putString("err_msg", message);

            // The message travels in a Bundle so the UI task reads it through getExtra() instead
            // of holding the SpeechError.
            activity.postRunOnUi(new UITask(SupperApplication.getInstance(), bundle) {

                @Override
                public void run() {
                    String errMsg = getExtra().getString("err_msg");
                    ToastUtil.show(SupperApplication.getInstance(), errMsg);
                }
            });
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // poll() removes the record, so each record is spoken once. An empty queue
                    // means the current page is finished.
                    PageInfoPositionRecord p = activity.ttsHelper.getRecordQueue().poll();
                    if (p != null) {
                        // The record is set as current and as the speak record before redrawing,
                        // so the highlight and the voice stay on the same text.
                        activity.ttsHelper.setCurrentRecord(p);
                        activity.readerView.reDraw(p);
                        activity.ttsHelper.setSpeakRecord(p);

                        int code = activity.ttsHelper.startSpeaking();


                        if (code != 0) {
                            // 21001 gets an install tip instead of the generic toast. Any other
                            // non-zero code is shown with its number.
                            if (code == 21001) {
                                TTSHelper.showInstallTip(activity);
                            } else {
                                ToastUtil.show(SupperApplication.getInstance(), "(b)" + "语音合成失败,错误码: " + code);
                            }
                        }
                    } else {
                        try {
                            // On the last page the chain stops here. With autoFlag set, one final
                            // notice is spoken first; no further page is loaded.
                            if (activity.readerView.getHelper().isLastPage()) {
                                if (activity.autoFlag.get()) {
                                    if (activity.ttsHelper != null) {
                                        activity.ttsHelper.setSpeakText("已读完最后一章");
                                        activity.ttsHelper.startSpeaking();
                                    }
                                }
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // With buyFlag set, the page is not loaded here. A simulated tap moves on
                        // instead.
                        if (activity.buyFlag) {
                            activity.simulateTap(true);
                        } else {
                            // Before the first page change, the start record of the page being
                            // read is saved as the speak start, so it marks where speaking began.
                            if (activity.currentIndex == 0) {
                                PageInfo pageInfo = activity.readerView.getCurPageInfo();
                                if (pageInfo != null) {
                                    PageInfoPositionRecord rn = pageInfo.getStartRecord();
                                    activity.readerView.getHelper().setSpeakStartRecord(rn);
                                }
                            }
                            activity.currentIndex += 1;
                            // When the next page has no records, nothing more is queued and
                            // speaking stops. The read record is still saved.
                            activity.currentPageInfo = activity.readerView.loadNextPageInfoByTTSHelper(activity.buyFlag);
                            if (activity.currentPageInfo != null) {
                                Queue<PageInfoPositionRecord> records = activity.currentPageInfo.getRecordQueue();
                                if (records != null && records.size() > 0) {
                                    activity.speakQueueIfReady(records);
                                }
                            }
                            activity.saveReadRecord(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies the chosen layout and background to the current share card: QR code size and
     * colours, text colours, logo, border and per-layout decoration. Requires inflateShareLayout
     * to have set contentContainer and sharePreTextView.
     */
    private void refreshShareView() {
        TMP_MODE model = buildShareMode();
        int checkedId = shareBanShiGroup.getCheckedRadioButtonId();
        // QR size is 58, 48 or 50 dp for layouts 1, 2 and 3, and 0 when no layout is checked.
        int bitmapSize = checkedId == R.id.layout_reader_share_ban_shi_1 ? ScreenUtil.dip2px(this, 58) : checkedId == R.id.layout_reader_share_ban_shi_2 ? ScreenUtil.dip2px(this, 48) : checkedId == R.id.layout_reader_share_ban_shi_3 ? ScreenUtil.dip2px(this, 50) : 0;

        bookQrCodeIv = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_qr_code);
        // The drawable is cleared before recycling, so the ImageView never draws a recycled
        // bitmap.
        bookQrCodeIv.setImageDrawable(null);
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        shareBitmap = null;
        try {
            int fColor = model.getTertiaryColor();
            int bgColor = 0;
            boolean hasBg = false;
            if (shareBgGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_black) {
                // On the black background the QR colours change per layout. Layout 1 swaps the
                // content and text colours. The others draw dark modules on a coloured backing.
                if (checkedId == R.id.layout_reader_share_ban_shi_1) {
                    fColor = model.getContentBgColor();
                    bgColor = model.getTertiaryColor();
                    hasBg = true;
                } else if (checkedId == R.id.layout_reader_share_ban_shi_2) {
                    fColor = Color.parseColor("#232323");
                    bgColor = Color.parseColor("#A98D5F");
                    hasBg = true;
                } else if (checkedId == R.id.layout_reader_share_ban_shi_3) {
                    fColor = Color.parseColor("#232323");
                    bgColor = model.getTertiaryColor();
                    hasBg = true;
                } else {
                    hasBg = true;
                }
            }
            String barcode = shareContent;
            // Imported books use the default QR content instead of shareContent.
            if (book.isImportedBook()) {
                barcode = ReaderHelper.getDefaultQrContent();
            }
            shareBitmap = CaptureActivity.createQrCode(barcode, bitmapSize, null, fColor);
            bookQrCodeIv.setImageDrawable(new BitmapDrawable(getResources(), shareBitmap));
            if (hasBg) {
                int pd = ScreenUtil.dip2px(this, 1);

                bookQrCodeIv.setBackgroundColor(bgColor);
                bookQrCodeIv.setPadding(pd, pd, pd, pd);
            } else {
                bookQrCodeIv.setBackgroundColor(0);
                bookQrCodeIv.setPadding(0, 0, 0, 0);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        sharePreTextView.setBgColor(model.getContentBgColor(), model.getTertiaryColor());
        sharePreTextView.setLineColor(model.getAccentColor());

        bookTitleChapterTv.setTextColor(model.getTertiaryColor());
        bookChapterTv.setTextColor(model.getTertiaryColor());

        bookLogoIv.setImageResource(model.getIconRes());
        // A border resource of 0 means none, so the existing background is kept.
        if (model.getBorderRes() != 0) {
            ((View) sharePreTextView.getParent()).setBackgroundResource(model.getBorderRes());
        }
        if (checkedId == R.id.layout_reader_share_ban_shi_1) {
            contentContainer.setBackgroundColor(model.getBackgroundColor());
            ImageView coverIv = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_cover);
            ImageLoader.loadImage(book.getGenericBookCoverURL(), book, coverIv);
        } else if (checkedId == R.id.layout_reader_share_ban_shi_2) {
            contentContainer.setBackgroundColor(model.getBackgroundColor());
            ImageView yings_Before = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView yinghao_After = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            ImageView head_iv = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_user_header_iv);
            TextView id_tv = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            id_tv.setTextColor(model.getTertiaryColor());
            TextView date_tv = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            date_tv.setTextColor(model.getTertiaryColor());

            User user = UserManager.getCurrentUser();
            if (user != null) {
                ImageLoader.loadImage(BaseApi.getImageUrl(user.getUserIconURL()), user, head_iv);
                id_tv.setText(user.getTempNickNameBy());
            }
            date_tv.setText(DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd"));
            yings_Before.setColorFilter(model.getAccentColor());
            yinghao_After.setColorFilter(model.getAccentColor());
            int bgCheckId = shareBgGroup.getCheckedRadioButtonId();
            int col_default = getResources().getColor(R.color.col_353C46);
            int col_gray = getResources().getColor(R.color.col_919191);
            // These override the tertiary colours set above. The final user and date colours
            // depend only on the background choice.
            if (bgCheckId == R.id.layout_reader_share_black) {
                id_tv.setTextColor(col_gray);
                date_tv.setTextColor(col_gray);
            } else {
                id_tv.setTextColor(col_default);
                date_tv.setTextColor(col_gray);
            }
        } else if (checkedId == R.id.layout_reader_share_ban_shi_3) {
            ImageView yings_Before = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView yinghao_After = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            TextView id_tv = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            id_tv.setTextColor(model.getTertiaryColor());
            TextView date_tv = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            date_tv.setTextColor(model.getTertiaryColor());

            User user = UserManager.getCurrentUser();
            if (user != null) {
                id_tv.setText(user.getTempNickNameBy());
            }
            date_tv.setText(DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd"));
            int bgCheckId = shareBgGroup.getCheckedRadioButtonId();
            // With no background checked, layout 3 keeps its previous images and background.
            if (bgCheckId == R.id.layout_reader_share_white) {
                yings_Before.setImageResource(R.drawable.bs3_white_img_top);
                yinghao_After.setImageResource(R.drawable.bs3_white_img_bottom);
                contentContainer.setBackgroundResource(R.drawable.bs3_bg_white);
            } else if (bgCheckId == R.id.layout_reader_share_black) {
                yings_Before.setImageResource(R.drawable.bs3_black_img_top);
                yinghao_After.setImageResource(R.drawable.bs3_black_img_bottom);
                contentContainer.setBackgroundResource(R.drawable.bs3_bg_black);
            } else if (bgCheckId == R.id.layout_reader_share_pink) {
                yings_Before.setImageResource(R.drawable.bs3_pink_img_top);
                yinghao_After.setImageResource(R.drawable.bs3_pink_img_bottom);
                contentContainer.setBackgroundResource(R.drawable.bs3_bg_pink);
            }
            TextView id_tv2 = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo_tv);
            View line_before = contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_before);
            View line_after = contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_after);
            id_tv2.setTextColor(model.getTertiaryColor());
            line_before.setBackgroundColor(model.getTertiaryColor());
            line_after.setBackgroundColor(model.getTertiaryColor());
        }
    }

    /**
     * Replaces the share preview with the layout for checkResId. Sizing and colouring are deferred
     * until the views have been laid out.
     */
    private void inflateShareLayout(int checkResId) {
        try {
            // A ScrollView accepts only one direct child, so the previous preview must be removed
            // before the new one is added.
            if (shareScrollView.getChildCount() > 0) {
                shareScrollView.removeAllViews();
            }
            final int shareLayoutId = checkResId;
            if (checkResId == R.id.layout_reader_share_ban_shi_1) {
                // attachToRoot is false, so the root gets ScrollView layout params without being
                // attached. It is added later by addView.
                contentContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_1, shareScrollView, false);
            } else if (checkResId == R.id.layout_reader_share_ban_shi_2) {
                contentContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_2, shareScrollView, false);
            } else if (checkResId == R.id.layout_reader_share_ban_shi_3) {
                contentContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_3, shareScrollView, false);
            }
            final ViewGroup previewLayout = (ViewGroup) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_pre_content_layout);
            bookLogoIv = (ImageView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo);
            bookTitleChapterTv = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_title_chapter);
            bookTitleChapterTv.setText("摘自 《" + book.getBookTitle() + "》");
            bookChapterTv = (TextView) contentContainer.findViewById(R.id.layout_reader_share_ban_shi_book_chapter);
            bookChapterTv.setText(readerView.getHelper().getChapterTitle());
            // These listeners are set again on every inflate. Each call replaces the previous
            // listener, so they do not pile up.
            shareCloseView.setOnClickListener(this);
            shareBgGroup.setOnCheckedChangeListener(this);
            shareBanShiGroup.setOnCheckedChangeListener(this);
            shareButton.setOnClickListener(this);
            shareRootLayout.setOnClickListener(this);
            shareScrollView.addView(contentContainer);
            shareRootLayout.setVisibility(View.VISIBLE);
            // Widths are still 0 before layout. Posting runs this after the root becomes visible
            // and is measured, so previewLayout.getWidth() is real.
            shareRootLayout.post(new Runnable() {
                @Override
                public void run() {
                    TMP_MODE model = buildShareMode();
                    int fillAndLineColor = model.getTertiaryColor();
                    int hintColor = model.getContentBgColor();
                    // Caps the card height. For example, a 1920 px screen at density 3 gives 1920
                    // - 627 = 1293 px at most.
                    int maxHeight = SupperApplication.getScreenHeight() - ScreenUtil.dip2px(SupperApplication.getInstance(), 209);// 内容区域的最大高度
                    int titleAndFooterPadding = ScreenUtil.dip2px(SupperApplication.getInstance(), 20);
                    int preWidth = previewLayout.getWidth();
                    int total = 0;
                    if (shareLayoutId == R.id.layout_reader_share_ban_shi_1) {
                        // These 34 are raw pixels, not dp. They are taken off the width and added
                        // to the height.
                        int topBottom = 34;
                        int decorHeight = ScreenUtil.dip2px(SupperApplication.getInstance(), 154);
                        preWidth = previewLayout.getWidth() - topBottom;
                        sharePreTextView = new SharePreTextView(previewLayout.getContext(), preWidth, shareText, hintColor, fillAndLineColor);
                        int allH = sharePreTextView.getAllChildViewHeight();
                        // For example, text height 600 px plus 154 dp (462 px at density 3) plus
                        // 34 gives 1096, which stays under the 1293 cap.
                        total = topBottom + allH + decorHeight;
                    } else if (shareLayoutId == R.id.layout_reader_share_ban_shi_2) {
                        int decorHeight = ScreenUtil.dip2px(SupperApplication.getInstance(), 182);
                        sharePreTextView = new SharePreTextView(previewLayout.getContext(), preWidth, shareText, hintColor, fillAndLineColor);
                        sharePreTextView.setLineColor(model.getAccentColor());
                        sharePreTextView.setPaddingBySelf(0, titleAndFooterPadding, 0, titleAndFooterPadding);
                        int allH = sharePreTextView.getAllChildViewHeight();
                        total = allH + decorHeight;
                    } else if (shareLayoutId == R.id.layout_reader_share_ban_shi_3) {
                        int decorHeight = ScreenUtil.dip2px(SupperApplication.getInstance(), 207);
                        sharePreTextView = new SharePreTextView(previewLayout.getContext(), preWidth, shareText, hintColor, fillAndLineColor);
                        sharePreTextView.setPaddingBySelf(0, titleAndFooterPadding, 0, titleAndFooterPadding);
                        int allH = sharePreTextView.getAllChildViewHeight();
                        total = allH + decorHeight;
                    }
                    // The text view gets its own full height even when the container is clamped
                    // below it. The ScrollView then scrolls the overflow.
                    previewLayout.addView(sharePreTextView, new ViewGroup.LayoutParams(preWidth, sharePreTextView.getAllChildViewHeight()));

                    int finalTotal = Math.min(total, maxHeight);
                    ViewGroup.LayoutParams p = contentContainer.getLayoutParams();
                    p.height = finalTotal;
                    contentContainer.setLayoutParams(p);


                    // Must run last, because it colours sharePreTextView, which only exists after
                    // this runnable.
                    refreshShareView();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
