/*
 * Edits reader options on the ReaderStyle passed in the "style" extra. The volume-key toggle is
 * written back at once. Idle time and font are picked in other activities and arrive through
 * onActivityResult, which updates the style and redraws the matching row. Each pause sends the
 * whole style to the reader as a style-changed event.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.holder.ReadSettingHolder;
import com.pelverix.holder.ReadSettingToggleHolder;
import com.pelverix.model.Book;
import com.pelverix.model.FontStyle;
import com.pelverix.model.ReadSettingItem;
import com.pelverix.model.SettingToggleItem;
import com.pelverix.model.UserCenterItemLine;
import com.pelverix.service.SettingService;

import recycler.AdapterItem;
import roboguice.inject.InjectView;

/**
 * 阅读的更多设置：音量键翻页、屏幕保护时间（选择页返回所选的行）、字体（字体页返回所用字体的地址）；离开时通知阅读页保存并应用
 */
public class BookReadSetting extends SupperActivity implements View.OnClickListener, AdapterItem.OnItemClickListener {

    @InjectView(R.id.act_book_read_setting_volume_key)
    View volumeKeyRow;

    @InjectView(R.id.act_book_read_setting_idle)
    View idleRow;

    @InjectView(R.id.act_book_read_setting_font)
    View fontRow;

    /**
     * Request code for the font picker; the idle-time picker uses
     * SettingForAnimationAndTimeActivity.TYPE_PROTECTED_TIME as its request code.
     */
    private static final int REQUEST_FONT = 4;

    private ReadSettingHolder idleHolder;
    private ReadSettingHolder fontHolder;
    private ReaderStyle style;

    public static Intent createIntent(Context context, ReaderStyle style, Book book) {
        Intent intent = new Intent(context, BookReadSetting.class);
        intent.putExtra("style", style);
        intent.putExtra("book", book);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_read_setting;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("更多设置");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        style = (ReaderStyle) getIntent().getSerializableExtra("style");
        // Without a style extra, the screen starts from a default ReaderStyle.
        if (style == null) {
            style = new ReaderStyle();
        }
        SettingToggleItem volumeKey = new SettingToggleItem();
        volumeKey.setItemTitle("音量键翻页");
        // Mode 1 means volume-key paging is on, and onItemClick writes 1 or 0 back.
        volumeKey.setCheck(style.getVolumeKeyMode() == 1);
        new ReadSettingToggleHolder(volumeKeyRow, this).bind(new AdapterItem(volumeKey, null, this), 0);
        idleHolder = new ReadSettingHolder(idleRow, this);
        idleRow.setOnClickListener(this);
        showIdle();
        fontHolder = new ReadSettingHolder(fontRow, this);
        fontRow.setOnClickListener(this);
        showFont();
    }

    private void showFont() {
        String url = style.getFontUrl();
        // An empty or missing font URL shows the system-font label; otherwise the name of the font
        // file for that URL is shown.
        fontHolder.bind(new AdapterItem(new ReadSettingItem("字体", url == null || url.length() == 0 ? "系统字体"
                : FontStyle.getFontFile(url, this).getName(), 0, REQUEST_FONT), null), 0);
    }

    private void showIdle() {
        // The row shows the idle time in minutes, e.g. 5 becomes "5分钟".
        idleHolder.bind(new AdapterItem(new ReadSettingItem("屏幕保护时间", style.getIdleMinutes() + "分钟", 0,
                SettingForAnimationAndTimeActivity.TYPE_PROTECTED_TIME), null), 0);
    }

    @Override
    public void onClick(View v) {
        if (v == idleRow) {
            startActivityForResult(SettingForAnimationAndTimeActivity.getProtectedTimeIntent(this),
                    SettingForAnimationAndTimeActivity.TYPE_PROTECTED_TIME);
        } else if (v == fontRow) {
            startActivityForResult(ReadChoiceFontActivity.createIntent(this, style.getFontUrl()), REQUEST_FONT);
        }
    }

    /** The volume-key toggle changed (the item already holds the new value). */
    @Override
    public void onItemClick(AdapterItem item, View view, Object extra) {
        style.setVolumeKeyMode(((SettingToggleItem) item.getData()).isCheck() ? 1 : 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The font picker returns the chosen font's URL under "url".
        if (resultCode == RESULT_OK && data != null && requestCode == REQUEST_FONT) {
            style.setFontUrl(data.getStringExtra("url"));
            showFont();
        } else if (resultCode == RESULT_OK && data != null) {
            style.setIdleMinutes(((UserCenterItemLine) data.getSerializableExtra("data")).getId());
            showIdle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reader saves and applies the style on this event.
        BaseEvent event = new BaseEvent(BookReadingActivityNew.location, SettingService.EVENT_READER_STYLE_CHANGED);
        event.setData(style);
        SupperApplication.getDefaultMessageSender().sendEvent(event);
    }
}
