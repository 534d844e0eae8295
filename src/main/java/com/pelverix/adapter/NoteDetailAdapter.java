/*
 * Lists a book's notes. The constructor wraps each PageInfoPositionRecord in an AdapterItem, and
 * all of them share one listener. A record whose click type is 1 is shared through
 * BookShareHelper; every other state change goes on to the caller's listener. Each row's view
 * comes from NoteDetailHolder.
 */
package com.pelverix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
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
 * A book's notes, one NoteDetailHolder per row (quote, remark, time, share). A row's share (the
 * record's click type 1) shares the note; a tap elsewhere on a row goes to the listener.
 */
public class NoteDetailAdapter extends BaseListAdapter<Object, Object> {

    public NoteDetailAdapter(final Activity activity, List<PageInfoPositionRecord> notes, final OnAdapterItemStateChangeListener<Object, Object> listener) {
        super(activity);
        // One listener is shared by all rows; it checks the record's click type at the moment of
        // each change.
        OnAdapterItemStateChangeListener<Object, Object> rows = new OnAdapterItemStateChangeListener<Object, Object>() {
            @Override
            public void onStateChanged(AdapterItem<Object, Object> item, View view, int groupPosition, int position) {
                PageInfoPositionRecord note = (PageInfoPositionRecord) item.getData();
                if (note.getClickType() == 1) {
                    share(activity, note);
                } else {
                    listener.onStateChanged(item, view, groupPosition, position);
                }
            }
        };
        // Notes are added in list order; a null list throws here.
        for (PageInfoPositionRecord r : notes) {
            addItem(new AdapterItem<Object, Object>(r, null, rows));
        }
    }

    @Override
    protected BaseViewHolder<Object, Object> createHolder(ViewGroup parent) {
        return new NoteDetailHolder(LayoutInflater.from(context).inflate(R.layout.item_user_notes_detail_list, parent, false), context);
    }

    /** Shares a note: its quote and remark, with the link of its book. */
    private static void share(Activity activity, PageInfoPositionRecord note) {
        // Click type goes back to 0 first, so a later change on the same row reaches the caller's
        // listener unless click type is set to 1 again.
        note.setClickType(0);
        // String.valueOf turns a null quote into "null". Each "##p#" in the quote becomes a line
        // break.
        String text = String.valueOf(note.getOriginalText()).replace("##p#", "\n");
        // A remark is added only for action type 1 and only when it is present.
        if (note.getActionType() == 1 && note.getRemarksText() != null) {
            text += "\n注：" + note.getRemarksText();
        }
        BookShareHelper share = new BookShareHelper(activity);
        share.setTitle(note.getBookTitle() == null ? "" : "《" + note.getBookTitle() + "》");
        // The link is the default share URL with "?bookid=" plus the book id, for example
        // "...?bookid=42".
        share.setShareContent(text, ReaderHelper.getDefaultShareUrl() + "?bookid=" + note.getBookId(), null);
        share.show();
    }
}
