/*
 * Fills a three-slot book card from a list of books. setData stores the list and wires a click
 * listener to each cover slot in use, capturing the card's stat from the HotModel given earlier by
 * setHotModel; bindData then sets the titles and bindCovers loads the cover images. A tap opens
 * the book's detail screen and, when a stat is present, reports the card's tag name with the book
 * title.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.model.Book;
import com.pelverix.model.HotModel;
import com.pelverix.model.HotStat;
import com.pelverix.util.ImageLoader;

import java.util.List;

/**
 * Card of up to three books. Books past the third are ignored. Slots past the list size are
 * hidden, so a recycled view shows none of its earlier books there.
 */
public class HotHolder0 extends HotHolderBase<List<Book>> {


    ImageView cover1;
    TextView title1;
    ImageView cover2;
    TextView title2;
    ImageView cover3;
    TextView title3;

    @Override
    public void initViews(View itemView) {
        cover1 = (ImageView) itemView.findViewById(R.id.item_hot_0_iv_1);
        cover2 = (ImageView) itemView.findViewById(R.id.item_hot_0_iv_2);
        cover3 = (ImageView) itemView.findViewById(R.id.item_hot_0_iv_3);
        title1 = (TextView) itemView.findViewById(R.id.item_hot_0_title_1);
        title2 = (TextView) itemView.findViewById(R.id.item_hot_0_title_2);
        title3 = (TextView) itemView.findViewById(R.id.item_hot_0_title_3);
    }

    @Override
    public void setData(List<Book> data) {
        super.setData(data);
        // The stat is read at setData time, so setHotModel must be called first for clicks to be
        // reported; it stays null if no model was set.
        HotStat hotStat=null;
        if(hotModel!=null){
            hotStat=hotModel.getStat();
        }
        List<Book> books = getData();
        ImageView[] covers = new ImageView[]{cover1, cover2, cover3};
        // A null or empty list changes nothing, so the views keep whatever the previous binding
        // left.
        if (books != null && books.size() > 0) {
            for (int i = 0; i < covers.length; i++) {
                // INVISIBLE rather than GONE keeps the space of empty slots, so the other covers
                // stay in place.
                covers[i].setVisibility(i < books.size() ? View.VISIBLE : View.INVISIBLE);
                if (i < books.size()) {
                    // A new listener on each bind makes the slot open the book now in it.
                    covers[i].setOnClickListener(new BookClickListener(hotStat,books.get(i)));
                }
            }
        }
    }

    @Override
    public void setHotModel(HotModel hotModel) {
        super.hotModel = hotModel;
    }

    @Override
    public void bindData() {
        List<Book> books = getData();
        TextView[] titles = new TextView[]{title1, title2, title3};
        if (books != null && books.size() > 0) {
            for (int i = 0; i < titles.length; i++) {
                // Titles get the same visibility as their covers were given in setData.
                titles[i].setVisibility(i < books.size() ? View.VISIBLE : View.INVISIBLE);
                if (i < books.size()) {
                    Book book = books.get(i);
                    titles[i].setText(book.getBookTitle());

                }
            }
        }
    }

    @Override
    public void bindCovers() {
        List<Book> books = getData();
        ImageView[] covers = new ImageView[]{cover1, cover2, cover3};
        if (books != null && books.size() > 0) {
            for (int i = 0; i < covers.length; i++) {
                if (i < books.size()) {
                    Book book = books.get(i);
                    // The placeholder is set first so a recycled slot does not show the previous
                    // book's cover while loading, or at all when no URL exists.
                    covers[i].setImageResource(R.drawable.ic_book_default);
                    if (book.getBookCoverURL() != null && book.getBookCoverURL().trim().length() != 0) {
                        String cover = null;
                        try {
                            cover = book.getGenericBookCoverURL();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ImageLoader.loadImage(cover, book, covers[i]);
                    } else {
                        // A book without a cover URL keeps the placeholder; later slots still load.
                        continue;
                    }
                }
            }
        }

    }

    /**
     * Opens the bound book's details, naming this holder class as the source, then reports the
     * click under the stat's tag name if a stat was captured.
     */
    public static class BookClickListener implements View.OnClickListener {
        private Book book;
        private HotStat hotStat;

        public BookClickListener(HotStat hotStat,Book book) {
            this.hotStat = hotStat;
            this.book = book;
        }

        @Override
        public void onClick(View v) {
            v.getContext().startActivity(BookDetailsActivity.buildBookIntent(v.getContext(),this.book,HotHolder0.class.getSimpleName()));
            if(hotStat!=null){
                BookHotFragment.reportCardClick(hotStat.getTagName(),book.getBookTitle());
            }

        }
    }
}
