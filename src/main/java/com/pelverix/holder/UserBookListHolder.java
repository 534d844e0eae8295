/*
 * Shows a book list entry with a cover, star rating, title, author and description. At setup the
 * cover view is sized from the screen width. A bind fills the texts and rating and loads the
 * cover, while a refresh redoes only the texts and rating.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NumberUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoader;

public class UserBookListHolder extends BaseViewHolder<Book,Void> {

    private final String logTag= UserBookListHolder.class.getSimpleName();

    ImageView coverImage;

    RatingBar ratingBar;

    TextView titleText;

    TextView  authorText;

    TextView  descText;

    public UserBookListHolder(View itemView, Context context) {
        super(itemView, context);
    }

    /**
     * The cover is a quarter of the screen width, for example 1080 px gives 270, and ImageUtil
     * sizes the view from that width.
     */
    @Override
    protected void onInitViews(View convertView) {
        //封面图片
        coverImage=find(R.id.item_uc_list_book_icon);
        //设置图片的宽度
        int coverWidth= Math.round(SupperApplication.getScreenWidth()/100f*25f);
        //按照宽度设置比例图片
        ImageUtil.setBookCoverParamsByPX(coverImage,coverWidth);

        ratingBar=find(R.id.item_uc_list_book_level);

        titleText=find(R.id.item_uc_list_book_name);

        authorText=find(R.id.item_uc_list_book_author);

        this.descText=find(R.id.item_uc_list_book_describe);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onBindItem() {
        bindText();
        loadCover();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindText();
    }

    @Override
    protected void onDestroy() {
        this.onRecycleItem();
        this.coverImage=null;
    }

    /**
     * 邦定数据
     */
    private void bindText(){
        Book book=getItem().getData();
        if(book!=null){
            titleText.setText(book.getBookTitle());
            authorText.setText(book.getBookAuthor());
            descText.setText(book.getBookDesc());
            try {
                // The average rating is halved to fit five stars, and the 1.0f factor keeps the
                // division in floating point. An average of 7 gives 3.5 before
                // NumberUtil.formatNumber is applied with 1 as its second argument. Any failure is
                // printed and leaves the previous rating in place.
                ratingBar.setNumStars(5);
                float rating = NumberUtil.formatNumber(
                        book.getBookAverageRating() * 1.0f / 2f, 1);
                ratingBar.setRating(rating);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载图片
     */
    private void loadCover() {
        Book book = getItem().getData();
        // Any exception, including one from a missing book, is caught and printed, and the cover
        // is left as it was.
        try {
            String url = book.getGenericBookCoverURL();
            ImageLoader.loadCover(url, book, coverImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
