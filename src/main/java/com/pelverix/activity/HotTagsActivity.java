/*
 * Lists popular book tags and opens the book list for the tapped tag. The tags come from
 * BookTagsTask, and their names go to TagsView in the same order. The full list is kept so that a
 * click position maps back to its BookTag.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookTag;
import com.pelverix.task.BookTagsTask;
import com.pelverix.widget.tagview.TagsView;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class HotTagsActivity extends SupperActivity implements TagsView.OnTagClickListener {

    @InjectView(R.id.act_hot_tags_view)
    TagsView tagsView;

    private List<BookTag> tags;

    public static Intent createIntent(Context context){
        Intent intent = new Intent(context, HotTagsActivity.class);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_hot_tags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagsView.setTagStyleModel(1);
        tagsView.setOnTagClickListener(this);
        loadTags();
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("热门标签");
    }

    private void loadTags(){
        new BookTagsTask(this){

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            @Override
            protected void onSuccess(List<BookTag> bookTags) throws Exception {
                super.onSuccess(bookTags);
                // A null or empty result leaves tags unset, so later clicks are ignored.
                if(bookTags==null||bookTags.size()==0){
                    return;
                }
                tags=bookTags;
                List<String> tagNames=new ArrayList<>();
                for(int i=0;i<bookTags.size();i++){
                    // Index i in tagNames matches index i in tags, which onTagClick relies on.
                    tagNames.add(i,bookTags.get(i).getTagName());
                }
                tagsView.addTagViews(tagNames);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closes the dialog opened in onPreExecute whatever the outcome.
                closeProgressDialog();
            }
        }.execute();
    }

    @Override
    public void onTagClick(View tagView, int position) {
        // Ignores clicks that arrive before loading finishes and positions past the end of the
        // list.
        if(tags==null||tags.size()==0||position>=tags.size()){
            return;
        }
        BookTag bookTag=tags.get(position);
        startActivity(BookListActivity.createIntent(this,bookTag));
    }
}
