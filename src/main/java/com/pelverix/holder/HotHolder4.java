/*
 * Shows one book as a list row with its cover, title, author, a one-line description, its first
 * tag and its category name. bindData fills the texts and hides the tag and category views when
 * there is nothing to show; bindCovers sets a placeholder and then loads the book's cover URL.
 * Unlike the similar row in HotHolder6, this one prefers the intro for the description, and its
 * category name is not clickable.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoader;

public class HotHolder4 extends HotHolderBase<Book> {

    ImageView cover;
    TextView title;
    TextView author;
    TextView desc;
    TextView tag;
    TextView category;

    /**
     * When false, the category view is always hidden.
     */
    boolean showCategory = true;

    @Override
    public void initViews(View itemView) {
        cover = (ImageView) itemView.findViewById(R.id.item_hot_4_iv);
        title = (TextView) itemView.findViewById(R.id.item_hot_4_title);
        author = (TextView) itemView.findViewById(R.id.item_hot_4_author);
        desc = (TextView) itemView.findViewById(R.id.item_hot_4_desc);
        tag = (TextView) itemView.findViewById(R.id.item_book_list_tag_first);
        category = (TextView) itemView.findViewById(R.id.item_book_list_category_name);
    }

    @Override
    public void bindData() {
        Book book = getData();
        title.setText(book.getBookTitle());
        author.setText(book.getBookAuthor());
        String intro = book.getBookIntre();
        // The intro is preferred. Otherwise the first part of the split description is used. If
        // neither exists, the description is empty.
        if (StringUtil.isNotEmpty(intro)) {
            desc.setText(intro);

        } else {
            String[] descArray = book.splitBookDesc();
            if (descArray != null && descArray.length > 0)
                desc.setText(descArray[0]);
            else
                desc.setText("");
        }
        String tagStr = book.getFirstTagFromTags();
        // An empty first tag hides the tag view with GONE, so the row closes the gap.
        if (StringUtil.isNotEmpty(tagStr)) {
            tag.setText(tagStr);
            // Shown again here because a recycled row may have hidden it for an earlier book.
            if(this.tag.getVisibility()!=View.VISIBLE){
                this.tag.setVisibility(View.VISIBLE);
            }
        } else {
            tag.setVisibility(View.GONE);
        }

        if (this.showCategory) {
            String categoryNeedShowName = book.getCategoryName();
            // The category view shows only when enabled and the name is non-empty; otherwise it is
            // removed with GONE.
            if (StringUtil.isNotEmpty(categoryNeedShowName)) {
                category.setText(categoryNeedShowName);
                if(this.showCategory&&category.getVisibility()!=View.VISIBLE){
                    category.setVisibility(View.VISIBLE);
                }
            }else{
                category.setVisibility(View.GONE);
            }
        }else{
            category.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindCovers() {
        Book book = getData();
        // The placeholder goes first so a recycled row never shows the previous book's cover; it
        // stays when the URL is blank or only spaces.
        cover.setImageResource(R.drawable.ic_book_default);
        if (book.getBookCoverURL() != null && book.getBookCoverURL().trim().length() != 0) {
            String url = null;
            try {
                url = book.getGenericBookCoverURL();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageLoader.loadImage(url, book, cover);
        }
    }
}
