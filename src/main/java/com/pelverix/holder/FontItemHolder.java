/*
 * Shows one font choice in a reading settings list, driven by a ReadFontItem and a ReadFontStatus
 * whose stateUI value picks the look. States 2 and 3 show the download area and a preview image;
 * states 0 and 1 show the font's name drawn in its own typeface, and state 1 also uses the
 * highlight color. bindData runs bindItem and then bindPreview, while refreshView runs only
 * bindItem, so progress updates redraw the button without starting another image load. The
 * download button passes a click on to the item only in state 2.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import recycler.ClickableItemHolder;
import codec.UrlCodec;
import skin.GlobalViewManager;
import com.core.sdk.extra.task.ImageLoadTask;
import com.pelverix.R;
import com.pelverix.model.FontStyle;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.ReadFontStatus;
import com.pelverix.util.PathUtil;

import java.math.BigDecimal;

public class FontItemHolder extends ClickableItemHolder implements View.OnClickListener {

    private ImageView titleImage;
    private TextView titleText;
    private LinearLayout notDownloadLayout;
    private TextView downloadSizeText;
    private TextView downloadButton;
    private ImageView checkedIcon;
    private TextView divider;

    public FontItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View itemView) {
        titleImage = (ImageView) findView(R.id.item_read_choice_font_title);
        titleText = (TextView) findView(R.id.item_read_choice_font_title_tv);
        notDownloadLayout = (LinearLayout) findView(R.id.item_read_choice_font_not_download);
        downloadSizeText = (TextView) findView(R.id.item_read_choice_font_download_size);
        downloadButton = (TextView) findView(R.id.item_read_choice_font_download);
        // The holder itself handles this button's clicks; see onClick.
        downloadButton.setOnClickListener(this);
        checkedIcon = (ImageView) findView(R.id.item_read_choice_font_checked);
        this.divider = (TextView) findView(R.id.item_read_choice_font_divider);
    }

    @Override
    protected void bindData() {
        bindItem();
        bindPreview();
    }

    /**
     * 绑定预览
     */
    private void bindPreview() {

        final ReadFontItem item = (ReadFontItem) getItem().getData();
        ReadFontStatus status = (ReadFontStatus) getItem()
                .getState();

        final int stateUI = status.getStateUI();
        // Each bind in state 2 or 3 starts a new ImageLoadTask and replaces the tag, so only the
        // newest request can change the row.
        if (stateUI == 2 || stateUI == 3) {
            String url = item.getImg();
            // The path is derived from the image URL, so the same URL always gives an equal path
            // and the tag comparison in the callbacks can match.
            String savePath = PathUtil.getImageSavePath(UrlCodec.toFileName(url));
            // The tag holds the save path of the latest request for this recycled view. A load
            // that finishes after the row was rebound to another font fails the path check in
            // onSuccess or onException and is dropped.
            titleImage.setTag(savePath);
            new ImageLoadTask(getContext(), url, savePath) {


                @Override
                protected void onSuccess(Bitmap bitmap) throws Exception {
                    super.onSuccess(bitmap);
                    // A null bitmap changes nothing, and the row keeps whatever it showed before.
                    if (bitmap != null) {
                        if (getSavePath().equals(titleImage.getTag())) {
                            titleImage.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.GONE);
                            titleImage.setImageBitmap(bitmap);
                        }
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    // Like onSuccess, a failure of an earlier font's load leaves the row alone.
                    if (!getSavePath().equals(titleImage.getTag()))
                        return;
                    titleImage.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);

                    // When the preview fails, the Chinese name is shown in the text view instead.
                    String str = item.getNameCN();
                    titleText.setText(str);
                }
            }.execute();

        }

    }

    private void bindItem() {
        ReadFontItem item = (ReadFontItem) getItem().getData();
        ReadFontStatus status = (ReadFontStatus) getItem()
                .getState();

        // A size of 0 hides the size label; any other value is shown through formatSize.
        long size = item.getSize();
        if (size == 0) {
            this.downloadSizeText.setVisibility(View.GONE);
        } else {

            this.downloadSizeText.setVisibility(View.VISIBLE);
            this.downloadSizeText.setText(formatSize(size));
        }

        int stateUI = status.getStateUI();
        // The download button and size show only for a font not yet here.
        notDownloadLayout.setVisibility(stateUI == 2 || stateUI == 3 ? View.VISIBLE : View.GONE);

        // 3: 下载中(显示进度), 2: 可点击下载
        if (stateUI == 3 || stateUI == 2) {
            // Only state 3 counts as downloading; state 2 gets the enabled download button.
            boolean isDownloading = status.getStateUI() == 3;
            updateDownloadButton(isDownloading, status.getProgress());
        }

        if (stateUI == 0 || stateUI == 1) {
            // A font that is here shows its name in its own face, not the preview; a preview
            // still loading for the row's earlier font is dropped.
            titleImage.setTag(null);
            titleImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            String str = item.getNameCN();
            titleText.setText(str);
            // The base color is set first so that a row last bound in state 1 loses its highlight
            // when it is rebound in state 0.
            titleText.setTextColor(resolveColor(R.color.col_353C46));

            String url = item.getUrl();
            // FontStyle resolves the typeface from the font's URL; Typeface.DEFAULT gets 15dp text
            // and any other typeface gets 17dp.
            Typeface typeface = FontStyle.getTypeface(url, getContext());
            titleText.setTypeface(typeface);
            if (typeface != Typeface.DEFAULT) {
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            } else {
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }
            // The highlight color depends on the current theme name: "night" picks the darker
            // color and any other name the lighter one.
            if (stateUI == 1) {
                if (GlobalViewManager.getInstance().getCurrentTheme().equals("night")) {
                    titleText.setTextColor(resolveColor(R.color.col_2a4a74));
                } else {
                    titleText.setTextColor(resolveColor(R.color.col_529bff));
                }
            }
        }
        // INVISIBLE rather than GONE keeps the divider's space, so rows keep the same height.
        if (item.isShowDivider()) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While downloading, the button is disabled and shows the progress as a percentage, so 45
     * shows "45%". Otherwise it is enabled and shows the download label. Each branch picks its
     * text color from the current theme.
     */
    private void updateDownloadButton(boolean isDownloading, int progress) {
        if (isDownloading) {
            downloadButton.setEnabled(false);
            downloadButton.setText(String.format("%d%%", progress));
            if (GlobalViewManager.getInstance().getCurrentTheme().equals("night")) {
                downloadButton.setTextColor(resolveColor(R.color.col_353C46));
            } else {
                downloadButton.setTextColor(resolveColor(R.color.col_919191));
            }
        } else {
            downloadButton.setText("下载");
            downloadButton.setEnabled(true);
            if (GlobalViewManager.getInstance().getCurrentTheme().equals("night")) {
                downloadButton.setTextColor(resolveColor(R.color.col_2a4a74));
            } else {
                downloadButton.setTextColor(resolveColor(R.color.col_529bff));
            }
        }
    }

    @Override
    protected void resetViews() {

    }

    @Override
    protected void refreshView() {
        bindItem();
    }

    @Override
    protected void destroy() {

    }

    /**
     * Turns a byte count into a label, rounding up to two decimals. Megabytes are used only when
     * the value is above 1: 3145728 gives 3.00 and "3.0M", exactly 1048576 gives 1.00 (not above
     * 1) and so "1024.0K", and 512000 gives 0.49 MB and so "500.0K".
     */
    private String formatSize(long size) {
        BigDecimal bytes = new BigDecimal(size);
        BigDecimal oneMb = new BigDecimal(1024 * 1024);
        float megabytes = bytes.divide(oneMb, 2, BigDecimal.ROUND_UP).floatValue();
        if (megabytes > 1) {
            return megabytes + "M";
        }
        BigDecimal oneKb = new BigDecimal(1024);
        float kilobytes = bytes.divide(oneKb, 2, BigDecimal.ROUND_UP).floatValue();
        return kilobytes + "K";
    }

    private int resolveColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    @Override
    public void onClick(View v) {

        if (v == downloadButton) {
            int stateUI = ((ReadFontStatus) getItem()
                    .getState())
                    .getStateUI();
            // Only state 2 passes the click on. A click while downloading (state 3) or on a font
            // that is already present does nothing.
            if (stateUI == 2) {
                getItem().notifyItemClick(v, position);
            }
        }
    }
}
