/*
 * Binds a recommended-book row, showing the title, author and cover of a BookItem that arrives as
 * untyped data on the item. onInitViews must run before onBindItem, because binding writes into
 * the three views it looks up. The reset, recycle and destroy hooks do nothing, so nothing is
 * released here.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoader;

public class BookEverybodyLookHolder extends BaseHolders.BookItemBaseHolder {

    private ImageView coverImage;

    private TextView titleText;

    private TextView authorText;

    public BookEverybodyLookHolder(View v, Context context) {
        super(v, context);
    }

    @Override
    protected void onInitViews(View holderView) {
        this.coverImage= findView(R.id.item_book_everybody_look_list_iv);

        this.titleText=findView(R.id.item_book_everybody_look_list_title);

        this.authorText=findView(R.id.item_book_everybody_look_list_author);

        // The author line is made visible once at setup; binding only changes its text, never its
        // visibility.
        this.authorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onBindItem() {
        if(getItem()==null){
            return;
        }
        Object data=getItem().getData();
        if(data==null){
            return;
        }

        // Data of any other type is skipped, so the row keeps whatever it showed before.
        if(data instanceof BookItem){
            BookItem bookItem=(BookItem)data;
            this.titleText.setText(bookItem.getTitle());
            this.authorText.setText(bookItem.getAuthor());
            String coverURL=bookItem.getImg();
            // With no cover URL the default book drawable is shown. Otherwise the URL is expanded
            // by BaseApi and handed to ImageLoader, and a failure is only printed, leaving the
            // cover unchanged.
            if(StringUtil.isEmpty(coverURL)){
                this.coverImage.setImageResource(R.drawable.ic_book_default);
            }else{
                try {
                    coverURL= api.BaseApi.buildImageUrl(coverURL);
                    ImageLoader.loadCover(coverURL,bookItem,coverImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {

    }
}
