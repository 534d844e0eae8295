/*
 * Draws pages that a ReaderHelper lays out, and coordinates paging, selection and asynchronous
 * chapter loads. helper holds the chapter and the position in it. rebuildPage asks it for the page
 * and reloads the chapter's marks from the database, and onDraw paints helper.getPageRows() in
 * night or theme colours. Touches are judged on release: an open selection is dismissed first,
 * then a swipe, a long hold or a tap zone decides. chapterLoading blocks paging while a
 * ReaderAsyncTask fetches a neighbouring chapter, whose result replaces helper through setHelper.
 */
package com.pelverix.core.wdiget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.ReaderHelper;
import com.pelverix.core.FontThemeProvider;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.FontStyle;
import com.pelverix.model.FontTheme;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.task.ReaderAsyncTask;

import java.util.ArrayList;
import java.util.List;

import reader.ReaderEventListener;
import reader.ReaderLoadResult;
import reader.TextSelectionListener;
import roboguice.RoboGuice;

/**
 * The reading surface: draws the current page's rows of text on the canvas and turns pages on
 * taps and swipes. Taps on the left third go back, on the right third forward, in the middle the
 * listener's menu opens. A long press selects the paragraph under the finger and shows the
 * selection bar. Past the first or last page of a chapter the neighbouring chapter is loaded.
 */
public class SimpleReaderView extends View {

    /** Ground and text colours of night mode; by day those of the style's background theme. */
    private static final int[] NIGHT = {0xff101418, 0xff8a93a0};
    /**
     * Body text size in pixels when there is no style or its size is not positive; titles are
     * drawn at 1.3 times the body size.
     */
    private static final int DEFAULT_FONT_PX = 48;
    /**
     * Compared only on release: a non-swipe release at least this long after the down counts as a
     * long press, with nothing firing while the finger is still held.
     */
    private static final long LONG_PRESS_MS = 600;

    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fills the background of rows inside markRecord's range; see isMarked.
     */
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Null before the first chapter arrives and after changeToNewBook, and almost every method
     * returns early on null.
     */
    private ReaderHelper helper;
    private PageInfo curPageInfo;
    private int pageStyle = 0;
    /**
     * The range being read aloud; it is only drawn while its chapter index equals the helper's.
     */
    private PageInfoPositionRecord markRecord;
    /**
     * Set just before a ReaderAsyncTask starts and cleared in both of its callbacks. nextPage and
     * prevPage do nothing while it is true.
     */
    private boolean chapterLoading = false;
    private boolean paused = false;

    private ReaderListener userListener;
    private ReaderEventListener eventListener;
    private TextSelectionListener selectionListener;
    private MyTouchListener myTouchListener;
    private ImageView selStartView, selEndView;
    private SelectionView selectionView;
    /**
     * Non-null exactly while a paragraph is selected; handleUp uses it to make the next release
     * only dismiss the selection.
     */
    private String selectedText;
    /**
     * resetSelectView does not clear this, so it is meaningful only while selectedText is
     * non-null.
     */
    private int selectedLine = -1;
    /** Notes and underlines of the loaded chapter (not deleted), drawn underlined. */
    private final List<PageInfoPositionRecord> marks = new ArrayList<PageInfoPositionRecord>();

    /**
     * Recorded on ACTION_DOWN and compared with the release in handleUp.
     */
    private float downX, downY;
    private long downTime;

    public SimpleReaderView(Context context) {
        this(context, null);
    }

