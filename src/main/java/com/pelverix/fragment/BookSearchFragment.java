/*
 * Runs the Discover tab: a themed title bar with an avatar, a red-dot tip and a search icon, above
 * a recycler list of Found entries. The list comes from FoundLoadTask, with a default list when
 * the server returns nothing or fails. A tapped item is sent on by its weburl keyword to a screen,
 * or else opens as a web page. The "Sweep" entry goes through camera permission handling to a
 * scanner whose result comes back through onActivityResult to handleScanResult. The fragment
 * registers as MainActivity's tab listener for index 3 in onViewCreated and unregisters in
 * onDestroyView, and onResume refreshes the VIP state that hides item tips.
 */
package com.pelverix.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import listitem.BookListItem;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.BookCommentBoutiqueActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.adapter.FoundListAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Found;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.ConfigLoadTask;
import com.pelverix.task.FoundLoadTask;
import com.pelverix.task.LoginBySidTask;
import com.pelverix.util.EventTracker;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.ViewAnimUtil;
import com.lg.qrcode.sample.CaptureActivity;

import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 发现页面
 */
public class BookSearchFragment extends SuperFragment implements View.OnClickListener, FamiliarRecyclerView.OnItemClickListener, MainActivity.TabIndexListener
{
    /**
     * 跳转扫一扫的request code
     */
    private static final int REQUEST_SCAN = 1;

    /**
     * 申请权限的request code
     */
    private static final int REQUEST_PERMISSION = 2;

    /**
     * 左侧按钮容器
     */
    @InjectView(R.id.main_tab_bar_layout_left)
    View leftButton;

    /**
     * 头像展示imageview
     */
    @InjectView(R.id.main_tab_bar_layout_header)
    CircleImageView headerImage;

    /**
     * 头像旁边的小红点
     */
    @InjectView(R.id.main_tab_bar_layout_tip)
    TextView tipView;

    /**
     * 标题展示文本
     */
    @InjectView(R.id.main_tab_bar_layout_title)
    TextView titleView;

    /**
     * 放大镜图标（点击后，会跳搜索页面）
     */
    @InjectView(R.id.main_tab_bar_layout_right)
    ImageView rightButton;

    /**
     * 发现列表控件
     */
    @InjectView(R.id.frag_search_familiar_recycler)
    FamiliarRecyclerView recyclerView;

    /**
     * 发现列表Adapter
     */
    FoundListAdapter foundAdapter = null;

    /**
     * Set only in onResume, and only when vip info exists; showFoundList reads it to decide the
     * VIP entry's tip.
     */
    private boolean isVip = false;

    /**
     * The same buffer goes to every loadUserIcon call from this fragment.
     */
    private final StringBuffer pageTag = new StringBuffer("");

    @Override
    protected int getContentView()
    {
        return R.layout.act_book_search;
    }

