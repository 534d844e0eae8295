/*
 * Lets the reader pick a reading font and returns the chosen font's url as the result under "url".
 * A BaseTask builds the list in the background: a system entry, the server's fonts and any font
 * files in the fonts folder not already covered by a listed url. onSuccess wraps each entry in an
 * AdapterItem with a ReadFontStatus, whose stateUI is 1 for the font in use, 0 for a font on the
 * device, 2 for one not yet downloaded and 3 while downloading. Tapping a row in state 0 calls
 * use(). The row's download button starts a DownloadFileTask whose callback updates the progress
 * and, on success, calls use().
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskType;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BaseListAdapter;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.FontItemHolder;
import com.pelverix.model.FontStyle;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.ReadFontStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import api.UserApi;
import recycler.AdapterItem;
import roboguice.inject.InjectView;

/**
 * 阅读字体(更多设置进入)：系统字体、服务器的字体和 fonts 文件夹里的字体，每行一个 FontItemHolder。
 * 点已有的字体即使用；未下载的字体下载到 fonts 文件夹(显示进度)，下载完即使用。所用字体的地址作为结果 "url" 返回。
 */
public class ReadChoiceFontActivity extends SupperActivity implements AdapterView.OnItemClickListener,
        AdapterItem.OnItemClickListener, View.OnClickListener {

    @InjectView(R.id.act_read_choice_font_list)
    ListView listView;

    @InjectView(R.id.act_read_choice_font_import)
    View importLink;

    private BaseListAdapter<Object, Object> adapter;
    private String fontUrl;

    public static Intent createIntent(Context context, String fontUrl) {
        Intent intent = new Intent(context, ReadChoiceFontActivity.class);
        intent.putExtra("url", fontUrl);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_read_choice_font;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("选择字体");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes "", which equals the system entry's url, so the system font is
        // then marked in use.
        fontUrl = getIntent().getStringExtra("url") == null ? "" : getIntent().getStringExtra("url");
        adapter = new BaseListAdapter<Object, Object>(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FontItemHolder holder;
                // A recycled view is reused only when its tag holds a FontItemHolder; otherwise a
                // fresh row is inflated.
                if (convertView != null && convertView.getTag() instanceof FontItemHolder) {
                    holder = (FontItemHolder) convertView.getTag();
                } else {
                    holder = new FontItemHolder(LayoutInflater.from(ReadChoiceFontActivity.this)
                            .inflate(R.layout.item_read_choice_font, parent, false), ReadChoiceFontActivity.this);
                }
                holder.bind((AdapterItem) getItem(position), position);
                return holder.getRootView();
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        importLink.setOnClickListener(this);
        new BaseTask(this) {
            @Override
            protected Object execute() throws Exception {
                List<ReadFontItem> fonts = new ArrayList<ReadFontItem>();
                // The system font has the empty url and always comes first.
                fonts.add(font("系统字体", ""));
                try {
                    fonts.addAll(UserApi.getInstance().getFontList());
                } catch (Exception e) {
                    // the fonts already in the folder are still listed
                }
                // These are the file names that the listed fonts map to, so a folder file that is
                // already one of them is not listed twice.
                Set<String> names = new HashSet<String>();
                for (ReadFontItem f : fonts) {
                    names.add(FontStyle.getFontFile(f.getUrl(), getContext()).getName());
                }
                File[] files = FontStyle.getFontDir(getContext()).listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    String name = files[i].getName();
                    // The extension test ignores case: "Kai.TTF" passes and becomes an entry named
                    // "Kai" whose url is "Kai.TTF".
                    if (name.toLowerCase().matches(".*\\.(ttf|otf|ttc)") && !names.contains(name)) {
                        fonts.add(font(name.substring(0, name.lastIndexOf('.')), name));
                    }
                }
                return fonts;
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                for (Object o : (List<?>) result) {
                    ReadFontItem f = (ReadFontItem) o;
                    // The system entry always counts as present, because its url is empty.
                    boolean here = f.getUrl().length() == 0 || FontStyle.getFontFile(f.getUrl(), getContext()).isFile();
                    // Equality with fontUrl is checked first, so the selected font shows state 1
                    // even if its file is missing. With fontUrl "", the system row gets 1,
                    // downloaded fonts get 0 and the others get 2.
                    adapter.addItem(new AdapterItem(f, new ReadFontStatus(f.getUrl().equals(fontUrl) ? 1 : here ? 0 : 2, 0),
                            ReadChoiceFontActivity.this));
                }
                adapter.notifyDataSetChanged();
            }
        }.start();
    }

    /** A font of the folder (url = its file name) or the system font (url ""). */
    private static ReadFontItem font(String name, String url) {
        ReadFontItem f = new ReadFontItem();
        f.setNameCN(name);
        f.setUrl(url);
        // Every row except the system font gets a divider.
        f.setShowDivider(url.length() > 0);
        return f;
    }

    /** A row tapped: a font that is here comes into use. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows in state 0 react to a tap; rows in use, not downloaded or downloading are
        // ignored.
        if (((ReadFontStatus) adapter.getItem(position).getState()).getStateUI() == 0) {
            use(((ReadFontItem) adapter.getItem(position).getData()).getUrl());
        }
    }

    private void use(String url) {
        fontUrl = url;
        // The matching row becomes 1 and the previous state-1 row drops back to 0; rows in state 2
        // or 3 keep their state.
        for (com.core.sdk.ui.adapter.AdapterItem<Object, Object> item : adapter.getItems()) {
            ReadFontStatus status = (ReadFontStatus) item.getState();
            if (((ReadFontItem) item.getData()).getUrl().equals(url)) {
                status.setStateUI(1);
            } else if (status.getStateUI() == 1) {
                status.setStateUI(0);
            }
        }
        // The result is reset on every choice, so the activity returns the latest font chosen
        // under the same "url" key that createIntent uses.
        setResult(RESULT_OK, new Intent().putExtra("url", url));
        adapter.notifyDataSetChanged();
    }

    /** A row's download button: the font file goes to the fonts folder, then comes into use. */
    @Override
    public void onItemClick(AdapterItem item, View view, Object extra) {
        final ReadFontItem font = (ReadFontItem) item.getData();
        final ReadFontStatus status = (ReadFontStatus) item.getState();
        // The row shows downloading from 0% before the task starts reporting progress.
        status.setStateUI(3);
        status.setProgress(0);
        adapter.notifyDataSetChanged();
        // The target path comes from the same FontStyle.getFontFile mapping that onSuccess uses to
        // test whether a font is present.
        DownloadFileTask.createTask(BaseApplication.getDefaultMessageSender(), new IWatcherCallback() {
            private final List<String> taskIds = new ArrayList<String>();

            // The ids of tasks created for this download are collected here and handed back
            // through getTaskIdList.
            public void onCreated(Task task) { taskIds.add(task.getId()); }
            public void onStatusChanged(String taskId, Task task, Task.Status oldStatus, Task.Status newStatus) { }
            public void onProgressUpdate(String taskId, Task.Progress progress) {
                status.setProgress(progress.getPercent());
                adapter.notifyDataSetChanged();
            }
            public void onSuccess(String taskId, Object returnValue) { use(font.getUrl()); }
            // An error is handled like a cancel: the row goes back to state 2 and a failure toast
            // names the font.
            public void onError(String taskId, Throwable throwable) { onCanceled(taskId); }
            public void onCanceled(String taskId) {
                status.setStateUI(2);
                adapter.notifyDataSetChanged();
                ToastUtil.show(ReadChoiceFontActivity.this, font.getNameCN() + "下载失败");
            }
            public List<String> getTaskIdList() { return taskIds; }
            public int getType() { return 0; }
            public TaskType getTaskType() { return TaskType.download; }
            public boolean isDisabled() { return false; }
        }, font.getUrl(), FontStyle.getFontFile(font.getUrl(), this).getAbsolutePath());
    }

    /** 如何导入本地字体: the data-line tutorial for fonts. */
    @Override
    public void onClick(View v) {
        // The import link opens the font-import screen of DataLineUploadActivity.
        startActivity(DataLineUploadActivity.createFontImportIntent(this));
    }
}
