/*
 * Binds one entry of a list from a Found model: title, description, icon, a tip marker and one of
 * two separator lines. A full bind sets all of these, while refreshView touches only the tip, so
 * other changes to the model appear only after the next full bind. A null model leaves the row as
 * it was.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import recycler.BookItemBaseHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Found;
import com.pelverix.util.ImageLoader;

public class FoundItemHolder extends BookItemBaseHolder {




    /**
     * 分隔线
     */
    private View lineView;

    /**
     * 提示
     */
    private View tipView;

    /**
     * 分隔线2
     */
    private View lineView2;

    /**
     * 图标
     */
    private ImageView icon;

    /**
     * 名称
     */
    private TextView nameText;

    /**
     * 描述
     */
    private TextView descText;

    public FoundItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View itemView) {
        icon = (ImageView) findView(R.id.item_row_list_iv);
        nameText = (TextView) findView(R.id.item_row_list_tv_name);
        descText = (TextView) findView(R.id.item_row_list_tv_desc);
        lineView = findView(R.id.item_row_list_tv_line);
        lineView2 = findView(R.id.item_row_list_tv_line2);
        tipView = findView(R.id.item_row_list_tv_tip);
    }

    @Override
    protected void bindData() {
        Found found = (Found) getItem().getData();
        if (found != null) {
            nameText.setText(found.getTitle());

            descText.setText(found.getDesIntro());

            // With showLine set, the second line shows and the first is hidden. Otherwise the
            // first line shows, except at adapter position 0, where the row shows neither line.
            if (found.isShowLine()) {
                lineView.setVisibility(View.GONE);
                lineView2.setVisibility(View.VISIBLE);
            } else {
                if (getAdapterPosition() == 0) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
                lineView2.setVisibility(View.GONE);
            }

            if (found.isShowTip()) {
                tipView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the tip's space, so the row layout does not shift when the tip
                // is toggled.
                tipView.setVisibility(View.INVISIBLE);
            }

            loadIcon(found);
        }
    }

    @Override
    protected void resetViews() {

    }

    @Override
    protected void refreshView() {
        Found found = (Found) getItem().getData();
        if (found != null) {
            // Same tip rule as in bindData, applied alone so a refresh can update the marker
            // without rebinding the row.
            if (found.isShowTip()) {
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void destroy() {

    }

    /**
     * An empty URL shows the error drawable right away. Otherwise the loader gets "found_" plus
     * the URL as its cache key and the same drawable for failures.
     */
    private void loadIcon(Found found) {
        String imgUrl = found.getImgurl();
        if (StringUtil.isEmpty(imgUrl)) {
            icon.setImageResource(R.drawable.err_request);
        } else {
            ImageLoader.loadCachedImage(imgUrl, "found_" + imgUrl, icon, R.drawable.err_request);
        }
    }
}
