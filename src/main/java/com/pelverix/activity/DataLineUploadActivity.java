/*
 * Shows a how-to list of steps for copying files from a computer onto the phone over a cable. The
 * static factories tag the launch intent with one of two actions. onCreate binds a
 * DataLineImportAdapter to the injected list, and loadImportSteps reads that action to fill it
 * with either three font-import steps or five book-import steps, each made of an image, a step
 * label and a text. The adapter is released in onDestroy.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.DataLineImportAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.DataLineImportItem;

import roboguice.inject.InjectView;

public class DataLineUploadActivity extends SupperActivity {

    /**
     * Intent action values. loadImportSteps compares the launch action only against
     * actionImportFont, so any other action yields the book steps.
     */
    private static final String actionImportFont = "ACTION_IMPORT_FONT";

    private static final String actionImportBook = "ACTION_IMPORT_BOOK";

    @InjectView(R.id.act_data_line_import_list)
    ListView importList;

    private DataLineImportAdapter adapter;

    /**
     * Builds the launch intent whose action selects the font-import steps.
     */
    public static Intent createFontImportIntent(Context context) {
        Intent intent = new Intent(context, DataLineUploadActivity.class);
        intent.setAction(actionImportFont);
        return intent;
    }

    public static Intent createBookImportIntent(Context context) {
        Intent intent = new Intent(context, DataLineUploadActivity.class);
        intent.setAction(actionImportBook);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_data_line_upload;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("导入教程");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before loadImportSteps runs, since that method appends to it.
        adapter = new DataLineImportAdapter(this);
        importList.setAdapter(adapter);
        loadImportSteps();
    }

    private void loadImportSteps() {
        // Only the font action is tested; an intent built by createBookImportIntent falls through
        // to the else branch.
        if (getIntent().getAction().equals(actionImportFont)) {
            adapter.appendItem(new DataLineImportItem(R.drawable.data_line_upload_1, "第一步:", "使用手机连接电脑，并打开“我的计算机”，找到手机文件夹"), null);
            adapter.appendItem(new DataLineImportItem(R.drawable.data_line_upload_2, "第二步:", "找到对应文件夹。文件路径：/Android/data/com.pelverix/files/fonts"), null);
            adapter.appendItem(new DataLineImportItem(R.drawable.data_line_upload_3, "第三步:", "添加格式为TTF、OTF、TTC的文件到“fonts”文件夹。"), null);
        } else {
            adapter.appendItem(new DataLineImportItem(R.drawable.data_line_upload_1, "第一步:", "使用手机连接电脑，并打开“我的计算机”，找到手机文件夹。"), null);
            adapter.appendItem(new DataLineImportItem(R.drawable.data_line_upload_b2, "第二步:", "进入手机文件夹,添加格式为TXT、UMD、PDF、EPUB、EBK2、MOBI的书籍，放入手机文件夹中。"), null);
            adapter.appendItem(new DataLineImportItem(R.drawable.data_line_upload_b3, "第三步:", "打开书香云集App,进入书架点击右上角菜单,选择导入书籍。"), null);
            adapter.appendItem(new DataLineImportItem(R.drawable.data_line_upload_b4, "第四步:", "点击最底部,导入本机书籍"), null);
            adapter.appendItem(new DataLineImportItem(R.drawable.data_line_upload_b5, "第五步:", "进入书籍筛选界面，选择需要导入的书籍，点击导入书架即可。"), null);
        }
        // Items are appended without refreshing the list, so it redraws once here after all steps
        // are in.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.release();
    }

}
