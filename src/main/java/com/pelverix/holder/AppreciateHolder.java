/*
 * Shows one gift or reward row with an avatar, a name and a "+" amount, read from whichever of two
 * model types the item holds. Both bindData and refreshView go through bindTitle, which sets the
 * text and then calls bindAvatar, so each refresh also reloads the avatar and replaces its click
 * listener. If the data is of any other type, the text views keep their earlier values and the
 * avatar falls back to the default image.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import recycler.ClickableItemHolder;
import api.BaseApi;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.model.ExcetionalSeries;
import com.pelverix.model.Grant;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.UserManager;

/**
 * 礼物
 */
public class AppreciateHolder extends ClickableItemHolder {

    private CircleImageView avatar;
    private TextView nameText;
    private TextView goldNumText;

    public AppreciateHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View itemView) {
        avatar = (CircleImageView) findView(R.id.item_special_appreciate_words);
        nameText = (TextView) findView(R.id.item_special_appreciate_name);
        goldNumText = (TextView) findView(R.id.item_special_appreciate_goldNum);
    }

    @Override
    protected void bindData() {
        bindTitle();
    }

    /**
     * For ExcetionalSeries the amount comes from getNum and for Grant from getGoldNum, so a value
     * of 20 is shown as "+20".
     */
    private void bindTitle() {
        Object object = getItem().getData();

        if(object instanceof ExcetionalSeries){
            ExcetionalSeries excetionalSeries= (ExcetionalSeries) getItem().getData();
            nameText.setText(excetionalSeries.getName());
            goldNumText.setText("+"+excetionalSeries.getNum());
        }else if(object instanceof Grant){
            Grant grant= (Grant) getItem().getData();
            nameText.setText(grant.getNickName());
            goldNumText.setText("+"+grant.getGoldNum());
        }
        bindAvatar();
    }

    /**
     * The avatar URL and user id start empty, so data of neither type ends with the default image
     * and a listener that never opens a page.
     */
    private void bindAvatar() {
        Object object = getItem().getData();
        String avatarUrl="";
        String userId="";
        if(object instanceof ExcetionalSeries){
            ExcetionalSeries excetionalSeries= (ExcetionalSeries) getItem().getData();
            avatarUrl=excetionalSeries.getIcon();
            userId=excetionalSeries.getId();
        }else if(object instanceof Grant){
            Grant grant= (Grant) getItem().getData();
            avatarUrl=grant.getUserIconUrl();
            userId=grant.getUserID();
        }
        if (StringUtil.isNotEmpty(avatarUrl)) {
            try {
                // Any exception while resolving or loading the URL is caught, and the default
                // image is shown instead.
                avatarUrl= BaseApi.resolveImageUrl(avatarUrl);
                ImageLoader.loadCachedImage(avatarUrl, avatarUrl, this.avatar, R.drawable.ic_user_default);
            } catch (Exception e1) {
                this.avatar.setImageResource(R.drawable.ic_user_default);
            }
        } else {
            this.avatar.setImageResource(R.drawable.ic_user_default);
        }
        // Copied to a final local because the anonymous listener can only capture effectively
        // final values.
        final String targetUserId = userId;
        this.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home page opens only when the current user's A2 flag equals 1 and the id is
                // not empty.
                if (UserManager.getUser().getA2() == 1 && StringUtil.isNotEmpty(targetUserId)) {
                    getContext().startActivity(PersonHomePageActivityNew.createIntent(getContext(), targetUserId));
                }
            }
        });
    }

    @Override
    protected void resetViews() {

    }

    @Override
    protected void refreshView() {
        bindTitle();
    }

    @Override
    protected void destroy() {

    }
}
