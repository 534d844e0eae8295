/*
 * Shows one saved passage with its optional remark and creation time, and turns taps on the share
 * area into a state-change notification. bindRecord is shared by bind and refresh. onClick marks
 * the record with a click type before notifying, so whoever handles notifyStateChanged can read
 * from the record which control was tapped.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.PageInfoPositionRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteDetailHolder extends BaseHolders.ClickableItemHolder implements View.OnClickListener {


    RelativeLayout shareLayout;

    TextView contentText;

    TextView  noteText;

    TextView dateText;

    public NoteDetailHolder(View v, Context context) {
        super(v, context);
    }

    @Override
    protected void onInitViews(View holderView) {
        contentText = find(R.id.item_user_notes_detail_list_content);
        noteText = find(R.id.item_user_notes_detail_list_note);
        dateText = find(R.id.item_user_notes_detail_list_date);
        shareLayout = find(R.id.item_user_notes_detail_list_share);
        shareLayout.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        bindRecord();
    }

    @Override
    protected void onResetViews() {

    }

    private void bindRecord(){
        // The generic item data is cast, so only PageInfoPositionRecord items may be bound here.
        PageInfoPositionRecord item = (PageInfoPositionRecord) getItem().getData();
        // Records with action type 1 carry a remark, shown after a 注: label and a tab. Any other
        // type hides the remark line.
        if (item.getActionType() == 1) {
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(String.format("注:\t%s", item
                    .getRemarksText()));
        } else {
            noteText.setVisibility(View.GONE);
        }
        // Stored paragraph breaks are marked "##p#" and become line breaks for display.
        contentText.setText(item.getOriginalText().replace(
                "##p#", "\n"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        // The creation time is read as epoch milliseconds and shown to the minute, in the device's
        // default time zone.
        Date date = new Date(item.getCreateTime());
        String dateStr = simpleDateFormat.format(date);
        dateText.setText(dateStr);
    }

    @Override
    public void onClick(View v) {
        PageInfoPositionRecord item = (PageInfoPositionRecord) getItem().getData();
        if(v == shareLayout){
            item.setClickType(1);
        }
        // Any non-zero click type, whether set now or earlier on the same record, causes a
        // notification with the root view.
        if(item.getClickType() != 0){
            getItem().notifyStateChanged(getRootView(),position);
        }
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindRecord();
    }
}
