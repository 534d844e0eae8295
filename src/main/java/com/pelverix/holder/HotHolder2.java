/*
 * Shows up to four clickable image tiles in a two-column grid. initViews sizes each tile to half
 * the screen width less a 1 dp gap, in a 145:75 shape. setData attaches a click listener per item
 * and bindCovers loads each item's image. A tap hands the item's land value to LandUtil.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.ImageView;

import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.JXImageItem;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.LandUtil;

import java.util.List;

public class HotHolder2 extends HotHolderBase<List<JXImageItem>> {

    ImageView cover1;
    ImageView cover2;
    ImageView cover3;
    ImageView cover4;

    @Override
    public void initViews(View itemView) {
        cover1 = (ImageView) itemView.findViewById(R.id.item_hot_2_iv_1);
        cover2 = (ImageView) itemView.findViewById(R.id.item_hot_2_iv_2);
        cover3 = (ImageView) itemView.findViewById(R.id.item_hot_2_iv_3);
        cover4 = (ImageView) itemView.findViewById(R.id.item_hot_2_iv_4);
        int size = ScreenUtil.dip2px(itemView.getContext(), 1.0F);
        // Example: a 1080 px screen with 1 dp at 3 px gives (1080 - 3) / 2 = 538.5, rounded to
        // 539.
        int width = Math.round((SupperApplication.getScreenWidth() - size) / 2f);
        // Integer math: 539 * 75 / 145 truncates to 278, so the height is 279; the extra pixel is
        // added after truncation.
        int height = Math.round(width * 75 / 145) + 1;
        ImageUtil.setLayoutParamsByPX(cover1, width, height);
        ImageUtil.setLayoutParamsByPX(cover2, width, height);
        ImageUtil.setLayoutParamsByPX(cover3, width, height);
        ImageUtil.setLayoutParamsByPX(cover4, width, height);
    }

    @Override
    public void setData(List<JXImageItem> data) {
        super.setData(data);
        List<JXImageItem> items = getData();
        ImageView[] covers = new ImageView[]{cover1, cover2, cover3, cover4};
        // Items past the fourth get no tile; a null list throws.
        for (int i = 0; i < items.size(); i++) {
            if (i < covers.length) {
                JXImageItem item = items.get(i);
                // A new listener on each bind keeps each tile tied to the item it shows now.
                ImageItemClickListener listener = new ImageItemClickListener(item);
                covers[i].setOnClickListener(listener);
            }
        }
    }

    @Override
    public void bindData() {

    }

    @Override
    public void bindCovers() {
        List<JXImageItem> items = getData();
        ImageView[] covers = new ImageView[]{cover1, cover2, cover3, cover4};
        // Tiles beyond the item count keep their earlier image and listener.
        for (int i = 0; i < items.size(); i++) {
            if (i < covers.length) {
                JXImageItem item = items.get(i);
                ImageLoader.loadImage(item.getImg(), item, covers[i]);
            }
        }
    }

    /**
     * Holds one image item and routes its land value through LandUtil, using the tapped view's
     * context.
     */
    public static class ImageItemClickListener implements View.OnClickListener {
        private JXImageItem item;

        public ImageItemClickListener(JXImageItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            LandUtil.handleLand(v.getContext(),item.getLand());
        }
    }
}
