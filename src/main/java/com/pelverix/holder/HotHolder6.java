/*
 * Shows one book as a list row with its cover, title, author, the first part of its split
 * description, its first tag and its category name. bindData fills the texts, hides the tag and
 * category when empty, and makes the category name open that category's book list; bindCovers sets
 * a placeholder and loads the cover. It matches HotHolder4 apart from the description source and
 * the clickable category.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.model.Book;
import com.pelverix.model.Category;
import com.pelverix.util.ImageLoader;

public class HotHolder6 extends HotHolderBase<Book> {

    ImageView cover;
    TextView title;
    TextView author;
    TextView desc;
    TextView tag;
    TextView category;


    boolean showCategory = true;

    @Override
    public void initViews(View itemView) {
        cover = (ImageView) itemView.findViewById(R.id.item_hot_6_iv);
        title = (TextView) itemView.findViewById(R.id.item_hot_6_title);
        author = (TextView) itemView.findViewById(R.id.item_hot_6_author);
        desc = (TextView) itemView.findViewById(R.id.item_hot_6_desc);
        tag = (TextView) itemView.findViewById(R.id.item_book_list_tag_first);
        category = (TextView) itemView.findViewById(R.id.item_book_list_category_name);
    }

    @Override
    public void bindData() {
        Book book = getData();
        title.setText(book.getBookTitle());
        author.setText(book.getBookAuthor());
        // The intro is not used here. If splitting yields nothing, the description is empty.
        String[] descArray = book.splitBookDesc();
        if (descArray != null && descArray.length > 0)
            desc.setText(descArray[0]);
        else
            desc.setText("");

        String firstTag = book.getFirstTagFromTags();
        // An empty tag hides the view with GONE; a non-empty one makes it visible again in case a
        // recycled row hid it.
        if (StringUtil.isNotEmpty(firstTag)) {
            tag.setText(firstTag);
            if(this.tag.getVisibility()!=View.VISIBLE){
                this.tag.setVisibility(View.VISIBLE);
            }
        } else {
            tag.setVisibility(View.GONE);
        }

        if (showCategory) {
            String categoryNeedShowName = book.getCategoryName();
            if (StringUtil.isNotEmpty(categoryNeedShowName)) {
                category.setText(categoryNeedShowName);
                // 点分类名进入该分类的书籍列表
                final Category c = new Category();
                c.setId(book.getCategoryID());
                c.setName(categoryNeedShowName);
                // The third argument to createIntent is 0.
                category.setOnClickListener(v -> v.getContext().startActivity(BookListActivity.createIntent(v.getContext(), c, 0)));
                if(this.category.getVisibility()!=View.VISIBLE){
                    this.category.setVisibility(View.VISIBLE);
                }
            }else{
                // With no category name the view is removed; its old listener stays attached but
                // cannot be tapped while the view is GONE.
                category.setVisibility(View.GONE);
            }
        }else{
            category.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindCovers() {
        Book book = getData();
        // The placeholder goes first so the previous book's cover is never left showing, including
        // when the URL is blank.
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
