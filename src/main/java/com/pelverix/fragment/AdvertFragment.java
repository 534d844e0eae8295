/*
 * Shows one advert image and opens its link when tapped. newInstance stores the item in the
 * arguments, onViewCreated reads it back and loads the cover, and every tap goes through
 * handleAdvertClick, which is static and public so it works with any Context.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.util.EventTracker;
import com.pelverix.util.ImageLoader;

import api.BaseApi;
import roboguice.inject.InjectView;

/**
 * 一条广告：显示广告图，点击打开广告链接
 */
public class AdvertFragment extends SuperFragment implements View.OnClickListener {

    @InjectView(R.id.fg_advert_iv)
    ImageView advertImage;

    private AdvertLocationItem item;

    public static AdvertFragment newInstance(AdvertLocationItem item) {
        AdvertFragment fragment = new AdvertFragment();
        Bundle args = new Bundle();
        // The item travels as a Serializable argument, so it is restored along with the fragment.
        args.putSerializable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 打开广告链接：网页链接在应用内的网页中打开
     */
    public static void handleAdvertClick(AdvertLocationItem item, Context context) {
        if (item == null || context == null)
            return;
        String url = item.getClickUrl();
        // The click is counted before the link is checked, so adverts without a usable link are
        // still counted.
        EventTracker.onEvent(context, "Advert_Click");
        // Only http and https links open; any other link, or none, does nothing more.
        if (StringUtil.isNotEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            Intent intent = BarHasSharedWebActivity.createIntent(context, item.getTitle(), url, true);
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_advert;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        item = getArguments() == null ? null : (AdvertLocationItem) getArguments().getSerializable("item");
        if (item != null && StringUtil.isNotEmpty(item.getCoverUrl())) {
            ImageLoader.loadImage(BaseApi.getImageUrl(item.getCoverUrl()), item, advertImage);
        }
        // Set even without an item; a tap then reaches handleAdvertClick, which returns early on a
        // null item or on the null activity of a detached fragment.
        advertImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        handleAdvertClick(item, getActivity());
    }
}
