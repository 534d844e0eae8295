package com.pelverix.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import reader.ReaderLoadResult;
import reader.TextSelectionListener;

import ui.GlobalViewManager;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.BookDao2;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.task.AddToShelfTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.DeleteBookTask;
import com.pelverix.task.CheckBookExistTask;
import com.pelverix.task.online.BuyHistoryLoadTask;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserManager;
import com.pelverix.widget.SharePreTextView;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ScheduledFuture;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2bActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, TextSelectionListener, com.pelverix.core.ReaderCallback, ReaderListener {

  public final static Location location = new Location(BookReadingActivityNew.class.getName());

  //已购章节ID
  private static HashMap<String, String> buyHistory = null;

  /**
   * This status is static, so it is shared by every instance of the reader. It is written by the
   * existence check, by the add-to-shelf task and by SearchResultHandler, which is why it is
   * volatile.
   */
  private volatile static BookDBStatus bookDbStatus = BookDBStatus.unknow;

  @InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
  View bottomMenuTopLeftLayout;

  @InjectView(R.id.layout_reader_bottom_menu_title)
  TextView bottomMenuTitle;

  @InjectView(R.id.layout_reader_yuyin_menu_root)
  View ttsMenuRoot;

  @Inject
  BookDao2 bookDao;

  @Inject
  PageInfoPositionRecordDao pageInfoPositionRecordDao;

  @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
  RadioGroup shareBanShiGroup;

  @InjectView(R.id.layout_reader_share_bg_radio_group)
  RadioGroup shareBgGroup;

  @InjectView(R.id.layout_reader_share_root_layout)
  View shareRootLayout;

  Bitmap shareBitmap;

  @InjectView(R.id.layout_reader_share_top_scroll_view)
  ScrollView shareScrollView;

  ImageView bookLogoIv;

  ImageView bookQrCodeIv;

  SharePreTextView sharePreTextView;

  @InjectView(R.id.layout_reader_bottom_menu_top_layout)
  View bottomMenuTopLayout;

  @InjectView(R.id.layout_reader_yuyin_page_next)
  ImageView nextPageButton;

  @InjectView(R.id.layout_reader_yuyin_page_pre)
  ImageView pagePreView;

  @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
  ImageView pagePlayPauseView;

  @InjectView(R.id.layout_reader_yuyin_speaker_1)
  TextView speaker1View;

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

  @InjectView(R.id.act_read_sel_end_iv)
  ImageView selEndIv;

  @InjectView(R.id.act_read_sel_canvas_sv)
  SelectionView selectionView;

  @InjectView(R.id.layout_reader_style_content_group)
  ViewGroup styleContentGroup;

  @InjectView(R.id.layout_reader_style_root)
  ViewGroup styleRoot;

  @InjectView(R.id.layout_reader_style_seekbar_day)
  SeekBar daySeekBar2;

  @InjectView(R.id.layout_reader_style_seekbar_night)
  SeekBar nightSeekBar2;

  @InjectView(R.id.layout_reader_style_more_setting)
  TextView moreSettingView;

  @InjectView(R.id.layout_reader_bottom_menu_root)
  ViewGroup bottomMenuRoot;

  @InjectView(R.id.layout_reader_bottom_menu_more_iv)
  View bottomMenuMoreIv;

  @InjectView(R.id.layout_reader_bottom_menu_night)
  View bottomMenuNight;

  private volatile Book book = null;

  private static volatile ReaderStyle readerStyle = null;

  private volatile TTSHelper ttsHelper;

  private volatile List<OnLineChapterInfo> onLineChapters;

  boolean downloading;

  ScheduledFuture autoSaveFuture;

  SparseArray<TextView> menuTextViews;

  Animator.AnimatorListener animatorListener;

  String shareText;

  private String shareContent;

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      toggleBottomMenu();
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      // While speech is playing, volume keys go to the system and change the speech volume instead
      // of turning pages.
      if (ttsHelper != null && ttsHelper.isReady() && ttsHelper.isSpeaking()) {
        return super.onKeyDown(keyCode, event);
      }
      // In volume-key mode 1, volume down turns forward and volume up turns back.
      if (readerStyle != null && readerStyle.getVolumeKeyMode() == 1) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
          simulateTap(true);
        } else {
          simulateTap(false);
        }
        return true;
      }
    }
    // Repeated back events from a held key go to the superclass. Each press closes only the first
    // visible overlay, checked in this order. The reader exits only when none is open.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (styleRoot.getVisibility() == View.VISIBLE) {
        styleRoot.setVisibility(View.GONE);
        return true;
      }
      if (bottomMenuRoot.getVisibility() == View.VISIBLE) {
        toggleBottomMenu();
        return true;
      }
      if (ttsMenuRoot.getVisibility() == View.VISIBLE) {
        ttsMenuRoot.setVisibility(View.GONE);
        return true;
      }
      if (extraLayer != null && extraLayer.getVisibility() == View.VISIBLE) {
        hideExtraLayer();
        return true;
      }
      if (buyDialogView != null && buyDialogView.getVisibility() == View.VISIBLE) {
        hideBuyDialog();
        return true;
      }
      if (coverLayer != null && coverLayer.getVisibility() == View.VISIBLE) {
        hideCoverLayer();
        return true;
      }
      exitReader();
    } else {
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // In mode 1 the key-up events are consumed too, so the system does not react to the release.
    if (readerStyle != null && readerStyle.getVolumeKeyMode() == 1) {
      if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode
              == KeyEvent.KEYCODE_VOLUME_DOWN) {
        return true;
      }
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void onTextCopied(String text) {
    ToastUtil.show(this, "文本复制成功", Toast.LENGTH_LONG);
  }

  @Override
  public void onAddNote(String text, PageInfoPositionRecord record) {
    // Action type 1 is a note. The record is only saved by the note screen opened for request code
    // 11.
    record.setActionType(1);
    record.setCreateTime(System.currentTimeMillis());
    record.setBookId(this.book.getBookID());
    fillBookInfo(record);
    Intent intent = BookNoteAddActivity.createIntent(this, record);
    startActivityForResult(intent, 11);
  }

  private void fillBookInfo(PageInfoPositionRecord record) {
    if (record == null || book == null) {
      return;
    }
    record.setBookTitle(book.getBookTitle());
    record.setBookAuthor(book.getBookAuthor());
    record.setBookCoverUrl(book.getBookCoverURL());
    // A source of 0 or 1 is stored as "1", and every other source is stored as "0".
    if (this.book.getBookFrom() == 1 || this.book.getBookFrom() == 0) {
      record.setBookFrom(String.valueOf(1));
    } else {
      record.setBookFrom(String.valueOf(0));
    }
    record.setBookId(book.getBookID());
    // Op state 0 marks a live record. onDeleteRecord sets 2.
    record.setOpState(0);
    record.setLastModifyTime(System.currentTimeMillis());
  }

  @Override
  public void onUnderline(String text, PageInfoPositionRecord record) {
    // Action type 2 is an underline, which is saved at once.
    record.setActionType(2);
    record.setCreateTime(System.currentTimeMillis());
    record.setBookId(this.book.getBookID());
    fillBookInfo(record);
    if (pageInfoPositionRecordDao != null) {
      try {
        pageInfoPositionRecordDao.saveOrUpdate(record);
        // Listeners are notified first, then the page is reloaded so the new underline is drawn.
        ReaderLoadResult.notifyRecordChanged(record);
        loadCurrentPage(false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onTranslate(String text) {
    // Blank selections are ignored.
    if (text == null || text.trim().length() == 0) {
      return;
    }
    boolean networkAvailable = NetworkUtil.isAvailable(this);
    if (networkAvailable) {
      Intent intent = TranslationActivity.createIntent(this, text);
      startActivity(intent);
    } else {
      showNetWorkDialog("提示", "网络已断开,请设置网络");
    }
  }

  /**
   * Failures are logged and shown as a toast instead of being thrown.
   */
  private void loadCurrentPage(boolean isReLayout) {
    try {
      readerView.loadCurPageInfo(isReLayout);
    } catch (Exception e) {
      LogUtil.e(tag, "Exception:", e);
      ToastUtil.show(this, "加载当前页失败！");
    }
  }

  @Override
  public void onShareClick(String text) {
    shareText = text;
    LogUtil.e(tag, "onShareClick(),text=" + shareText);
    // Without prepared share content, the book-level share runs. Otherwise the share layout is
    // built for the checked style.
    if (StringUtil.isEmpty(shareContent)) {
      shareBook();
    } else {
      inflateShareLayout(shareBanShiGroup.getCheckedRadioButtonId());
    }
  }

  private void clearShareView() {
    if (bookQrCodeIv != null) {
      bookQrCodeIv.setImageDrawable(null);
    }

    // The views are detached before the bitmap is recycled, so nothing still draws it.
    if (shareScrollView.getChildCount() > 0) {
      shareScrollView.removeAllViews();
    }

    if (shareBitmap != null) {
      shareBitmap.recycle();
    }

    shareRootLayout.setVisibility(View.GONE);
  }

  @Override
  public void onDeleteRecord(PageInfoPositionRecord record) {
    if (pageInfoPositionRecordDao != null) {
      try {
        // Op state 2 marks the record as deleted, and it is saved instead of being removed.
        record.setOpState(2);
        record.setLastModifyTime(System.currentTimeMillis());
        pageInfoPositionRecordDao.saveOrUpdate(record);
        loadCurrentPage(false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onNetworkStateChanged(NetWorkEvent networkEvent) {
    if (networkEvent.isAvailable()) {
      LogUtil.d(tag, "当前网络可用,类型:" + networkEvent.getNetWorkType().name());
      return;
    }
    // Losing the network while speaking stops and releases the helper. If release fails, it is
    // tried once more. The field is cleared in every case.
    if (ttsHelper != null && ttsHelper.isSpeaking()) {
      try {
        ttsHelper.stop();
        ttsHelper.release();
        PageInfo pageInfo = readerView.getCurPageInfo();
        Queue<PageInfoPositionRecord> pageInfoPositionRecordQueue = pageInfo.getRecordQueue();
        if (pageInfoPositionRecordQueue != null && pageInfoPositionRecordQueue.size() > 0) {
          speakQueue(pageInfo.getRecordQueue(), true);
        }
      } catch (Exception e) {
        try {
          ttsHelper.release();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      ttsHelper = null;
    }
  }

  private void showReadingMenu() {
    beforeShowPopup();
    View popuView = layoutInflater.inflate(R.layout.popup_book_reading_menu, null);
    int marginRight = 5;
    // The popup width is 23 times 5 dp. At density 3 that is 15 × 23 = 345 px, and on a 1080 px
    // screen the x offset is 735.
    int marginWidth = ScreenUtil.dip2px(this, marginRight) * 23;

    final View searchView = popuView.findViewById(R.id.popup_book_reading_menu_search_tv);
    final View marketView = popuView.findViewById(R.id.popup_book_reading_menu_market_tv);
    final View bookDetailView = popuView.findViewById(R.id.popup_book_reading_menu_book_detail);
    final View shareView = popuView.findViewById(R.id.popup_book_reading_menu_share);
    final View bookLayoutView = popuView.findViewById(R.id.popup_book_reading_menu_book_layout);

    // The layout option appears only for downloaded books.
    if (book.isDownloadBook()) {
      bookLayoutView.setVisibility(View.VISIBLE);
    } else {
      bookLayoutView.setVisibility(View.GONE);
    }

    searchView.setOnClickListener(this);
    shareView.setOnClickListener(this);
    bookDetailView.setOnClickListener(this);
    marketView.setOnClickListener(this);

    // Any open popup is dismissed before its reference is overwritten.
    if (popupWindow != null) {
      dismissPopup();
    }

    popupWindow = new PopupWindow(popuView, marginWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popuView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissPopup();
      }
    });
    // A non-null background lets the popup close on outside touches and back on older platform
    // versions.
    popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // This offset places the popup's right edge at the screen's right edge when the anchor starts
    // at x 0.
    int x = SupperApplication.getScreenWidth() - marginWidth;

    popupWindow.showAsDropDown(bottomMenuTopLayout, x, 0);
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        hideMoreMenuAnim();
      }
    });
    GlobalViewManager.getInstance().apply(popuView);
  }

  private void loadBuyHistory() {
    // History is fetched only for online books with a positive score. It is skipped when the
    // shared map already has entries.
    if (book == null || book.getBookType() != Book.BookType.ONLINE || book.getBookScore() <= 0) {
      return;
    }
    if (loadPayTypes() != null && loadPayTypes().size() > 0) {
      return;
    }
    new BuyHistoryLoadTask(this, book.getBookID(), Request_Type_For_Buyed_List.load_by_auto) {
      @Override
      protected void onSuccess(Object o) throws Exception {
        handleBuyHistory((HashMap<String, String>) o);
      }

      protected void handleBuyHistory(HashMap<String, String> payTypes) throws Exception {
        super.onSuccess(payTypes);
        if (payTypes != null && payTypes.size() > 0) {
          setBuyHistory(payTypes);
        }
        // The buy button is hidden only when the book must be bought whole and at least one
        // purchase is recorded.
        if (loadPayTypes() != null && loadPayTypes().size() > 0 && BookReadingActivityNew.this.book.isNeedBuyAll()) {
          BookReadingActivityNew.this.setBuyButtonVisible2(false, "loadBuyHistoryByBookId()");
        }
      }

      @Override
      protected boolean isShowLoading() {
        return false;
      }
    }.execute();
  }

  /**
   * A null map is ignored, and any other map replaces the whole history.
   */
  public static void setBuyHistory(HashMap<String, String> payTypes) {
    if (payTypes != null) {
      buyHistory = payTypes;
    }
  }

  /**
   * This never returns null, because an empty map is created on demand.
   */
  public static HashMap<String, String> loadPayTypes() {
    if (buyHistory == null) {
      buyHistory = new HashMap<String, String>();
    }
    return buyHistory;
  }

  public static boolean isChapterBought(String cid) {
    // An empty chapter ID is never reported as bought.
    return StringUtil.isNotEmpty(cid) && loadPayTypes() != null && loadPayTypes().containsKey(cid);
  }

  public static void markChapterBought(String cid) {
    loadPayTypes().put(cid, "");
  }

  /**
   * The shared map is emptied before the reference is dropped, so anyone still holding the same
   * map sees it cleared.
   */
  private static void clearBuyHistory() {

    if (loadPayTypes() != null) {
      loadPayTypes().clear();
    }
    buyHistory = null;
  }

  public static void setBookDbStatus(BookDBStatus ds) {
    bookDbStatus = ds;
  }

  private void resetBookDbStatus() {
    bookDbStatus = BookDBStatus.unknow;
  }

  private void checkBookInDb(Book book) {
    if (book.getBookType() != Book.BookType.ONLINE) {
      // Local books need no database check.
      bookDbStatus = BookDBStatus.unknow; //本地书籍，无需检查
      return;
    }
    //检查
    new CheckBookExistTask(this, book, new BookReadingActivityNew.SearchResultHandler(null)) {
      @Override
      protected void onSuccess(Object o) throws Exception {
        handleBookExists((Boolean) o);
      }

      protected void handleBookExists(Boolean exs) throws Exception {
        super.onSuccess(exs);
        // Once existence is known, the online chapter list is taken from the task and every
        // chapter is queued for download.
        setBookDbStatus(exs ? BookDBStatus.exists : BookDBStatus.unexists);
        BookReadingActivityNew.this.onLineChapters = getOnLineChapters();
        BookReadingActivityNew.this.downloadOnlineChapters();
      }
    }.execute();
  }

  private void downloadChapters(boolean addShelf) {
    // This flag is shared with deleteBook, so an add and a delete cannot run at the same time. It
    // is cleared in onFinally whatever the outcome.
    if (downloading) {
      return;
    }
    downloading = true;
    new AddToShelfTask(this, book, addShelf) {

      @Override
      protected void onSuccess(Object o) throws Exception {
        handleAddToShelf((Boolean) o);
      }

      protected void handleAddToShelf(Boolean ret) throws Exception {
        super.onSuccess(ret);
        // Any successful completion marks the book as existing, whatever the returned Boolean is.
        setBookDbStatus(BookDBStatus.exists);
      }

      @Override
      protected void onFinally() throws RuntimeException {
        super.onFinally();
        BookReadingActivityNew.this.hideLoading();
        BookReadingActivityNew.this.downloading = false;
        if (shouldFinish()) {
          BookReadingActivityNew.this.finish();
        }
      }
    }.execute();
  }

  private void deleteBook() {
    if (downloading) {
      return;
    }
    downloading = true;
    new DeleteBookTask(this, book) {

      @Override
      protected void onFinally() throws RuntimeException {
        super.onFinally();
        BookReadingActivityNew.this.downloading = false;
        // The reader closes after the delete task ends, whether it succeeded or failed.
        BookReadingActivityNew.this.finish();
      }
    }.execute();
  }

  private void downloadOnlineChapters() {
    if (onLineChapters == null || onLineChapters.size() == 0) {
      return;
    }
    User user = UserManager.getUser();
    // A guest downloads with an empty user ID.
    String uid = "";
    if (user != null) {
      uid = user.getUserID();
    }
    for (OnLineChapterInfo onLineChapterInfo : onLineChapters) {
      // One download task is started per chapter.
      ChapterDownloadTask.startDownload(BaseApplication.getDefaultMessageSender(), null, onLineChapterInfo, uid, book.getBookID());
    }

  }

  private void showFullBookBuyDialog(final OnLineChapterInfo chapter, final int acIndex) {
    // The book score is converted to whole units by multiplying by 100 and rounding, so a score of
    // 2.5 gives 250. A VIP with free time left pays 80% of that, so 250 becomes 200.
    int payMoney = Math.round(book.getBookScore() * 100);
    int userGold = 0;
    int userCoupon = 0;
    User user = UserManager.getUser();
    if (user != null) {
      userGold = (int) user.getAndroidGoldNum();
      userCoupon = user.getCoupon();
    }
    int discountMoney = payMoney;
    VipInfo vipInfo = UserManager.getVipInfo();
    if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
      discountMoney = Math.round(payMoney * 0.8f);
    }

    Bundle bundle = new Bundle();
    bundle.putInt("pay_num", payMoney);
    bundle.putString("cid", chapter.getId());
    bundle.putInt("from", acIndex);
    bundle.putInt("dis_num", discountMoney);
    bundle.putInt("bal", userGold);
    bundle.putInt("coupon", userCoupon);

    this.showBuyDialog(this, "全本购买", payMoney, discountMoney, userGold, userCoupon, new ProxyOnClickListener.DialogCallBack() {
      @Override
      public void onOK(Bundle bundle) {
        // The balance is read from "bal" into disNum, so this tests balance plus coupon against
        // the discounted price. With bal 150, coupon 30 and dis_num 200 the result is -20, so the
        // recharge screen opens instead of the purchase.
        int disNum = bundle.getInt("bal");
        int userCoupon = bundle.getInt("coupon");
        int onePayNum = bundle.getInt("dis_num");
        int acInd = bundle.getInt("from");
        if (disNum + userCoupon - onePayNum < 0) {
          startActivity(R1Activity.createIntent(SupperApplication.getContext(), PAY_TYPE.alipay));
        } else {
          downloadAllChapters(bundle.getString("cid"), bundle.getInt("dis_num"), acInd);
        }
      }

      @Override
      public void onCancel(Bundle bundle) {
        int acInd = bundle.getInt("from");
        // A "from" value of -1 means cancelling reopens the book at chapter 0.
        if (acInd == -1) {
          ReadRecord record = new ReadRecord();
          record.setBookId(book.getBookID());
          record.setChapterIndex(0);
          openRecord(record, false);
        }

      }
    }, bundle, book);

  }

  /**
   * The adapter is held weakly, so pending messages do not keep it alive.
   */
  public static class SearchResultHandler extends Handler {

    private WeakReference<SearchResultAdapter> adapterRef = null;

    public SearchResultHandler(SearchResultAdapter adapter) {
      if (adapter != null) {
        adapterRef = new WeakReference<SearchResultAdapter>(adapter);
      }
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Search results are added only while the adapter is still reachable. Otherwise such
      // messages are dropped.
      if (adapterRef != null && adapterRef.get() != null) {
        SearchResultAdapter adapter = adapterRef.get();
        if (msg.what == 1380095568) {
          adapter.addItem((ReglexUtil.SearchResult) msg.obj, null);
          adapter.notifyDataSetChanged();
          return;
        }
      }
      // arg1 equal to 1 means the book exists, and any other value means it does not.
      if (msg.what == 123456) {
        boolean exists = msg.arg1 == 1;
        setBookDbStatus(exists ? BookDBStatus.exists : BookDBStatus.unexists);
      }

    }
  }

}
