/*
 * Binds one advert item to a cover image sized to fit a grid of spanCount columns. On the first
 * bind it computes a column width from the screen width, then a height from the item's own aspect
 * ratio or from half the width, and fixes the image's layout size. Every bind then loads the
 * item's cover. onDestroy drops the image reference.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.util.ImageLoader;

public class AdvertLocationHolder extends BaseViewHolder<AdvertLocationItem, Void> {

    private final String tag = AdvertLocationHolder.class.getSimpleName();

    ImageView cover;
    int spanCount = 1;

    /**
     * Zero until the first bind; once set, later binds skip sizing and keep the first computed
     * width and height.
     */
    private int itemWidth = 0;

    public AdvertLocationHolder(View itemView, Context context, int spanCount) {
        super(itemView, context);
        this.spanCount = spanCount;
    }


    @Override
    protected void onInitViews(View rootView) {
        cover = find(R.id.item_advert_location_item_iv);

    }

    @Override
    protected void onBindItem() {
        bindCover();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        cover = null;
    }


    private void bindCover() {
        AdvertLocationItem advertItem = getItem().getData();
        if (itemWidth == 0) {
            Display d = ScreenUtil.getDisplay(getMyContext());
            int screenWidth = d.getWidth();
            int padding = ScreenUtil.dip2px(getMyContext(), 20.0F);
            // The gap between columns is half the outer padding. Example with a 1080 px screen, 20
            // dp at 60 px and 2 columns: (1080 - 60 - 30) / 2 = 495.
            int horSpace = padding / 2;
            int realWidth = 0;
            if (spanCount > 1) {
                realWidth = (screenWidth - padding - (spanCount - 1) * horSpace) / spanCount;
            } else {
                // A single column spans the whole screen width with no padding taken off.
                realWidth = screenWidth;
            }
            itemWidth = realWidth;
            int realHeight = 0;
            // Height keeps the item's ratio: 640 x 320 at width 495 gives 495 * 320 / 640 = 247.5,
            // rounded to 248. Without a positive width and height it falls back to half the width.
            if (advertItem.getWidth() > 0 && advertItem.getHeight() > 0) {
                realHeight = Math.round((itemWidth * advertItem.getHeight()) * 1f / advertItem.getWidth());
            } else {
                realHeight = Math.round(itemWidth * 0.5f);
            }
            ImageUtil.setLayoutParamsByPX(cover, itemWidth, realHeight);
        }
        ImageLoader.loadImage(advertItem.getCoverUrl(), advertItem, cover);
    }
}
