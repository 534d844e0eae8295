/*
 * Fills one friend row with the user's nickname and signature. Binding and refreshing both rewrite
 * the two texts, while the icon view is looked up but never set here.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.FriendInfo;

public class FriendItemHolder extends BaseViewHolder<FriendInfo,Void> {

    private final String logTag= FriendItemHolder.class.getSimpleName();


    ImageView iconImage;

    TextView nameText;

    TextView signatureText;

    public FriendItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View convertView) {
        iconImage=find(R.id.iv_item_uf_list_icon);
        nameText=find(R.id.tv_item_uf_list_user_name);
        signatureText=find(R.id.tv_item_uf_list_signature);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onBindItem() {
        bindData();
        bindPlaceholder();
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
        this.onRecycleItem();
    }

    /**
     * The item's data is read without a null check, so every bound item must carry a non-null
     * FriendInfo.
     */
    private void bindData(){
        nameText.setText(getItem().getData().getUserNickName());
        signatureText.setText(getItem().getData().getUserSignature());
    }

    private void bindPlaceholder(){

    }
}
