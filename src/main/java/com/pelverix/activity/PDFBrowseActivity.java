/*
 * Renders a book's PDF page by page into a ListView. onCreate opens the file given by
 * PathUtil.getBookFilePath read-only and builds one PdfRenderer, which PageAdapter uses for every
 * row. onDestroy closes the renderer, then the file descriptor. If opening fails, the screen
 * toasts and finishes without setting an adapter.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;

import roboguice.inject.InjectView;

/**
 * PDF 浏览：逐页渲染 PDF 文件
 */
public class PDFBrowseActivity extends SupperActivity {

    @InjectView(R.id.act_pdf_browse_list)
    ListView listView;

    /**
     * Held open for the whole life of the screen because renderer reads from it; both are released
     * in onDestroy.
     */
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer renderer;

    public static Intent createIntent(Context context, Book book) {
        Intent intent = new Intent(context, PDFBrowseActivity.class);
        intent.putExtra("book", book);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_pdf_browse;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        Book book = (Book) getIntent().getSerializableExtra("book");
        return new ActionBarMenu(book == null ? "" : book.getBookTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Book book = (Book) getIntent().getSerializableExtra("book");
        File file = new File(PathUtil.getBookFilePath(book));
        try {
            // Any failure here, such as a missing file or a file PdfRenderer cannot parse, lands
            // in the catch.
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, "无法打开此PDF文件");
            finish();
            // Returning skips setAdapter, so no row ever reaches the null renderer.
            return;
        }
        listView.setAdapter(new PageAdapter());
    }

    private class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero rows when no renderer exists.
            return renderer == null ? 0 : renderer.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled ImageView when the list offers one, but each call still renders a
            // new bitmap.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(PDFBrowseActivity.this);
            imageView.setAdjustViewBounds(true);
            // PdfRenderer allows only one open page at a time, which is why the page is closed
            // right after rendering.
            PdfRenderer.Page page = renderer.openPage(position);
            // Fits the page to the list's width, falling back to the screen width before layout
            // has given the list a size, and never below 1 pixel.
            int width = Math.max(parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels, 1);
            // Height keeps the page's aspect ratio using integer division, e.g. width 1080 and a
            // 612x792 page give 1080*792/612 = 1397.
            int height = Math.max(width * page.getHeight() / Math.max(page.getWidth(), 1), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Areas the page leaves unpainted would stay transparent, so the bitmap starts white.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            imageView.setImageBitmap(bitmap);
            return imageView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The renderer is closed first, since it reads from the descriptor that is closed
            // after it.
            if (renderer != null)
                renderer.close();
            if (fileDescriptor != null)
                fileDescriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
