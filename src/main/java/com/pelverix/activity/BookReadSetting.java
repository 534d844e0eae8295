package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;

import roboguice.inject.InjectView;

/**
 * 阅读的更多设置：音量键翻页、屏幕关闭时间；离开时通知阅读页保存并应用
 */
public class BookReadSetting extends SupperActivity implements View.OnClickListener {

    private static final int[] IDLE_MINUTES = {2, 5, 10};

    @InjectView(R.id.act_book_read_setting_volume_key)
    CheckBox volumeKeyBox;

    @InjectView(R.id.act_book_read_setting_idle)
    TextView idleText;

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
        if (style == null) {
            style = new ReaderStyle();
        }
        volumeKeyBox.setChecked(style.getVolumeKeyMode() == 1);
        volumeKeyBox.setOnClickListener(this);
        idleText.setOnClickListener(this);
        showIdle();
    }

    private void showIdle() {
        idleText.setText("屏幕关闭时间：" + style.getIdleMinutes() + "分钟");
    }

    @Override
    public void onClick(View v) {
        if (v == volumeKeyBox) {
            style.setVolumeKeyMode(volumeKeyBox.isChecked() ? 1 : 0);
        } else if (v == idleText) {
            // Cycles 2 -> 5 -> 10 -> 2 minutes.
            int next = IDLE_MINUTES[0];
            for (int i = 0; i < IDLE_MINUTES.length; i++) {
                if (IDLE_MINUTES[i] == style.getIdleMinutes()) {
                    next = IDLE_MINUTES[(i + 1) % IDLE_MINUTES.length];
                }
            }
            style.setIdleMinutes(next);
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
