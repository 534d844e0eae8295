/*
 * Lets the user write a book-wanted request and publish it from the action bar. The keyboard opens
 * half a second after creation through a message the activity sends to itself, and a login prompt
 * shows while the user is absent or temporary. A successful publish sends event 101 to the
 * BookClubSpecialActivity location, hides the keyboard and finishes.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.task.bookclub.IssueSeekBookTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.UserManager;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 书荒互助，发布
 */
public class BookClubIssuedSeekBookActivity extends SupperActivity implements View.OnClickListener{

    @InjectView(R.id.act_bcicb_edit)
    EditText contentEdit;

    @InjectView(R.id.act_bcicb_go_login)
    View goLoginView;

    public static Intent newIntent(Context context) {
        return new Intent(context, BookClubIssuedSeekBookActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_issue_seek;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goLoginView.setOnClickListener(this);
        // Message 1 returns to executeMessage after 500 ms, which then opens the soft keyboard on
        // the edit box, so the request comes after onCreate has returned.
        sendEmptyMessageDelayed(1,500);
    }

    @Override
    protected void onGoBack() {
        super.onGoBack();
        // Hides the keyboard on the way out so it does not stay up over the previous screen.
        KeyBoardManager.getInstance(this).hideSoftInputFromWindow(contentEdit.getWindowToken());
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu= new ActionBarMenu("发布书荒互助");
        ArrayList<ActionBarMenu.ItemView> items=new ArrayList<ActionBarMenu.ItemView>();
        // The single publish item is marked clickable. onActionBarClick does not check which item
        // was tapped, so any action bar item click publishes.
        ActionBarMenu.ItemView itemView=new ActionBarMenu.ItemView(createActionBarTextView("发表", 16));
        itemView.setClickable(true);
        items.add(itemView);
        actionBarMenu.setItems(items);
        return actionBarMenu;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so returning from the login screen with a normal account
        // hides the prompt.
        updateLoginViews();
    }

    @Override
    public void executeMessage(Message message) {
        super.executeMessage(message);
        if(message.what==1){
            KeyBoardManager.getInstance(this).showSoftInput(contentEdit);
        }
    }

    private void updateLoginViews(){
        User user= UserManager.getLoginUser();
        if(user==null||user.isTempUser()){
            goLoginView.setVisibility(View.VISIBLE);
        }else{
            goLoginView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActionBarClick(View clickItem) {
        final String content=contentEdit.getText().toString().trim();
        // Only the trimmed content is checked and sent, so whitespace-only text is refused with a
        // toast and no task starts.
        if(StringUtil.isEmpty(content)){
            ToastUtil.show(this,"描述不能为空。");
            return;
        }
        new IssueSeekBookTask(this,content){

            @Override
            protected void onSuccess(Object result) throws Exception {
                super.onSuccess(result);
                // The result is read as a Boolean. True notifies, hides the keyboard and closes
                // the screen; false shows a toast and keeps the text for another try. The dialog
                // is closed in onFinally on every outcome.
                boolean published=(Boolean)result;
                if(published){
                    BaseEvent baseEvent=new BaseEvent(new Location(BookClubSpecialActivity.class.getName()));
                    baseEvent.setWhat(101);
                    sendEvent(baseEvent);
                    KeyBoardManager.getInstance(BookClubIssuedSeekBookActivity.this).hideSoftInputFromWindow(contentEdit.getWindowToken());
                    ToastUtil.show(BookClubIssuedSeekBookActivity.this,"发布成功.");
                    finish();
                }else{
                    ToastUtil.show(BookClubIssuedSeekBookActivity.this,"发布失败,稍后重试");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("发布中...");
            }

        }.execute();

    }

    @Override
    public void onClick(View v) {
         // goLoginView is the only view registered with this listener, so every click here opens
         // the login screen.
         startActivity(LoginActivityNew.createIntent(this));
    }

}
