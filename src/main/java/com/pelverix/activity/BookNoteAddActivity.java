/*
 * Edits the note on a PageInfoPositionRecord passed in "data". The selected passage is shown
 * read-only and any existing note fills the editor. Saving writes the record through the DAO and
 * returns it as the activity result. Without a record the screen closes at once.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;

import roboguice.inject.InjectView;

/**
 * 添加笔记：显示选中的原文，输入笔记后保存
 */
public class BookNoteAddActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_book_note_add_quote)
    TextView quoteView;

    @InjectView(R.id.act_book_note_add_edit)
    EditText noteEdit;

    @InjectView(R.id.act_book_note_add_save)
    TextView saveButton;

    @Inject
    PageInfoPositionRecordDao recordDao;

    private PageInfoPositionRecord record;

    public static Intent createIntent(Context context, PageInfoPositionRecord record) {
        Intent intent = new Intent(context, BookNoteAddActivity.class);
        intent.putExtra("data", record);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_note_add;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("添加笔记");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        record = (PageInfoPositionRecord) getIntent().getSerializableExtra("data");
        if (record == null) {
            finish();
            // Returns at once so no view is filled from a null record.
            return;
        }
        // The passage is only displayed; only the note text can be edited.
        quoteView.setText(record.getOriginalText());
        noteEdit.setText(record.getRemarksText());
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != saveButton)
            return;
        String note = noteEdit.getText().toString().trim();
        // Text that is only whitespace counts as empty after trim, and the record is left
        // unchanged.
        if (note.length() == 0) {
            ToastUtil.show(this, "请输入笔记内容");
            return;
        }
        record.setRemarksText(note);
        // The time is set before saving, so the stored record includes it.
        record.setLastModifyTime(System.currentTimeMillis());
        try {
            recordDao.saveOrUpdate(record);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the in-memory record already holds the new text and time, but no result
            // is set and the screen stays open.
            ToastUtil.show(this, "保存失败");
            return;
        }
        ToastUtil.show(this, "笔记已保存");
        Intent data = new Intent();
        // The caller gets the updated record back under the same "data" key it used to pass it in.
        data.putExtra("data", record);
        setResult(RESULT_OK, data);
        finish();
    }
}