    public SimpleReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        markPaint.setColor(0x33529bff);
        // helper is still null here, so the default size and a typeface for a null font URL are
        // applied until a chapter arrives.
        applyFont();
    }

    // ---------------------------------------------------------------- listeners and parts

    public void setUserActionListener(ReaderListener listener, ReaderEventListener eventListener) {
        this.userListener = listener;
        this.eventListener = eventListener;
    }

    public void setOnTextSelectedListener(TextSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setMyTouchListener(MyTouchListener listener) {
        this.myTouchListener = listener;
    }

    public MyTouchListener getMyTouchListener() {
        return myTouchListener;
    }

    public void setSelectView(ImageView startView, ImageView endView, SelectionView selectionView) {
        this.selStartView = startView;
        this.selEndView = endView;
        this.selectionView = selectionView;
        if (selectionView != null) {
            // Routes the bar's action index back into this view, where the selected text and line
            // are known.
            selectionView.setOnActionListener(new SelectionView.OnActionListener() {
                @Override
                public void onAction(int index) {
                    onSelectionAction(index);
                }
            });
        }
        // Parts start hidden, with no selection.
        resetSelectView();
    }

    // ---------------------------------------------------------------- content

    public ReaderHelper getHelper() {
        return helper;
    }

    /** Shows a newly loaded chapter at the position of its read record. */
    public void setHelper(ReaderLoadResult result) {
        if (result == null) {
            helper = null;
            curPageInfo = null;
            invalidate();
            return;
        }
        // The style is read before helper is replaced, so a chapter whose result carries no style
        // inherits the previous chapter's. On the first load the activity's static style is used.
        ReaderStyle style = helper != null ? helper.getReaderStyle() : BookReadingActivityNew.getReaderStyle();
        // A plain load result is wrapped; a result that is already a ReaderHelper is used as is.
        helper = result instanceof ReaderHelper ? (ReaderHelper) result : new ReaderHelper(result);
        if (helper.getReaderStyle() == null && style != null) helper.setReaderStyle(style);
        // The font comes first because layout measures rows with bodyPaint and titlePaint.
        applyFont();
        relayout();
    }

    /** Forgets the book shown, before another one is opened. */
    public void changeToNewBook() {
        helper = null;
        curPageInfo = null;
        markRecord = null;
        // Cleared so that paging is not blocked for the next book.
        chapterLoading = false;
        resetSelectView();
        invalidate();
    }

    /**
     * Besides forgetting the book, drops every listener and part reference the setters stored.
     */
    public void destory() {
        changeToNewBook();
        userListener = null;
        eventListener = null;
        selectionListener = null;
        myTouchListener = null;
        selectionView = null;
        selStartView = selEndView = null;
    }

    public PageInfo getCurPageInfo() {
        return curPageInfo;
    }

    /**
     * Returns the same page as getCurPageInfo.
     */
    public PageInfo getDisplayPageInfo() {
        return curPageInfo;
    }

    public ReadRecord getCurrentReaderRecord() {
        return helper == null ? null : helper.getReadRecord();
    }

    public int getPageStyle() {
        return pageStyle;
    }

    /** Keeps the style's page style, draws the page again and lays it out again if asked. */
    public void updateReaderStyle(int pageStyle, boolean reload) {
        this.pageStyle = pageStyle;
        // reload goes through loadCurPageInfo(true), which reapplies the font and lays the chapter
        // out again; otherwise the page is only repainted.
        if (reload) loadCurPageInfo(true);
        else invalidate();
    }

    /** Rebuilds the current page; with relayout the font and size are applied again first. */
    public void loadCurPageInfo(boolean relayout) {
        if (relayout) {
            applyFont();
            relayout();
        } else {
            rebuildPage();
        }
        // onPageRefreshed marks a redraw of the same position; page turns report onPageChanged
        // instead.
        if (userListener != null) userListener.onPageRefreshed();
    }

    /** Shows the page of the pending note/bookmark position, if any, else the current page. */
    public void loadCurPageInfoByFirst() {
        // The pending record is taken even when no chapter is shown, in which case it is not
        // applied.
        PageInfoPositionRecord pending = ReaderLoadResult.takePositionRecord();
        if (helper != null && pending != null) helper.seekTo(pending);
        rebuildPage();
        if (userListener != null) userListener.onPageChanged();
    }

    /**
     * Read-aloud moves on: the next page of the chapter, or the next chapter (loaded in the
     * background; null is returned meanwhile). Null at the end of the book.
     */
    public PageInfo loadNextPageInfoByTTSHelper(boolean buyFlag) {
        if (helper == null) return null;
        if (helper.nextPage()) {
            rebuildPage();
            if (userListener != null) userListener.onPageChanged();
            return curPageInfo;
        }
        // When a next chapter exists the caller still gets null here; the new page arrives later
        // through setHelper, followed by onPageChanged.
        if (!helper.isLastChapter()) loadChapter(helper.getChapterIndex() + 1, 0);
        return null;
    }

    /** Marks the range being read aloud and turns to its page. */
    public void reDraw(PageInfoPositionRecord record) {
        markRecord = record;
        if (helper != null && record != null && record.getChapterIndex() == helper.getChapterIndex()) {
            // A read record is built from the range's page start, so seekTo lands on the page
            // holding the range.
            ReadRecord r = new ReadRecord();
            r.setChapterIndex(record.getChapterIndex());
            r.setPageStartShowableIndex(record.getPageStartShowableIndex());
            r.setPageStartIndexOfShowable(record.getPageStartIndexOfShowable());
            int before = helper.getPageIndex();
            helper.seekTo(r);
            // The page is rebuilt only when the seek moved it, which keeps marks and selection
            // otherwise; the invalidate below repaints the highlight either way.
            if (helper.getPageIndex() != before) {
                rebuildPage();
                if (userListener != null) userListener.onPageChanged();
            }
        }
        invalidate();
    }

    /** The screen is back: draw the page again (night mode or style may have changed meanwhile). */
    public void onResume() {
        paused = false;
        invalidate();
    }

    /** The screen is left: drop any selection; touches are ignored until onResume. */
    public void onPause() {
        paused = true;
        // An open selection would belong to a screen the user left, so it is dropped.
        resetSelectView();
    }

    public boolean isPaused() {
        return paused;
    }

    public void resetSelectView() {
        selectedText = null;
        if (selectionView != null) selectionView.clear();
        if (selStartView != null) selStartView.setVisibility(GONE);
        if (selEndView != null) selEndView.setVisibility(GONE);
    }

    public String getSelectedText() {
        return selectedText;
    }

    /** Next page, or the next chapter after the last page. */
    public void nextPage() {
        // Paging is ignored while a chapter load is in flight, so repeated taps start no second
        // load here.
        if (helper == null || chapterLoading) return;
        if (helper.nextPage()) {
            rebuildPage();
            if (userListener != null) userListener.onPageChanged();
        } else if (!helper.isLastChapter()) {
            loadChapter(helper.getChapterIndex() + 1, 0);
        }
    }

    /** Previous page, or the last page of the previous chapter. */
    public void prevPage() {
        if (helper == null || chapterLoading) return;
        if (helper.prevPage()) {
            rebuildPage();
            if (userListener != null) userListener.onPageChanged();
        } else if (!helper.isFirstChapter()) {
            // Compared with the 0 passed for the next chapter, the largest int is passed as start
            // line here, to open the previous chapter at its last page.
            loadChapter(helper.getChapterIndex() - 1, Integer.MAX_VALUE);
        }
    }

    private void loadChapter(int index, int startLine) {
        if (helper == null || helper.getBook() == null) return;
        // A default ReaderStyle is used when the helper has none, so the task always receives a
        // style.
        ReaderStyle style = helper.getReaderStyle() != null ? helper.getReaderStyle() : new ReaderStyle();
        chapterLoading = true;
        new ReaderAsyncTask(getContext(), helper.getBook(), style, index, startLine) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                // Cleared before setHelper so the new chapter can be paged at once; a result of
                // any other type leaves the view as it was.
                chapterLoading = false;
                if (o instanceof ReaderLoadResult) {
                    setHelper((ReaderLoadResult) o);
                    if (userListener != null) userListener.onPageChanged();
                }
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                chapterLoading = false;
                // Failures go to the event listener, and the current chapter stays shown.
                if (eventListener != null) eventListener.handleException(ex);
            }
        }.start();
    }

    // ---------------------------------------------------------------- layout and drawing

    private void applyFont() {
        ReaderStyle style = helper == null ? null : helper.getReaderStyle();
        int size = style != null && style.getFontSize() > 0 ? style.getFontSize() : DEFAULT_FONT_PX;
        bodyPaint.setTextSize(size);
        // A null style passes a null font URL, so FontStyle decides the typeface in that case.
        bodyPaint.setTypeface(FontStyle.getTypeface(style == null ? null : style.getFontUrl(), getContext()));
        titlePaint.setTextSize(size * 1.3f);
    }

    private int padding() {
        // 16dp in pixels: at density 3 this is 48, so a 1080 px wide view lays rows out within 984
        // px.
        return (int) (16 * getResources().getDisplayMetrics().density);
    }

    private void relayout() {
        if (helper == null) return;
        int pad = padding();
        // The page area is the view minus padding on each side; the last argument is 0.4 times the
        // body size, 19.2 for the default 48 px.
        helper.layout(bodyPaint, titlePaint, getWidth() - 2 * pad, getHeight() - 2 * pad, bodyPaint.getTextSize() * 0.4f);
        rebuildPage();
    }

    private void rebuildPage() {
        if (helper == null) return;
        // Lays out only if no layout exists yet, so a page asked for before the first
        // onSizeChanged still has rows.
        if (!helper.hasLayout()) {
            int pad = padding();
            helper.layout(bodyPaint, titlePaint, getWidth() - 2 * pad, getHeight() - 2 * pad, bodyPaint.getTextSize() * 0.4f);
        }
        curPageInfo = helper.buildPageInfo();
        // Marks are reloaded on every page build, and the selection is dropped because its rows
        // belong to the previous page.
        loadMarks();
        resetSelectView();
        invalidate();
    }

    private void loadMarks() {
        marks.clear();
        if (helper.getBook() == null) return;
        try {
            // The DAO is fetched from the injector on each call, not kept in a field.
            PageInfoPositionRecordDao dao = RoboGuice.getInjector(getContext()).getInstance(PageInfoPositionRecordDao.class);
            for (PageInfoPositionRecord r : dao.findByBook(helper.getBook().getBookID())) {
                // All three conditions must hold: op state other than 2, action type 1 or 2, and
                // the loaded chapter.
                if (r.getOpState() != 2 && (r.getActionType() == 1 || r.getActionType() == 2)
                        && r.getChapterIndex() == helper.getChapterIndex()) {
                    marks.add(r);
                }
            }
        } catch (Exception e) {
            // A database failure keeps whatever was added before it, and drawing goes on without
            // the rest.
            e.printStackTrace();
        }
    }

    /** The note or underline covering the line, or null. */
    private PageInfoPositionRecord markAt(int line) {
        for (PageInfoPositionRecord r : marks) {
            // Bounds are inclusive and the first matching record wins where marks overlap.
            if (line >= r.getStartShowableIndex() && line <= r.getEndShowableIndex()) return r;
        }
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change lays the chapter out again for the new width and height.
        relayout();
    }

    private int[] colors() {
        // Night mode overrides the style's theme entirely.
        if (ReaderStyle.isNight()) return NIGHT;
        ReaderStyle style = helper == null ? null : helper.getReaderStyle();
        FontTheme theme = FontThemeProvider.getTheme(style == null ? null : style.getThemeId());
        // A new array is built on each draw: index 0 is the ground colour and index 1 the text
        // colour.
        return new int[]{theme.getBgColor(), theme.getTextColor()};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] c = colors();
        // The ground is painted even without a chapter, so an empty view shows the theme colour.
        canvas.drawColor(c[0]);
        if (helper == null) return;
        bodyPaint.setColor(c[1]);
        titlePaint.setColor(c[1]);
        int pad = padding();
        for (ReaderHelper.Row row : helper.getPageRows()) {
            Paint p = row.title ? titlePaint : bodyPaint;
            // Row positions are relative to the padded area, so padding is added to turn them into
            // view coordinates.
            float top = pad + row.top;
            if (isMarked(row)) canvas.drawRect(pad, top, getWidth() - pad, pad + row.bottom, markPaint);
            // drawText takes a baseline; ascent is negative, so top - ascent places the glyph tops
            // at the row top.
            canvas.drawText(row.text, pad, top - p.ascent(), p);
            if (markAt(row.line) != null) {
                // The underline runs at descent below the baseline, as wide as the row's measured
                // text, in the row's text colour.
                float y = top - p.ascent() + p.descent();
                canvas.drawLine(pad, y, pad + p.measureText(row.text), y, p);
            }
        }
    }

    private boolean isMarked(ReaderHelper.Row row) {
        return markRecord != null && helper != null && markRecord.getChapterIndex() == helper.getChapterIndex()
                && row.line >= markRecord.getStartShowableIndex() && row.line <= markRecord.getEndShowableIndex();
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (paused) return false;
        // A listener that consumes the event bypasses paging and selection entirely.
        if (myTouchListener != null && myTouchListener.onMyTouch(event)) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                // DOWN must be consumed, or the matching UP would not reach this view.
                return true;
            case MotionEvent.ACTION_UP:
                handleUp(event);
                return true;
            // Moves and other actions are consumed but ignored; only the DOWN and UP positions
            // matter.
            default:
                return true;
        }
    }

    private void handleUp(MotionEvent event) {
        float dx = event.getX() - downX;
        float slop = 24 * getResources().getDisplayMetrics().density;
        // An open selection absorbs the whole next release: no swipe, tap or long press is acted
        // on.
        if (selectedText != null) {
            resetSelectView();
            return;
        }
        // Only horizontal travel counts. At density 2 the slop is 48 px, so dx -60 turns forward
        // and dx 60 turns back.
        if (Math.abs(dx) > slop) {
            if (dx < 0) nextPage();
            else prevPage();
            return;
        }
        if (event.getEventTime() - downTime >= LONG_PRESS_MS) {
            // The long-press position is the down point, not the release point.
            selectAt(downY);
            return;
        }
        float third = getWidth() / 3f;
        if (event.getX() < third) prevPage();
        else if (event.getX() > third * 2) nextPage();
        else if (userListener != null) userListener.onMenuClick();
    }

    /** Selects the paragraph whose row is at y and shows the selection bar. */
    private void selectAt(float y) {
        if (helper == null) return;
        int pad = padding();
        List<ReaderHelper.Row> rows = helper.getPageRows();
        int line = -1;
        for (ReaderHelper.Row row : rows) {
            // A row matches when y lies in its span, top inclusive and bottom exclusive.
            if (y >= pad + row.top && y < pad + row.bottom) {
                line = row.line;
                break;
            }
        }
        // A press between rows or in the padding selects nothing.
        if (line < 0) return;
        List<RectF> rects = new ArrayList<RectF>();
        StringBuilder sb = new StringBuilder();
        // Every row on this page with the same line index joins the selection; rows of that
        // paragraph on other pages are not included.
        for (ReaderHelper.Row row : rows) {
            if (row.line != line) continue;
            rects.add(new RectF(pad, pad + row.top, getWidth() - pad, pad + row.bottom));
            // Row texts are joined with no separator.
            sb.append(row.text);
        }
        selectedText = sb.toString();
        selectedLine = line;
        if (selectionView != null) selectionView.setSelection(rects);
    }

    /** Selection bar action: 0 copy, 1 note, 2 underline, 3 translate, 4 share, 5 delete mark. */
    private void onSelectionAction(int index) {
        String text = selectedText;
        // Without text or a listener the bar is simply closed.
        if (text == null || selectionListener == null) {
            resetSelectView();
            return;
        }
        // With no page info a blank record is used; a null position record leaves only the
        // selection fields set below.
        PageInfoPositionRecord record = curPageInfo == null ? new PageInfoPositionRecord() : curPageInfo.getPositionRecord();
        PageInfoPositionRecord selected = new PageInfoPositionRecord();
        if (record != null) {
            selected.setBookId(record.getBookId());
            selected.setBookTitle(record.getBookTitle());
            selected.setBookAuthor(record.getBookAuthor());
            selected.setChapterIndex(record.getChapterIndex());
            selected.setPageStartShowableIndex(record.getPageStartShowableIndex());
            selected.setPageStartIndexOfShowable(record.getPageStartIndexOfShowable());
        }
        // Start and end are the same line index, so a saved range always covers exactly one whole
        // paragraph.
        selected.setStartShowableIndex(selectedLine);
        selected.setEndShowableIndex(selectedLine);
        selected.setOriginalText(text);
        selected.setCreateTime(System.currentTimeMillis());
        // The existing mark over the paragraph is looked up here but used only by the delete
        // action.
        PageInfoPositionRecord mark = markAt(selectedLine);
        // The bar closes before any callback runs, so the listener never sees it still open.
        resetSelectView();
        switch (index) {
            case 0:
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("text", text));
                selectionListener.onTextCopied(text);
                break;
            case 1:
                selectionListener.onAddNote(text, selected);
                break;
            case 2:
                selectionListener.onUnderline(text, selected);
                break;
            case 3:
                selectionListener.onTranslate(text);
                break;
            case 4:
                selectionListener.onShareClick(text);
                break;
            // Index 5 and anything larger land here; with no mark over the paragraph nothing
            // happens.
            default:
                if (mark != null) selectionListener.onDeleteRecord(mark);
                break;
        }
    }
}
