/*
 * Launch screen that decides where the app opens. If the saved version is missing or older than
 * the current one, it hands over to the intro pager GuideActivity2 and finishes. Otherwise it
 * shows a full-screen image view. For market builds and first-publish builds it only waits
 * delayMs. Other builds first fetch a splash image through SplashTask, which the handler fades in
 * before scheduling the jump. Both paths end in jumpToNext, which opens the main screen or the
 * preference picker. A tap on a splash that has a landing message queues that message for
 * MainActivity and jumps at once.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.core.sdk.core.Location;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AppContast;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.ScreenInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.SplashTask;
import com.pelverix.util.EventTracker;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.ViewAnimUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GuideActivity extends Activity implements View.OnClickListener {


    /**
     * Handler message that shows the downloaded splash image and then schedules the jump.
     */
    private static final int MSG_SHOW_AD = 4095;

    /**
     * Static so the task callback and the static handler can reach it; onDestroy clears it along
     * with adBitmap.
     */
    private static volatile ScreenInfo screenInfo = null;

    private static volatile Bitmap adBitmap = null;

    private ImageView imageView;

    private GuideHandler handler = null;

    /**
     * Both the direct jump and the post-splash jump wait this long (500 ms).
     */
    private final long delayMs=500;

    private volatile boolean destroyed=false;

    private boolean autoJump=true;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SupperActivity.setupActivity(this);
        SupperApplication.markInitialized(true);
        int currAppVersionCode = 5332;
        int savedAppVersionCode = UserManager.getSavedVersion();
        // Show the intro pages when no version is saved or the saved one is older
        if (savedAppVersionCode == 0 || currAppVersionCode > savedAppVersionCode) {
            startActivity(new Intent(this, GuideActivity2.class));
            finish();
            return;
        }
        handler = new GuideHandler(this);
        imageView = new ImageView(this.getApplicationContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // A freshly created view normally has no params, so it gets match-parent; existing params
        // get the screen size instead.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = SupperApplication.getScreenWidth();
            params.height = SupperApplication.getScreenHeight();
        }
        imageView.setLayoutParams(params);
        setContentView(imageView);
        imageView.setOnClickListener(this);
        // Market builds and first-publish builds skip the splash request and jump after delayMs.
        if (PathUtil.getAppType() == PathUtil.AppType.market_other) {//应用市场类下载
            scheduleNext(delayMs);
        } else {
            if (AppContast.isFirstPublish()) {
                scheduleNext(delayMs);
            } else {
                loadSplash();
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void scheduleNext(long delay) {
        handler.sendEmptyMessageDelayed(SettingService.MSG_JUMP, delay);
    }

    private void loadSplash() {
        new SplashTask() {
            @Override
            protected void onSuccess(Bitmap bitmap) {
                super.onSuccess(bitmap);
                adBitmap = bitmap;
                screenInfo = this.getScreenInfo();
                // The page-view event is tracked only when the splash info has a non-empty ID.
                if (screenInfo != null) {
                    String id = screenInfo.getId();
                    if (StringUtil.isNotEmpty(id)) {
                        HashMap<String, String> eventParam = new HashMap<>();
                        eventParam.put("Splash_PV", id);
                        EventTracker.trackEvent(SupperApplication.getAppContext(), "Splash_PV", eventParam);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Posted whether the request succeeded or not, so the jump is still scheduled.
                handler.sendEmptyMessage(MSG_SHOW_AD);
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed=true;
        // A screen left during the splash opens nothing later.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (imageView != null) {
            imageView.setOnClickListener(null);
            // Detaches the bitmap before it is recycled below, since drawing a recycled bitmap
            // throws.
            imageView.setImageBitmap(null);
        }
        recycleBitmap(adBitmap);
        adBitmap = null;
        screenInfo = null;
        imageView = null;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void jumpToNext() {
        // After a splash click has already opened the next screen, autoJump is false, so later
        // MSG_JUMP messages start nothing; nor do they once the screen is left.
        if(autoJump && !destroyed && !isFinishing()){
            if (UserManager.isLoggedIn()) {
                // Signed-in users go to the main screen and others to the preference picker;
                // either way this screen finishes.
                startActivity(MainActivity.createIntent(this));
            } else {
                startActivity(PreferenceChoiceActivity.createIntent(this, getLocation()));
            }
            finish();
        }
    }

    protected Location getLocation() {
        return new Location(this.getClass().getName());
    }

    @Override
    public void onClick(View v) {
        if (v == imageView) {
            // A tap does nothing unless splash info with a landing model exists; in that case the
            // timed jump proceeds as usual.
            if (screenInfo != null) {
                MsgLandModel msgLandModel = screenInfo.getLand();
                if (msgLandModel != null) {
                    openLand(msgLandModel);
                    handler.sendEmptyMessage(SettingService.MSG_JUMP);
                    String id = screenInfo.getId();
                    HashMap<String, String> eventParam = new HashMap<>();
                    eventParam.put("Splash_Click", id);
                    EventTracker.trackEvent(this, "Splash_Click", eventParam);
                }
            }
        }
    }

    private void openLand(MsgLandModel msgLandModel){
        msgLandModel.setFrom(2);
        // The message is queued for MainActivity rather than opened here.
        MainActivity.enqueueLandMessage(msgLandModel);
        // jumpToNext runs while autoJump is still true, so this call navigates; setting it false
        // afterwards blocks the later MSG_JUMP.
        jumpToNext();
        autoJump=false;
    }

    private static class GuideHandler extends Handler{

        /**
         * Weak so that queued messages do not keep a finished activity in memory.
         */
        private WeakReference<GuideActivity> activityRef = null;

        public GuideHandler(GuideActivity activity) {
            activityRef= new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GuideActivity activity = activityRef.get();
            if(activity!=null){
                if(msg.what==SettingService.MSG_JUMP){
                    activity.jumpToNext();
                }else if(msg.what==MSG_SHOW_AD){
                    try {
                        if (!activity.destroyed && activity.imageView != null) {
                            if (adBitmap != null) {
                                activity.imageView.setImageBitmap(adBitmap);
                                ViewAnimUtil.fadeIn(activity.imageView, null, 500L);
                            }
                        } else {
                            // An image that cannot be shown on a destroyed screen is recycled
                            // instead.
                            activity.recycleBitmap(adBitmap);
                        }
                    }finally {
                        // The finally block schedules the jump even if showing the image throws.
                        activity.scheduleNext(activity.delayMs);
                    }
                }
            }
        }

    }

}
