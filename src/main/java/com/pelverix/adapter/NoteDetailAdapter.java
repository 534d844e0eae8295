package com.pelverix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.activity.BookShareHelper;
import com.pelverix.activity.ReaderHelper;
import com.pelverix.holder.NoteDetailHolder;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.List;

/**
 * A book's notes, one NoteDetailHolder per row (quote, remark, time, share). A tap on a row or on
 * its share goes to the listener; for share the record's click type is 1.
 */
public class NoteDetailAdapter extends BaseListAdapter<Object, Object> {

    public NoteDetailAdapter(Context context, List<PageInfoPositionRecord> notes, OnAdapterItemStateChangeListener<Object, Object> listener) {
        super(context);
        for (PageInfoPositionRecord r : notes) {
            addItem(new AdapterItem<Object, Object>(r, null, listener));
        }
    }

    @Override
    protected BaseViewHolder<Object, Object> createHolder(ViewGroup parent) {
        return new NoteDetailHolder(LayoutInflater.from(context).inflate(R.layout.item_user_notes_detail_list, parent, false), context);
    }

    /** Shares a note: its quote and remark, with the link of its book. */
    public static void share(Activity activity, PageInfoPositionRecord note) {
        note.setClickType(0);
        String text = String.valueOf(note.getOriginalText()).replace("##p#", "\n");
        if (note.getActionType() == 1 && note.getRemarksText() != null) {
            text += "\n注：" + note.getRemarksText();
        }
        BookShareHelper share = new BookShareHelper(activity);
        share.setTitle(note.getBookTitle() == null ? "" : "《" + note.getBookTitle() + "》");
        share.setShareContent(text, ReaderHelper.getDefaultShareUrl() + "?bookid=" + note.getBookId(), null);
        share.show();
    }
}
