/*
 * Draws one category of the user's cloud shelf with its name, book count, divider lines and an
 * icon. Bind and refresh both run the same bindData, so a refresh also reloads the icon. The
 * recycle and destroy hooks release nothing.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.UserCloudBFCategory;
import com.pelverix.util.ImageLoader;

public class CloudCategoryHolder extends BaseViewHolder<UserCloudBFCategory, Void> {

    private final String logTag = CloudCategoryHolder.class.getSimpleName();

    CircleImageView coverImage;

    TextView nameText;

    TextView descText;

    TextView lineText;

    TextView lineShortText;

    TextView topLineView;

    public CloudCategoryHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View convertView) {
        coverImage = find(R.id.item_uc_bf_ca_list_iv);
        nameText = find(R.id.item_uc_bf_ca_list_tv_name);
        descText = find(R.id.item_uc_bf_ca_list_tv_desc);
        lineText = find(R.id.item_uc_bf_ca_list_tv_line);
        lineShortText = find(R.id.item_uc_bf_ca_list_tv_line_s);
        topLineView = find(R.id.item_uc_bf_ca_list_tv_top_line);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onBindItem() {
        bindData();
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

    private void bindData(){
        UserCloudBFCategory data = getItem().getData();
        if(data != null){
            nameText.setText(data.getCategoryName());
            // The count gets a 本 suffix, for example 12 becomes "12本".
            descText.setText(String.format("%d本",data.getBookNum()));
            if(data.isShowTopLine()){
                topLineView.setVisibility(View.VISIBLE);
            }else{
                topLineView.setVisibility(View.GONE);
            }
            // The full-width and short dividers exclude each other, so exactly one of the two is
            // visible in each row.
            if(data.isShowLine()){
                lineText.setVisibility(View.VISIBLE);
                lineShortText.setVisibility(View.GONE);
            }else{
                lineText.setVisibility(View.GONE);
                lineShortText.setVisibility(View.VISIBLE);
            }
            // Normal categories load a remote image expanded by BaseApi, with a horizontal default
            // cover as placeholder. If the expanded URL is empty nothing is set, and the view
            // keeps its previous image. Other category types show a local drawable whose resource
            // ID comes from the data.
            if(data.getDataType() == UserCloudBFCategory.CATEGORY_TYPE.normal){
                String imageURL = api.BaseApi.buildImageUrl(data.getImageurl());
                if (!StringUtil.isEmpty(imageURL)) {
                    ImageLoader.loadImage(imageURL, imageURL, coverImage,R.drawable.ic_book_default_hor);
                }
            }else{
                coverImage.setImageResource(data.getImgId());
            }
        }
    }
}
