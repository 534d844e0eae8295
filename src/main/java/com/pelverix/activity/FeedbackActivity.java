/*
 * Hosts a feedback screen supplied by a feedback SDK. onCreate opens a fragment transaction,
 * initialises the SDK with an app key chosen by app type, and then posts a delayed initialState
 * message whatever the outcome. Three seconds later executeMessage closes the progress dialog and
 * starts FetchFeedbackUserTask. When that task succeeds, the logged-in user's ID, phone, device ID
 * and channel ID are attached as extra info, and the SDK's feedback fragment is added to the
 * layout through the transaction opened in onCreate. If the task is cancelled, the activity
 * finishes.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.core.sdk.utils.ExceptionUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.FetchFeedbackUserTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends SupperActivity {

    /**
     * Opened once in onCreate and used later in bindFeedbackFragment. A transaction can be
     * committed only once, so the fragment is added at most once per activity instance.
     */
    private FragmentTransaction transaction;

    /**
     * Message what-code used to resume setup after the delay.
     */
    private final int initialState = 0x1;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transaction = getSupportFragmentManager().beginTransaction();

        // Any Throwable from SDK setup is caught and shown in a dialog with its stack trace, so
        // the screen stays open.
        try {
            initFeedbackSdk();
        }catch (Throwable e){
            e.printStackTrace();
            SupperActivity.showMessageDialog(this, "error", ExceptionUtil.getStackTrace(e), "ok", null, null);
        }finally {
            // Placed in finally so the delayed step runs even when init threw; the 3000 ms delay
            // comes before the user lookup and fragment binding.
            sendEmptyMessageDelayed(initialState, 3000);
        }
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        switch (msg.what) {
            case initialState:
                closeProgressDialog();
                fetchFeedbackUser();
                break;
        }
    }

    /**
     * 意见反馈初始化
     */
    private void initFeedbackSdk() {

        // Closed later by the initialState handler, not in this method.
        showProgressDialog("初始化...");

        String feedbackAppkey = "YOUR_FEEDBACK_APP_KEY";

        // The collect_all app type uses its own key; every other type keeps the default.
        if (PathUtil.getAppType() == PathUtil.AppType.collect_all) {
            feedbackAppkey = "YOUR_COLLECT_ALL_FEEDBACK_APP_KEY";
        }

        FeedbackAPI.init(getApplication(), feedbackAppkey);
    }

    /**
     * 绑定意见反馈Fragment
     */
    private void bindFeedbackFragment() {
        User user = UserManager.getLoginUser();
        // With no logged-in user nothing is bound, and the container stays empty.
        if (user == null) {
            return;
        }
        String userId = user.getUserID();

        Map<String, String> extInfoMap = new HashMap<>();
        extInfoMap.put("UserID", userId);
        extInfoMap.put("PhoneNumber", user.getTel());
        //获取设备标识
        extInfoMap.put("DeviceId", SettingService.getDeviceId());
        extInfoMap.put("ChannelID", SupperApplication.getChannelId());
        // The extra info is set before the fragment is fetched below.
        FeedbackAPI.setAppExtInfo(new JSONObject(extInfoMap));

        if(transaction!=null) {
            // Clears any fragment the SDK already holds before asking it for a fresh one.
            FeedbackAPI.cleanFeedbackFragment();
            Fragment feedbackFragment = FeedbackAPI.getFeedbackFragment();
            transaction.add(R.id.act_feedback_layout, feedbackFragment);
            transaction.commit();
            transaction.show(feedbackFragment);
        }

    }

    private void fetchFeedbackUser() {
        new FetchFeedbackUserTask(FeedbackActivity.this, false) {
            @Override
            protected void onSuccess(String userId) throws Exception {
                onUserLoaded(userId);
            }

            // Runs the base task's success handling first, then binds the fragment.
            protected void onUserLoaded(String userId) throws Exception {
                super.onSuccess(userId);
                bindFeedbackFragment();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);

                // 取消，回退
                if(e instanceof OperationCanceledException){
                    finish();
                }

            }
        }.execute();
    }

}
