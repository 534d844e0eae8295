/*
 * Binds one chapter row in a batch download list from a chapter model and a per-row
 * ChapterDownloadState. A checkbox click writes its checked value into that state before calling
 * the adapter's item listener with the group and child positions, so the listener reads a state
 * that is already current. Each bind or refresh sets the price label, the word count, and either
 * the checkbox or the downloaded marker. It also clears the selection of downloaded or disabled
 * rows so they cannot stay chosen.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.model.OnLineChapterInfo;

public class BatchDownloadChildHolder extends BaseViewHolder<OnLineChapterInfo, ChapterDownloadState> {

    CheckBox selectBox;
    TextView downloadStatusText;
    TextView titleText;
    TextView priceText;
    TextView wordsText;


    /**
     * The type argument is only logged.
     */
    public BatchDownloadChildHolder(View rootView, Context context, int type) {
        super(rootView, context);
        LogUtil.d("BatchDownloadChildHolder", "type=" + type);

    }

    @Override
    protected void onInitViews(View itemView) {
        selectBox = find(R.id.item_batch_down_child_status_select_cb);
        downloadStatusText = find(R.id.item_batch_down_child_status_download_tv);
        titleText = find(R.id.item_batch_down_child_title_tv);
        priceText = find(R.id.item_batch_down_child_price_tv);

        // Set once at init; it calls getItem at click time, so a recycled row always acts on its
        // current item.
        selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatchDownloadChildHolder target = BatchDownloadChildHolder.this;
                target.getItem().getState().setSelected(target.selectBox.isChecked());
                OnAdapterItemStateChangeListener<OnLineChapterInfo, ChapterDownloadState> listener = target.getItem().getOnAdapterItemStateChangeListener();
                if (listener != null)
                    listener.onStateChanged(target.getItem(), target.selectBox, target.getPosGroupIndex(), target.getPosIndex());
            }
        });

        wordsText = find(R.id.item_batch_down_child_words_tv);
    }

    @Override
    protected void onBindItem() {
        bindData();
    }

    private void bindData() {
        OnLineChapterInfo chapterInfo = getItem().getData();
        titleText.setText(chapterInfo.getName());
        String price = "";
        ChapterDownloadState batchState = getItem().getState();
        // There are three price labels: a paid chapter that is already bought and not yet
        // downloaded shows the bought text in green, any other paid chapter shows its coin count
        // (for example "30金币") in orange, and a chapter with coin 0 or less shows the free text.
        if (chapterInfo.getCoin() > 0) {
            if (BookReadingActivityNew.isChapterBought(chapterInfo.getId()) && !batchState.isDownloaded()) {
                price = "已购买";
                priceText.setTextColor(getMyContext().getResources().getColor(R.color.holo_green_dark));
            } else {
                price = chapterInfo.getCoin() + "金币";
                priceText.setTextColor(getMyContext().getResources().getColor(R.color.holo_orange_dark));
            }
        } else {
            price = "免费";
            priceText.setTextColor(getMyContext().getResources().getColor(R.color.batch_download_for_free));
        }
        priceText.setText(price);
        wordsText.setText("共" + chapterInfo.getWords() + "字");
        // Downloaded rows hide the checkbox, show the status text, and set selected to false in
        // the state itself, not only on screen.
        if (batchState.isDownloaded()) {
            selectBox.setChecked(false);
            selectBox.setVisibility(View.GONE);
            downloadStatusText.setVisibility(View.VISIBLE);
            batchState.setSelected(false);
        } else {
            downloadStatusText.setVisibility(View.GONE);
            selectBox.setChecked(batchState.isSelected());
            selectBox.setVisibility(View.VISIBLE);
            // Disabled rows override the checked value set just above, so they show no checkbox
            // and lose any earlier selection.
            if (batchState.isDisabled()) {
                selectBox.setChecked(false);
                selectBox.setVisibility(View.GONE);
                batchState.setSelected(false);
            }
        }

        // The background is set in both branches so a recycled row does not keep the highlight
        // color.
        if (batchState.isHighlighted()) {
            getRootView().setBackgroundResource(R.color.col_EEEEEE);
        } else {
            getRootView().setBackgroundResource(R.color.global_bg);
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindData();
    }

    @Override
    protected void onDestroy() {

    }

}