    @Override
    public void executeEvent(BaseEvent event)
    {
        // The base class sees every event first, and a null event stops here.
        super.executeEvent(event);
        if (event == null)
            return;
        int what = event.getWhat();
        if (SettingService.EVENT_NEW_TIP == what)
        {
            // The data for EVENT_NEW_TIP must be an Integer; a null would fail on unboxing. The
            // view changes are posted through postRunOnUi, not applied here.
            final int count = (Integer) event.getData();
            postRunOnUi(new UITask()
            {
                @Override
                public void run()
                {
                    if (count > 0)
                    {
                        tipView.setVisibility(View.VISIBLE);
                    } else
                    {
                        tipView.setVisibility(View.GONE);
                    }
                    // The flag is cleared before the animation starts, so it plays only once per
                    // set.
                    if (UserManager.needLeftButtonAnim())
                    {
                        UserManager.setLeftButtonAnim(false);
                        ViewAnimUtil.startAnim(leftButton);
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Theme colors are applied each time the view is created.
        view.findViewById(R.id.main_tab_bar_rlayout).setBackgroundColor(ThemeUtil.getTitleBarColor());

        int color = ThemeUtil.getTitleTextColor();

        titleView.setTextColor(color);
        rightButton.setColorFilter(color);
        titleView.setText("发现");
        rightButton.setOnClickListener(this);
        headerImage.setOnClickListener(this);

        foundAdapter = new FoundListAdapter(getActivity());
        // A spacer footer with a light grey background ends the list; onItemClick ignores
        // positions at or past the item count.
        View footerView = MainActivity.createSpacerView(getActivity());
        footerView.setBackgroundColor(0xfff7f7f7);
        recyclerView.addFooterView(footerView);
        recyclerView.setAdapter(foundAdapter);
        recyclerView.setOnItemClickListener(this);

        loadFoundList();

        new ConfigLoadTask(getActivity())
        {
            @Override
            protected boolean isEnabled()
            {
                return false;
            }
        }.execute();
        // Paired with removeTabListener in onDestroyView.
        MainActivity.addTabListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        VipInfo vipInfo = UserManager.getVipInfo();
        if (vipInfo != null)
        {
            // A user counts as VIP when the VIP free time is positive.
            isVip = vipInfo.getVipFreeTime() > 0;
        }

        // For VIP users every item's tip is cleared; each adapter item must be a BookListItem
        // wrapping a Found.
        if (isVip)
        {
            List founds = foundAdapter.getItems();
            for (int i = 0; i < founds.size(); i++)
            {
                ((Found) ((BookListItem) founds.get(i)).getData()).setShowTip(false);
            }
        }
        // The notify always runs, so tip changes made while the user was away, such as a tapped
        // VIP entry, show on return.
        foundAdapter.notifyDataSetChanged();
        if (UserManager.hasNewTip())
        {
            tipView.setVisibility(View.VISIBLE);
        } else
        {
            tipView.setVisibility(View.GONE);
        }

        ((MainActivity) getActivity()).loadUserIcon(headerImage, pageTag);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Release and null the adapter here; the load callbacks check for null, so a result that
        // lands after the view is gone is dropped.
        if (foundAdapter != null)
        {
            foundAdapter.release();
            foundAdapter = null;
        }
        MainActivity.removeTabListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is handled, and its "result" extra carries the scanned text.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SCAN)
        {
            // 处理扫描结果
            String result = data.getExtras().getString("result");
            LogUtil.i(tag, "scan code result:" + result);
            handleScanResult(result);
        }
    }

    /**
     * 处理扫描结果
     */
    private void handleScanResult(String content)
    {
        // Empty content returns without any toast.
        if (StringUtil.isEmpty(content))
            return;
        // Keywords match anywhere in the text, and UserLogin wins when both appear. For example,
        // "...UserLogin?sid=abc" leads to loginBySid("abc").
        if (content.contains("UserLogin") || content.contains("ReadBook"))
        {
            if (content.contains("UserLogin"))
            {
                String sid = Uri.parse(content).getQueryParameter("sid");
                // 登录
                loginBySid(sid);
                return;
            }
            if (content.contains("ReadBook"))
            {
                String bookId = Uri.parse(content).getQueryParameter("bookId");
                startActivity(BookDetailsActivity.buildBookIdIntent(getActivity(), bookId, "", BookSearchFragment.class.getSimpleName()));
                return;
            }
        } else
        {
            // Other content is opened only when it is an http or https link; everything else gets
            // the "not supported" toast.
            if (content.startsWith("http://") || content.startsWith("https://"))
            {
                // 打开链接
                Intent intent = BarHasSharedWebActivity.createIntent(getActivity(), "扫一扫", content, false);
                startActivity(intent);
                return;
            }
        }

        // 不支持此类操作
        ToastUtil.show(getActivity(), "暂时不支持此类操作");
    }

    /**
     * A result that is false or null shows the failure toast, because Boolean.TRUE.equals is false
     * for both.
     */
    private void loginBySid(String sid)
    {
        new LoginBySidTask(getActivity(), sid)
        {
            @Override
            protected void onSuccess(Object t) throws Exception
            {
                handleLoginResult((Boolean) t);
            }

            protected void handleLoginResult(Boolean isSuccess) throws Exception
            {
                super.onSuccess(isSuccess);
                ToastUtil.show(getContext(), Boolean.TRUE.equals(isSuccess) ? "扫码登录成功" : "扫码登录失败");
            }
        }.execute();
    }

    @Override
    public void onClick(View v)
    {
        // Each button opens its target and then logs its own tracking event.
        if (v == rightButton)
        {
            Intent intent = BookSearchActivity.createIntent(getActivity());
            startActivity(intent);

            // 放大镜的点击事件
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Search_PV", "Discover");
            EventTracker.onEventWithParams(getActivity(), "Search_PV", map);
        } else if (v == headerImage)
        {
            ((MainActivity) getActivity()).openMenuDrawer();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Person_PV", "BookSearch");
            EventTracker.onEventWithParams(getActivity(), "Person_PV", map);
        }
    }

    /**
     * 加载发现列表内容
     */
    private void loadFoundList()
    {
        new FoundLoadTask(getActivity())
        {

            @SuppressWarnings("unchecked")
            @Override
            protected void onSuccess(Object t) throws Exception
            {
                handleFoundList((List<Found>) t);
            }

            @Override
            protected void onPreExecute() throws Exception
            {
                // The dialog shows before the task runs and is closed in onFinally.
                showProgressDialog("");
            }

            protected void handleFoundList(List<Found> data) throws Exception
            {
                super.onSuccess(data);
                // The view was destroyed before the result arrived.
                if (foundAdapter == null)
                    return;
                if (data == null || data.size() == 0)
                {
                    // An empty or null server list is replaced by the default list.
                    data = getDefaultList();
                }
                showFoundList(data);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException
            {
                // On failure the default list is shown with no error message, and
                // super.onException is not called.
                if (foundAdapter != null)
                {
                    showFoundList(getDefaultList());
                }
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 展示发现列表内容
     *
     * @param data
     */
    private void showFoundList(List<Found> data)
    {
        // The list is rebuilt from scratch on each call.
        foundAdapter.clearItems();
        int count = data.size();
        for (int i = 0; i < count; i++)
        {
            Found elem = data.get(i);

            // Only for non-VIP users does the VIP entry take its tip from UserManager; for VIP
            // users onResume clears it.
            if("VIP".equals(elem.getWeburl()) && !isVip)
            {
                elem.setShowTip(UserManager.isShowVipTip());
            }

            //到第四个显示下划线
            if(i==3)
            {
                // Only index 3, the fourth item, draws the line. Every other item is set to false,
                // so each flag matches the item's current position.
                elem.setShowLine(true);
            }else
            {
                elem.setShowLine(false);
            }
            foundAdapter.addItem(elem, null);
        }
        foundAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // An interrupted request brings empty arrays: nothing was granted or refused
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0)
        {
            // Only the first result is read, because the request asks for the camera permission
            // alone.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startActivityForResult(CaptureActivity.a(getActivity()), REQUEST_SCAN);
            } else
            {
                // A true rationale means the user can still be asked again, so a toast is shown.
                // False, as after a denial with "don't ask again", leads to a dialog that points
                // to the system settings.
                boolean shouldProvideRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (shouldProvideRationale)
                {
                    ToastUtil.show(getActivity(), "获取权限失败，将不能使用“扫一扫”功能！");
                } else
                {
                    String msg = "未获取到权限。请在设置->应用->" + getResources().getString(R.string.app_name) + "->权限->相机，手动开启！";
                    SupperActivity.showTipDialog(getActivity(), "提示", msg, "确定", null, null);
                }
            }
        }
        // The base handling runs after this fragment's own.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onTabSelected(int tabIndex)
    {
        // Index 3 matches getTabIndex. The avatar reloads only while the fragment is active and
        // its views are injected.
        if (tabIndex == 3)
        {
            if (isActive && headerImage != null)
            {
                ((MainActivity) getActivity()).loadUserIcon(headerImage, pageTag);
            }
        }
    }

    @Override
    public int getTabIndex()
    {
        return 3;
    }

    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position)
    {
        // Positions at or past the item count belong to the footer and are ignored.
        int size = foundAdapter.getItemCount();

        if (position < size)
        {
            BookListItem founditem = foundAdapter.getItem(position);
            Found found = (Found) founditem.getData();

            if (found != null)
            {
                String webUrl = found.getWeburl();
                if (!StringUtil.isEmpty(webUrl))
                {
                    // weburl works as a keyword; a value that matches none of them is opened as a
                    // web page with the item's title.
                    if ("BookSeries".equals(webUrl))
                    {
                        //发现--系列榜单
                        Intent intent = SpecialBookListActivity.createIntent(getActivity());
                        startActivity(intent);
                        EventTracker.onEvent(getActivity(), "Discover_Booklist");
                    } else if ("VIP".equals(webUrl))
                    {
                        //跳转VIP专区
                        startActivity(VIPZoneActivity.createIntent(getActivity()));
                        // The tip is cleared on the item and recorded as shown. The adapter is not
                        // notified here; onResume does that on return.
                        found.setShowTip(false);
                        UserManager.markVipTipShown();//第一次点击标记
                        EventTracker.onEvent(getActivity(), "Discover_VIP");
                    } else if ("BookComments".equals(webUrl))
                    {
                        //精品书评
                        Intent intent = BookCommentBoutiqueActivity.createIntent(getActivity());
                        startActivity(intent);
                        EventTracker.onEvent(getActivity(), "Discover_Comment");
                    } else if ("BookPost".equals(webUrl))
                    {
                        //书荒互助区
                        Intent intent = BookClubSpecialActivity.createIntent(getActivity(), "书荒互助区");
                        startActivity(intent);
                        EventTracker.onEvent(getActivity(), "Discover_Help");
                    } else if ("Sweep".equals(webUrl))
                    {
                        User user = UserManager.getUser();
                        // With no user, or a temporary one, the tap only shows a toast.
                        if(user!=null && !user.isTempUser())
                        {
                            boolean settingsFlag = UserManager.isMiui();
                            boolean cameraFlag = UserManager.isCameraSettingShown();

                            // On Android 6.0 and later the runtime permission decides between
                            // opening the scanner and asking for the permission.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                if (hasPermission(Manifest.permission.CAMERA))
                                {
                                    startActivityForResult(CaptureActivity.a(getActivity()), REQUEST_SCAN);
                                }else
                                {
                                    requestPermissionWithTip(REQUEST_PERMISSION,"“扫一扫”需要获取“相机”权限,才能正常使用！",new String[]{Manifest.permission.CAMERA});
                                }
                            } else
                            {
                                // Before Android 6.0 the scanner opens unless isMiui is true and
                                // the settings dialog has not been shown. For example, isMiui true
                                // and cameraFlag false show the dialog; closing it calls
                                // setCameraSettingShown, so the next tap opens the scanner.
                                if(cameraFlag||!settingsFlag)
                                {
                                    startActivityForResult(CaptureActivity.a(getActivity()), REQUEST_SCAN);
                                }else
                                {
                                    String msg = "扫描二维码需进入\"系统设置>应用>晨光阅读\"中打开\"相机\"设置";
                                    SupperActivity.showTipDialog(getActivity(), "MIUI用户提示", msg, "去设置", new ProxyOnDismissListener.DialogCloseCallBack()
                                    {
                                        @Override
                                        public void onDismiss(Context context, Bundle bundle)
                                        {
                                            // This intent opens the system settings page for this
                                            // app's details, and the "package:" URI selects this
                                            // app.
                                            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            localIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
                                            localIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));// 设置包名
                                            startActivity(localIntent);
                                            UserManager.setCameraSettingShown();
                                        }
                                    }, null);
                                }
                            }

                            // The event is logged whether the scanner, the permission request or
                            // the dialog followed.
                            EventTracker.onEvent(getActivity(), "Discover_Scan");
                        }else
                        {
                            ToastUtil.show(getActivity(), "临时用户不支持扫码登录,请先登录!");
                        }
                    } else
                    {
                        Intent intent = BarHasSharedWebActivity.createIntent(getActivity(), found.getTitle(), found.getWeburl(), false);
                        startActivity(intent);
                        //统计计数
                        EventTracker.onTitleEvent(found.getTitle());
                    }

                }
            }

        }
    }
}
