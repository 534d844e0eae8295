/*
 * Main tabbed screen of the reader app, with four fragment tabs and a side menu drawer. onCreate
 * builds the tabs and the drawer's drag rules, sets up the window for a translucent status bar,
 * and starts background tasks. It then either drains queued land messages or checks the app
 * version, and the version check falls through to a promo popup. Other screens reach it through
 * static helpers that send BaseEvents handled in executeEvent, and static fields hold state other
 * classes read: the resume flag, tab listeners, the land-message queue, restore flags and measured
 * bar heights.
 */
package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.AnimRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import api.BaseApi;

import promo.ReadPointStore;

import skin.GlobalViewManager;

import hashing.UrlHashUtil;

import imageload.ImageLoadCallback;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.DefaultMessageSenderListenerImpl;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.OnViewSizeConfirmed;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.TabAcitivty;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.menu.MenuDrawer;
import com.core.sdk.utils.APKUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.account.AccountUtils;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.fragment.BookLibraryFragment;
import com.pelverix.fragment.BookSearchFragment;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.AppVersion;
import com.pelverix.model.Book;
import com.pelverix.model.BookShelfGuideCallback;
import com.pelverix.model.HuoDongModel;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.ReadLog;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.model.VersionItem;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.service.SettingService;
import com.pelverix.task.StartupTask;
import com.pelverix.task.CheckLicenseTask;
import com.pelverix.task.CheckVersionTask;
import com.pelverix.task.AppInitializer;
import com.pelverix.task.PluginManager;
import com.pelverix.task.LoadReaderStyleTask;
import com.pelverix.task.RestoreBackupTask;
import com.pelverix.task.RefreshLocalDataTask;
import com.pelverix.task.SyncBooksTask;
import com.pelverix.task.LoginTask;
import com.pelverix.task.SyncUserDataTask;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.OverlayPermissionUtil;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.EventTracker;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.PdfOpenUtil;
import com.pelverix.util.UserManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.osgi.framework.BundleContext;

import roboguice.inject.InjectView;

public class MainActivity extends TabAcitivty implements View.OnClickListener
{
	/**
	 * Stored through UserManager.setUserCenterGuideValue when the guide button is clicked in
	 * onClick.
	 */
	private static final int userCenterGuideValue = 520;
	/**
	 * Set true in onResume and false only in onDestroy; onPause leaves it alone, so isMainResumed
	 * stays true from the first resume until the activity is destroyed.
	 */
	private static boolean isActivityResumed = false;
	private static int refreshFlag = 0;
	/**
	 * Static, so it outlives any one instance; onCreate and onDestroy both clear it, which drops
	 * listeners registered before this instance was created.
	 */
	private static List<TabIndexListener> tabListeners = new ArrayList<TabIndexListener>();
	/**
	 * Keeps refreshUserSession from starting a second LoginTask while one is running; the task's
	 * onFinally resets it.
	 */
	private static volatile boolean isFetchingUserInfo = false;
	/**
	 * Keyed by fragment simple name; buildShowReadPointMap rebuilds it and onTabChanged(String)
	 * removes an entry once its tab is shown.
	 */
	private static Map<String, String> redPointMap = new HashMap<String, String>();
	/**
	 * Shared throttle for syncIfStale. It starts at 0, so the first call always passes because now
	 * minus 0 is far above 20 minutes.
	 */
	private static volatile AtomicLong lastSyncTime = new AtomicLong(0);
	/**
	 * 0 until set; markRestoreNeeded sets 2 and a successful restore sets 1; other classes read it
	 * through getRestoreState.
	 */
	private static volatile int restoreState = 0;

	/**
	 * True from RestoreBackupTask.onPreExecute until its onFinally; while set, the back key is
	 * swallowed and a second restore or restore prompt is skipped.
	 */
	static volatile boolean isRestoring = false;

	/**
	 * Filled asynchronously by calcViewSize in onCreate; getBottomBarHeight substitutes 50dp while
	 * it is still 0.
	 */
	private static volatile int bottomBarHeight = 0;
	/**
	 * Filled by a post in onCreate after layout; getTabWidgetHeight returns a 50dp fallback while
	 * it is 0.
	 */
	private static volatile int tabWidgetHeight = 0;
	/**
	 * FIFO queue of land messages. Every access synchronizes on the list itself, so
	 * enqueueLandMessage may run on any thread while dispatchLandMessages drains it.
	 */
	private static final LinkedList<MsgLandModel> pendingLandMessages = new LinkedList<MsgLandModel>();

	public static Intent createIntent(Context context)
	{
		// A null context falls back to the application context, so static callers without an
		// activity can still build the intent.
		if (context == null)
			context = SupperApplication.getAppContext();
		Intent intent = new Intent(context, MainActivity.class);
		return intent;
	}

	public static Intent createIntentForTab(Context context, int tabIndex)
	{
		if (context == null)
			context = SupperApplication.getAppContext();
		Intent intent = new Intent(context, MainActivity.class);
		// Read back as tab_index in onCreate and onNewIntent to choose the starting tab.
		intent.putExtra("tab_index", tabIndex);
		return intent;
	}

	public static Intent createClearTopIntent(Context context)
	{
		if (context == null)
			context = SupperApplication.getAppContext();
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP reuses a running instance and finishes activities above it, so the intent
		// lands in onNewIntent. Tab 1 is only a default: the EVENT_SELECT_TAB handler overrides it
		// with its own index.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab_index", 1);
		return intent;
	}

	public static Intent createSingleTopIntent(Context context)
	{
		if (context == null)
			context = SupperApplication.getAppContext();
		Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK is added on top of CLEAR_TOP so the intent can be started from a non-activity
		// context such as the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab_index", 1);
		return intent;
	}



	@InjectView(R.id.act_tabhost_TabWidget_top_line)
	View tabTopLine;
	@InjectView(R.id.act_tabhost_bottom_layout)
	View tabBottomLayout;

	/**
	 * Lazily looked up and cached by getPtrStatus, so the reflective field search runs once per
	 * activity instance.
	 */
	Field ptrStatusField = null;

	/**
	 * Assigned only on the translucent, Lollipop-or-later path of onCreate; the theme-change
	 * handler touches these views only under that same condition.
	 */
	private View menuContainer;
	private View contentContainer;
	private AlertDialog updateDialog;

	private void showUpdateDialog(final VersionItem item)
	{
		// Builds the update prompt from the inline dialog_view layout, fills the version label and
		// the intro list, and wires the close, confirm and back actions.
		trackEvent("Update_PV");
		updateDialog = LightAlertDialog.create(this);
		updateDialog.setCanceledOnTouchOutside(false);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_app_update, null);
		View closeView = dialogView.findViewById(R.id.layout_app_update_close);
		TextView versionView = (TextView) dialogView.findViewById(R.id.layout_app_update_ver);
		ListView descView = (ListView) dialogView.findViewById(R.id.layout_app_update_desc);
		ImageView confirmView = (ImageView) dialogView.findViewById(R.id.layout_app_update_btn);
		versionView.setText("V" + item.getVersionDesc() + "版本");
		descView.setAdapter(new ArrayAdapter<String>(MainActivity.this, R.layout.item_app_update_list, item.getIntro()));
		final String url = item.getUrl();

		// A version item of type 1 gets no working close button: the close view is hidden and
		// setShieldBack(true) is set. Every other type can close through cancelUpdate.
		if (item.getType() != 1)
		{
			closeView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					cancelUpdate();
				}
			});
		}
		else
		{
			if (updateDialog instanceof LightAlertDialog)
			{
				((LightAlertDialog) updateDialog).setShieldBack(true);
			}
			closeView.setVisibility(View.INVISIBLE);
		}

		confirmView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dismisses before starting the download. The file goes to the download directory
				// as reader_new.apk, and because it has an .apk suffix and no Book extra,
				// DownloadWatcher installs it on success.
				if (updateDialog != null)
					updateDialog.dismiss();
				downloadApk(url, "reader_new.apk");
				trackEvent("Update_Done");
			}
		});

		((LightAlertDialog) updateDialog).setOnKeyDownBackListener(new LightAlertDialog.OnKeyDownBackListener()
		{
			@Override
			public boolean onBack()
			{
				cancelUpdate();
				return true;
			}
		});
		// The listeners live on dialogView, which replaces the window content only after show();
		// the view passed to setView here is a separate inflation without listeners.
		updateDialog.setView(getLayoutInflater().inflate(R.layout.layout_app_update, null));
		updateDialog.show();
		updateDialog.getWindow().setContentView(dialogView);
	}

	private void cancelUpdate()
	{
		// Marks the prompt dismissed so checkAppVersion skips non-forced prompts until a higher
		// version arrives, then loads the promo popup, which a shown update prompt had held back.
		if (updateDialog != null)
			updateDialog.dismiss();
		UserManager.setUpdateDismissed(true);
		loadPromoModel();
		trackEvent("Update_Cancel");
	}

	private void trackEvent(String event)
	{
		EventTracker.trackEvent(this, event);
	}

	public static void downloadApk(String url, String fileName)
	{
		// Builds the url, file_name and save_path bundle, though downloadFile rewrites those three
		// keys from its own arguments anyway.
		String filePath = PathUtil.getDownloadDir() + fileName;
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("file_name", fileName);
		bundle.putString("save_path", filePath);
		downloadFile(url, new File(filePath), bundle);
	}

	public static void downloadFile(String downloadUrl, File saveFile, Bundle extra)
	{
		// Returns silently when there is no file, no parent directory or no default message
		// sender. The mkdirs result is not checked, so a failed directory creation surfaces only
		// as a failed download.
		if (saveFile == null)
			return;
		File parentFile = saveFile.getParentFile();
		if (parentFile == null)
			return;
		if (!parentFile.exists())
			parentFile.mkdirs();
		String savePath = saveFile.getAbsolutePath();
		DefaultMessageSenderListenerImpl messageSender = BaseApplication.getDefaultMessageSender();
		if (messageSender == null)
			return;
		// Only the three routing keys are replaced; any other extras, such as a Book under
		// ACTION_DOWNLOAD_COMPLETED, pass through to DownloadWatcher and decide what happens with
		// the file. For example, a save file under the download directory named reader_new.apk
		// yields file_name reader_new.apk and save_path equal to its absolute path.
		if (extra == null)
		{
			extra = new Bundle();
		}
		else
		{
			extra.remove("url");
			extra.remove("file_name");
			extra.remove("save_path");
		}
		extra.putString("url", downloadUrl);
		extra.putString("file_name", saveFile.getName());
		extra.putString("save_path", savePath);
		IWatcherCallback watcher = new DownloadWatcher(extra);
		DownloadFileTask.createTask(messageSender, watcher, downloadUrl, savePath);
	}

	@Override
	protected int getContentView()
	{
		return R.layout.act_tabhost_main;
	}

	@Override
	protected int getItemTabLayout()
	{
		return R.layout.item_tab_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Window window = getWindow();
		if (EventTracker.isTranslucentSupported())
		{
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		super.onCreate(savedInstanceState);
		SupperActivity.registerActivity(this);
		SupperApplication.setMainActivity(this);
		GlobalViewManager.getInstance().registerView(getGlobalView());
		if (EventTracker.isTranslucentSupported())
		{
			EventTracker.setStatusBarStyle(window, 0);
		}
		// The license check runs before anything else is set up; a false result shows the license
		// dialog.
		checkLicense();
		clearTabListeners();
		AppInitializer.initialize();
		PushAgent.getInstance(this).onAppStart();
		StateListDrawable bookShelfIcon = createStateDrawable(this, R.drawable.ic_bookshelf_nor, R.drawable.ic_bookshelf_pressed);
		StateListDrawable hotIcon = createStateDrawable(this, R.drawable.ic_hot_nor, R.drawable.ic_hot_pressed);
		StateListDrawable libraryIcon = createStateDrawable(this, R.drawable.ic_recommand_nor, R.drawable.ic_recommand_pressed);
		StateListDrawable discoverIcon = createStateDrawable(this, R.drawable.ic_znz_normal, R.drawable.ic_znz_pressed);
		// Tabs are added in a fixed order, so their indexes are 0 shelf, 1 hot, 2 library and 3
		// search. The drag rules, tab listeners and createClearTopIntent's default of 1 all depend
		// on this order.
		addTab("书架", bookShelfIcon, 0, BookShelfFragment.class, null);
		addTab("精选", hotIcon, 0, BookHotFragment.class, null);
		addTab("书库", libraryIcon, 0, BookLibraryFragment.class, null);
		addTab("发现", discoverIcon, 0, BookSearchFragment.class, null);
		calcViewSize(tabBottomLayout, new OnViewSizeConfirmed()
		{
			@Override
			public void onViewSizeConfirmed(View view, int width, int height)
			{
				bottomBarHeight = height;
			}
		});
		mMenuDrawer.setMenuView(R.layout.fg_menu);
		mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener()
		{
			@Override
			public void onDrawerStateChange(int oldState, int newState)
			{
				// 8：菜单已打开
				if (newState == MenuDrawer.STATE_OPEN)
				{
					HashMap<String, String> extraInfo = new HashMap<String, String>();
					extraInfo.put("Person_PV", "PanAll");
					EventTracker.trackEventWithMap(MainActivity.this, "Person_PV", extraInfo);
					sendEvent(new BaseEvent(BaseActivity.findLocation(UserCenterFragment.class), SettingService.EVENT_REFRESH_USER_CENTER));
				}
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels)
			{
			}
		});
		mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener()
		{
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y)
			{
				// Answers MenuDrawer per touched view and current tab. The tab widget returns true
				// only when dx < 16. The shelf list returns true while sliding vertically or
				// long-pressed, and the pull-to-refresh layout only in its prepare state. On tab 1
				// the header pager returns false only at item 0 with tag 0 and dx >= 0: dx = 20
				// there gives false, while dx = -5 gives true.
				boolean draggable = false;
				if (v instanceof TabWidget)
				{
					draggable = dx < 16;
				}
				else if (v instanceof FamiliarRecyclerView && getCurrentTabIndex() == 0)
				{
					FamiliarRecyclerView recyclerView = (FamiliarRecyclerView) v;
					if (recyclerView.isVerSlide() || recyclerView.getItemViewHandLongClick())
					{
						draggable = true;
					}
				}
				else if (v instanceof PtrFrameLayout && getCurrentTabIndex() == 0)
				{
					PtrFrameLayout layout = (PtrFrameLayout) v;
					draggable = getPtrStatus(layout) == PtrFrameLayout.PTR_STATUS_PREPARE;
				}
				else if (v.getId() == R.id.layout_hot_header_view_pager && getCurrentTabIndex() == 1)
				{
					try
					{
						ViewPager pager = (ViewPager) v;
						int currentItem = pager.getCurrentItem();
						// The pager tag must be an Integer; a null tag or another type throws, is
						// caught, and leaves the answer false.
						int tagValue = (Integer) pager.getTag();
						if (currentItem != 0 || tagValue != 0 || dx < 0)
						{
							draggable = true;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				return draggable;
			}
		});
		// Automatic activity duration tracking is off because page tracking is done per fragment
		// in onFragmentShow and onFragmentHide.
		MobclickAgent.openActivityDurationTrack(false);
		int tabIndex = getIntent().getIntExtra("tab_index", 0);
		// A saved tabIndex value takes precedence over the intent's tab_index.
		if (savedInstanceState != null)
		{
			tabIndex = savedInstanceState.getInt("tabIndex", 0);
		}
		setTabIndex(tabIndex);
		applyTabColors(tabIndex);
		new LoadReaderStyleTask(SupperApplication.getAppContext())
		{
			@Override
			protected void onSuccess(ReaderStyle style) throws Exception
			{
				BookReadingActivityNew.setReaderStyle(style);
			}
		}.execute();
		// Session refresh and the backup check run one second later through MSG_DAILY_TASKS in
		// executeMessage.
		sendEmptyMessageDelayed(SettingService.MSG_DAILY_TASKS, 1000L);
		new StartupTask(this)
		{
		}.execute();
		// Posted so the tab widget has been laid out; if getHeight is still 0, the measured height
		// is used instead.
		mTabWidget.post(new Runnable()
		{
			@Override
			public void run()
			{
				tabWidgetHeight = mTabWidget.getHeight();
				if (tabWidgetHeight <= 0)
				{
					tabWidgetHeight = mTabWidget.getMeasuredHeight();
				}
			}
		});
		if (EventTracker.isTranslucentSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int statusBarHeight = getStatusBarHeight();
			menuContainer = mMenuDrawer.getMenuContainer();
			contentContainer = mMenuDrawer.getContentContainer().getChildAt(0);
			menuContainer.setBackgroundColor(Color.TRANSPARENT);
			contentContainer.setPadding(0, statusBarHeight, 0, 0);
			contentContainer.setBackgroundColor(ThemeUtil.getBackgroundColor());
			getWindow().setStatusBarColor(EventTracker.getStatusBarColorFor(true));
		}
		// Queued land messages take precedence: when any are waiting, this creation skips the
		// version check and therefore the promo popup as well.
		if (pendingLandMessages.size() > 0)
		{
			dispatchLandMessages();
		}
		else
		{
			checkAppVersion();
		}
		ReadLog.sendReadLog();
	}

	/**
	 * 通过反射读取下拉刷新控件的当前状态
	 */
	private byte getPtrStatus(PtrFrameLayout layout)
	{
		// Reads PtrFrameLayout's private mStatus through reflection. Any failure, including a
		// missing field or a non-Byte value, yields 0, which never equals PTR_STATUS_PREPARE in
		// the drag rule.
		byte status;
		try
		{
			if (ptrStatusField == null)
			{
				ptrStatusField = PtrFrameLayout.class.getDeclaredField("mStatus");
				ptrStatusField.setAccessible(true);
			}
			status = (Byte) ptrStatusField.get(layout);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			status = 0;
		}
		return status;
	}

	public void openMenuDrawer()
	{
		if (mMenuDrawer != null)
		{
			mMenuDrawer.openMenu(true);
		}
	}

	public void closeMenuDrawer()
	{
		if (mMenuDrawer != null)
		{
			mMenuDrawer.closeMenu(true);
		}
	}

	private static class DownloadWatcher implements IWatcherCallback
	{
		/**
		 * Callback for DownloadFileTask. Its extras supply file_name for the failure toast and an
		 * optional Book that decides whether the file is opened as a book or installed as an APK.
		 */
		private final String tag = DownloadWatcher.class.getSimpleName();

		/**
		 * Filled by onCreated and returned from getTaskIdList.
		 */
		List<String> taskIds = new ArrayList<String>();

		private final Bundle extras;

		public DownloadWatcher(Bundle extras)
		{
			if (extras == null)
				extras = new Bundle();
			this.extras = extras;
		}

		@Override
		public void onSuccess(String taskId, Object returnValue)
		{
			handleDownloadedFile(taskId, (String) returnValue);
		}

		@Override
		public void onProgressUpdate(String taskId, Task.Progress progress)
		{

		}

		@Override
		public void onError(String taskId, Throwable throwable)
		{
			// The failure toast is posted to the UI thread and names the file from the extras.
			SupperApplication.getAppContext().postRunOnUi(new UITask(SupperApplication.getAppContext(), extras)
			{
				@Override
				public void run()
				{
					String fileName = extras.getString("file_name");
					// 吐丝下载失败
					ToastUtil.show(SupperApplication.getAppContext(), fileName + "下载失败", Toast.LENGTH_LONG);
				}
			});
		}

		@Override
		public void onCanceled(String taskId)
		{

		}

		public void handleDownloadedFile(String taskId, String filePath)
		{
			// Empty paths and missing or zero-length files are ignored. Without a Book extra, only
			// a file whose suffix compares equal to .apk is installed; any other file is left
			// alone. With a Book, it is opened through the plugin system bundle context, and
			// exceptions are only printed.
			if (StringUtil.isEmpty(filePath))
				return;
			File file = new File(filePath);
			if (!file.exists() || file.length() <= 0)
				return;
			Serializable book = extras.getSerializable("ACTION_DOWNLOAD_COMPLETED");
			if (book == null || !(book instanceof Book))
			{
				String fileSuffix = IOUtil.getFileSuffix(file);
				if (fileSuffix != null && fileSuffix.equalsIgnoreCase(".apk"))
					APKUtil.installApk(file, SupperApplication.getAppContext());// apk安装
				return;
			}
			try
			{
				BundleContext systemContext = PluginManager.getInstance().getSystemBundleContext();
				PdfOpenUtil.open(SupperApplication.getAppContext(), systemContext, filePath, (Book) book);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		@Override
		public List<String> getTaskIdList()
		{
			return taskIds;
		}

		@Override
		public void onCreated(Task task)
		{
			// A null task is ignored. The task name travels in a Bundle because the posted UITask
			// reads it back through getExtra.
			if (task == null)
				return;
			taskIds.add(task.getId());
			LogUtil.i(tag, "task id=" + task.getId() + "created");
			Bundle extra = new Bundle();
			extra.putString("task_name", task.getName());
			SupperApplication.getAppContext().postRunOnUi(new UITask(null, extra)
			{
				@Override
				public void run()
				{
					String taskName = getExtra().getString("task_name");
					// 吐丝：taskName + 已加入到下载列表
					ToastUtil.show(SupperApplication.getAppContext(), taskName + "已加入到下载列表", Toast.LENGTH_LONG);
				}
			});
		}

		@Override
		public void onStatusChanged(String taskId, Task task, Task.Status oldVal, Task.Status newValue)
		{
		}

		@Override
		public int getType()
		{
			return 1;
		}

		@Override
		public TaskType getTaskType()
		{
			return TaskType.download;
		}

		@Override
		public boolean isDisabled()
		{
			return false;
		}

	}

	@Override
	protected void onResume()
	{
		// Forces portrait if another orientation is set, then sends EVENT_SYNC_IF_STALE to this
		// activity, so every resume asks for a sync, but syncIfStale's 20-minute throttle limits
		// how often one actually runs.
		super.onResume();
		// 申请内存回收
		System.gc();
		isActivityResumed = true;
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		MobclickAgent.onResume(this);
		AnalyticsUtil.onResume(this);
		sendEvent(new BaseEvent(getLocation(), SettingService.EVENT_SYNC_IF_STALE));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		AnalyticsUtil.onPause(this);
	}

	public static boolean isMainResumed()
	{
		return isActivityResumed;
	}

	/**
	 * 0 means no back press has been recorded yet.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Insertion-ordered, so handlers are asked in the order they were first added; putting an
	 * existing tag replaces its handler but keeps its position.
	 */
	private final LinkedHashMap<String, KeyHandler> keyHandlers = new LinkedHashMap<String, KeyHandler>();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back handling stops at the first match: close an open drawer, swallow the key during a
		// restore, let the key handlers claim it, then exit on a second press within 3500 ms. A
		// press at t=0 shows a toast; one at t=2000 finishes; one at t=5000 instead shows the
		// toast again and restarts the window. Repeats and other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (mMenuDrawer.isMenuVisible())
			{
				mMenuDrawer.closeMenu();
				return true;
			}
			if (isRestoring)
			{
				return true;
			}
			if (keyHandlers.size() > 0)
			{
				for (KeyHandler keyHandler : keyHandlers.values())
				{
					boolean handled = keyHandler.onKeyEvent(keyCode, event);
					if (handled)
						return true;
				}
			}
			if (lastBackPressTime != 0)
			{
				long sinceLastPress = System.currentTimeMillis() - lastBackPressTime;
				if (sinceLastPress <= 3500)
				{
					finish();
				}
				else
				{
					ToastUtil.show(SupperApplication.getAppContext(), "再按一次退出程序");
					lastBackPressTime = System.currentTimeMillis();
				}
			}
			else
			{
				ToastUtil.show(SupperApplication.getAppContext(), "再按一次退出程序");
				lastBackPressTime = System.currentTimeMillis();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		UMShareAPI.get(this).release();
		isActivityResumed = false;
		GlobalViewManager.getInstance().unregisterView(this.getGlobalView());
		// Cleanup sits in try/finally so exit() runs even if a step throws; steps after the
		// throwing one are skipped. Usage time is reported only when it is above zero.
		try
		{
			SettingService.unregisterListener((MessageSendListener) this);
			BookReadingActivityNew.clearInputMethodViews(this);
			GlobalViewManager.getInstance().clearViews();
			clearKeyHandlers();
			clearTabListeners();
			backupDatabase();
			OverlayPermissionUtil.flushUsage();
			long usedTime=OverlayPermissionUtil.getElapsedTime();
			if(usedTime>0L)
			{
				Map<String,String> params=new HashMap<String,String>();
				params.put("version_code",SettingService.getVersionCode()+"");
				params.put("time",usedTime+"");
				MobclickAgent.onEventValue(SupperApplication.getAppContext(),"EYE_COUNT_BY_USED_TIME",params,1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			/**
			 * 关闭应用程序
			 */
			exit();
		}

	}

	public void addKeyHandler(String tag, KeyHandler keyHandler)
	{
		keyHandlers.put(tag, keyHandler);
	}

	public void removeKeyHandler(String tag)
	{
		keyHandlers.remove(tag);
	}

	private void clearKeyHandlers()
	{
		keyHandlers.clear();
	}

	private void backupDatabase()
	{
		// Runs on a plain thread with the application context, so the copy does not hold the
		// destroyed activity.
		new Thread(new DatabaseBackupTask(this.getApplicationContext())).start();
	}

	private class DatabaseBackupTask implements Runnable
	{

		private Context appContext = null;

		public DatabaseBackupTask(Context context)
		{
			this.appContext = context;
		}

		@Override
		public void run()
		{
			// Copies only when ireader.db exists and is non-empty; the boolean result is only
			// logged.
			String dbFilePath = this.appContext.getDatabasePath("ireader.db").getAbsolutePath();
			File dbFile = new File(dbFilePath);
			boolean result = false;
			File backupFile = new File(PathUtil.BACKUP_DB_FILE);
			if (dbFile.exists() && dbFile.length() > 0)
			{
				result = IOUtil.copyFile(backupFile.getAbsolutePath(), dbFilePath);
			}
			LogUtil.d(tag, "database backup=" + result);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * 发送自动登录事件，会自动从系统账号库取帐号密码，进行登录
	 *
	 * @param sender
	 * @param fromLocation
	 */
	public static void sendAutoLoginEvent(MessageSendListener sender, Location fromLocation)
	{
		// The event targets MainActivity, whose handler logs in with the first system account.
		BaseEvent event = new BaseEvent(fromLocation, findLocation(MainActivity.class));
		event.setWhat(SettingService.EVENT_AUTO_LOGIN);
		sender.sendEvent(event);
	}

	/**
	 * 发送登录事件到指定窗口
	 *
	 * @param sender
	 * @param fromLocation
	 * @param toLocation
	 * @param uid
	 * @param pwd
	 */
	public static void sendLoginEvent(MessageSendListener sender, Location fromLocation, Location toLocation, String uid, String pwd)
	{
		// Credentials travel as uid and pwd in the event's extra map; this activity's handler logs
		// in only when both are non-blank.
		BaseEvent event = new BaseEvent(fromLocation, toLocation);
		event.setWhat(SettingService.EVENT_LOGIN);
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("uid", uid);
		extra.put("pwd", pwd);
		event.setExtra(extra);
		sender.sendEvent(event);
	}

	/**
	 * 发送帐号登录消息到登录窗口（注册设置密码后以新帐号自动登录）
	 */
	public static void sendLoginMessage(MessageSendListener sender, Location fromLocation, Location toLocation, String uid, String pwd)
	{
		// Same payload as sendLoginEvent but with EVENT_LOGIN_WITH_ACCOUNT, which executeEvent
		// here does not handle; the target location must.
		BaseEvent event = new BaseEvent(fromLocation, toLocation);
		event.setWhat(SettingService.EVENT_LOGIN_WITH_ACCOUNT);
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("uid", uid);
		extra.put("pwd", pwd);
		event.setExtra(extra);
		sender.sendEvent(event);
	}

	/**
	 * 发送登录事件到主窗口
	 *
	 * @param sender
	 * @param fromLocation
	 * @param uid
	 * @param pwd
	 */
	public static void sendPasswordLoginEvent(MessageSendListener sender, Location fromLocation, String uid, String pwd)
	{
		// Always targets MainActivity with EVENT_PASSWORD_LOGIN, which executeEvent handles like
		// EVENT_LOGIN.
		BaseEvent event = new BaseEvent(fromLocation, findLocation(MainActivity.class));
		event.setWhat(SettingService.EVENT_PASSWORD_LOGIN);
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("uid", uid);
		extra.put("pwd", pwd);
		event.setExtra(extra);
		sender.sendEvent(event);
	}

	/**
	 * 发送事件到用户中心
	 */
	public static void sendUserCenterEvent()
	{
		// Uses the application's default message sender, so callers need no sender of their own.
		BaseEvent event = new BaseEvent(findLocation(UserCenterFragment.class), SettingService.EVENT_USER_CENTER);
		SupperApplication.getDefaultMessageSender().sendEvent(event);
	}

	/**
	 * 用户信息变更（如换绑手机），通知用户中心刷新
	 */
	public static void sendUserUpdateEvent(MessageSendListener sender, Location fromLocation)
	{
		// Reuses sendTelBoundEvent with null tel and lgaxy, so the user center gets the same event
		// with empty values.
		sendTelBoundEvent(sender, fromLocation, null, null);
	}

	public static void sendTelBoundEvent(MessageSendListener sender, Location fromLocation, String tel, String lgaxy)
	{
		BaseEvent event = new BaseEvent(fromLocation, findLocation(UserCenterFragment.class));
		event.setWhat(SettingService.EVENT_USER_CENTER);
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("tel", tel);
		extra.put("lgaxy", lgaxy);
		event.setExtra(extra);
		sender.sendEvent(event);
	}

	/**
	 * 发送订单事件到指定窗口
	 *
	 * @param sender
	 * @param fromLocation
	 * @param toLocation
	 * @param orderNum
	 */
	public static void sendOrderEvent(MessageSendListener sender, Location fromLocation, Location toLocation, String orderNum)
	{
		BaseEvent event = new BaseEvent(fromLocation, toLocation);
		// The extra map is set only for a non-empty order number; otherwise the event has no extra
		// map.
		if (StringUtil.isNotEmpty(orderNum))
		{
			Map<String, String> extra = new HashMap<String, String>();
			extra.put("order_num", orderNum);
			event.setExtra(extra);
		}
		event.setWhat(SettingService.EVENT_ORDER);
		sender.sendEvent(event);
	}

	/**
	 * 发送消息提醒到指定窗口
	 *
	 * @param sender
	 * @param fromLocation
	 * @param toLocation
	 */
	public static void sendNotifyEvent(MessageSendListener sender, Location fromLocation, Location toLocation)
	{
		// Any exception while building or sending, including a null sender, is printed and
		// swallowed.
		try
		{
			BaseEvent event = new BaseEvent(fromLocation, toLocation);
			event.setWhat(SettingService.EVENT_NOTIFY);
			sender.sendEvent(event);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void executeEvent(BaseEvent event)
	{
		// Dispatches on event.getWhat(). Cases that touch views are posted to the UI thread, while
		// login cases start their LoginTask directly.
		super.executeEvent(event);
		if (event.getWhat() == SettingService.EVENT_READ_TIME_EXCHANGE)
		{
			// The pending flag is stored before the dialog is posted.
			UserManager.setReadTimeExchangePending(true);
			postRunOnUi(new UITask()
			{
				@Override
				public void run()
				{
					showReadTimeExchangeDialog();
				}
			});
		}
		else if (event.getWhat() == SettingService.EVENT_LAND_MESSAGE)
		{
			postRunOnUi(new UITask()
			{
				@Override
				public void run()
				{
					dispatchLandMessages();
				}
			});
		}
		else if (event.getWhat() == SettingService.EVENT_AUTO_LOGIN)
		{
			try
			{
				// Falls back to AccountManager.get when field injection left the field null.
				if (accountManager == null)
				{
					accountManager = AccountManager.get(this.getApplicationContext());
				}
				Account[] accounts = AccountUtils.getAccounts(accountManager);
				Account account = null;
				/**
				 * 取第一个用户
				 */
				if (accounts != null && accounts.length > 0)
				{
					account = accounts[0];
				}
				if (account != null)
				{
					String uid = account.name;
					String pwd = accountManager.getPassword(account);
					// When the account has no stored password, the pwd user-data entry is tried.
					if (pwd == null || pwd.trim().length() == 0)
					{
						pwd = accountManager.getUserData(account, "pwd");
					}
					// Both values must contain a non-whitespace character; blank credentials
					// produce no login.
					if (uid != null && uid.trim().length() > 0 && pwd != null && pwd.trim().length() > 0)
					{
						loginWithCredentials(uid, pwd);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (event.getWhat() == SettingService.EVENT_LOGIN)
		{
			try
			{
				// A missing extra map throws inside the try and is only printed.
				String uid = (String) event.getExtra().get("uid");
				String pwd = (String) event.getExtra().get("pwd");
				if (uid != null && uid.trim().length() > 0 && pwd != null && pwd.trim().length() > 0)
				{
					loginWithCredentials(uid, pwd);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (event.getWhat() == SettingService.EVENT_PASSWORD_LOGIN)
		{
			try
			{
				String uid = (String) event.getExtra().get("uid");
				String pwd = (String) event.getExtra().get("pwd");
				if (uid != null && uid.trim().length() > 0 && pwd != null && pwd.trim().length() > 0)
				{
					loginWithCredentials(uid, pwd);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (event.getWhat() == SettingService.EVENT_SELECT_TAB)
		{
			try
			{
				// The tab number comes from the event data's toString. A non-numeric value or null
				// data is caught. The activity relaunches itself with CLEAR_TOP, and onNewIntent
				// then selects the tab.
				int index = Integer.parseInt(event.getData().toString());
				Bundle data = new Bundle();
				data.putInt("tab", index);
				postRunOnUi(new UITask(MainActivity.this, data)
				{
					@Override
					public void run()
					{
						startActivity(MainActivity.createClearTopIntent(getContext()).putExtra("tab_index", getExtra().getInt("tab")));
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (event.getWhat() == SettingService.EVENT_SYNC_IF_STALE)
		{
			syncIfStale();
		}
		else if (event.getWhat() == SettingService.EVENT_THEME_CHANGED)
		{
			postRunOnUi(new UITask()
			{
				@Override
				public void run()
				{
					// Re-tints the tabs for the new theme. Unlike onCreate, which made the menu
					// container transparent, this handler paints it with the status bar colour.
					applyTabColors(getCurrentTabIndex());
					if (EventTracker.isTranslucentSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						menuContainer.setBackgroundColor(EventTracker.getStatusBarColor());
						contentContainer.setBackgroundColor(ThemeUtil.getBackgroundColor());
						getWindow().setStatusBarColor(EventTracker.getStatusBarColorFor(true));
					}
				}
			});
		}
	}

	@Override
	public void executeMessage(Message msg)
	{
		super.executeMessage(msg);
		// Session refresh and the backup check sit in separate try blocks so a failure in the
		// first does not skip the second. The -1988 message exits only when the activity is not
		// already destroyed.
		if (msg.what == SettingService.MSG_DAILY_TASKS)
		{
			try
			{
				refreshUserSession(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				checkBackupRestore();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (msg.what == -1988 && !isSelfDestoryed())
		{
			if (msg.what == -1988)
			{
				this.exit();
			}
		}
	}

	@Inject
	volatile AccountManager accountManager;

	/**
	 * 使用用户名，密码登录
	 *
	 * @param uid
	 * @param pwd
	 */
	private void loginWithCredentials(String uid, String pwd)
	{
		// Starts a LoginTask without a progress indicator; results are handled inside LoginTask.
		new LoginTask(this, uid, pwd)
		{
			@Override
			protected boolean shouldShowProgress()
			{
				return false;
			}
		}.execute();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A missing tab_index extra selects tab 0. For a VIEW intent, a tab query parameter then
		// overrides it: data with tab=2 first selects 0 and then 2. Null data or a non-numeric
		// value is caught.
		setTabIndex(intent.getIntExtra("tab_index", 0));
		dispatchLandMessages();
		if (Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction()))
		{
			try
			{
				String tab = intent.getData().getQueryParameter("tab");
				if (!StringUtil.isEmpty(tab))
				{
					setTabIndex(Integer.parseInt(tab));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void selectTab(int index)
	{
		setTabIndex(index);
	}

	@Override
	protected Fragment_Animation_Type getAnimationType()
	{
		return Fragment_Animation_Type.none;
	}

	@Override
	protected boolean getNeedDestoryOnTabChanged()
	{
		return false;
	}

	public static StateListDrawable createStateDrawable(Context context, int normalDrawableId, int pressedDrawableId)
	{
		StateListDrawable sd = new StateListDrawable();
		// -1 stands for no drawable for that state. The order matters because StateListDrawable
		// uses the first matching state set: pressed and selected get the pressed image, and the
		// empty set, which matches anything, must come last.
		Drawable normal = (normalDrawableId == -1) ? null : context.getResources().getDrawable(normalDrawableId);
		Drawable pressed = (pressedDrawableId == -1) ? null : context.getResources().getDrawable(pressedDrawableId);
		sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
		sd.addState(new int[]{android.R.attr.state_selected}, pressed);
		sd.addState(new int[]{android.R.attr.state_enabled}, normal);
		sd.addState(new int[]{}, normal);
		return sd;
	}

	public static GradientDrawable createRoundedDrawable(int strokeWidth, int radius, int strokeColor, int fillColor)
	{
		// Fill colour, corner radius and stroke come straight from the arguments.
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(fillColor);
		gd.setCornerRadius(radius);
		gd.setStroke(strokeWidth, strokeColor);
		return gd;
	}

	public static void addTabListener(TabIndexListener listener)
	{
		// Nulls are ignored but duplicates are not checked, so a listener added twice is notified
		// twice.
		if (listener != null)
		{
			tabListeners.add(listener);
		}
	}

	public static void removeTabListener(TabIndexListener listener)
	{
		if (listener != null)
		{
			tabListeners.remove(listener);
		}
	}

	public static void clearTabListeners()
	{
		tabListeners.clear();
	}

	public static void refreshUserSession(Context context)
	{
		// Runs only when there is no current user and no fetch in flight; it logs in with empty
		// credentials and clears the flag in onFinally. It is called from the daily message and on
		// every tab change.
		User user = UserManager.getCurrentUser();
		if (user != null)
			return;
		if (isFetchingUserInfo)
			return;
		isFetchingUserInfo = true;
		new LoginTask(context, "", "")
		{
			@Override
			protected boolean shouldShowProgress()
			{
				return false;
			}

			@Override
			protected void onFinally() throws RuntimeException
			{
				isFetchingUserInfo = false;
			}
		}.execute();
	}

	private void checkLicense()
	{
		// Skipped in debug mode; otherwise a false result shows the license dialog.
		if (AppContast.isDebugModel())
			return;
		new CheckLicenseTask(this)
		{
			@Override
			protected void onSuccess(Boolean bo) throws Exception
			{
				super.onSuccess(bo);
				if (!bo)
				{
					SupperActivity.showLicenseDialog(MainActivity.this);
				}
			}
		}.execute();

	}


	@Override
	protected Map<String, String> buildShowReadPointMap()
	{
		// Returns the shared static map after clearing it. The hot tab gets a red point when its
		// stored last-shown date string differs from today's yyyyMMdd string.
		redPointMap.clear();
		String key = BookHotFragment.class.getSimpleName();
		String today = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
		String lastShownDate = UserManager.getLastShownDate(key);
		if (!today.equals(lastShownDate))
		{
			redPointMap.put(key, "");
		}
		return redPointMap;
	}

	@Override
	protected void onTabChanged(int index)
	{
		super.onTabChanged(index);
		applyTabColors(index);
		// Only listeners whose getTabIndex equals the new index are called.
		for (TabIndexListener tabIndexListener : tabListeners)
		{
			if (tabIndexListener != null)
			{
				if (index == tabIndexListener.getTabIndex())
				{
					tabIndexListener.onTabSelected(index);
				}
			}
		}
		HashMap<String, String> extraInfo = new HashMap<String, String>();
		extraInfo.put("Tabbar_Click", index + "");
		EventTracker.trackEventWithMap(this, "Tabbar_Click", extraInfo);
	}

	public int getCurrentTabIndex()
	{
		return mTabHost.getCurrentTab();
	}

	/**
	 * Alias of getCurrentTabIndex.
	 */
	public int getCurrentTab() { return getCurrentTabIndex(); }

	public static int getRefreshFlag() { return refreshFlag; }

	public static void clearRefreshFlag() { refreshFlag = 0; }

	@Override
	public void onTabChanged(String tabId)
	{
		super.onTabChanged(tabId);
		// The red point is cleared and marked read only when tabId matches a key in redPointMap,
		// whose keys are fragment simple names.
		if (redPointMap != null && redPointMap.size() > 0)
		{
			if (redPointMap.containsKey(tabId))
			{
				UserManager.markTabRead(tabId);
				redPointMap.remove(tabId);
				hideCurrentRedPoint();
			}
		}
		try
		{
			// Errors from WifiUploadService are ignored so that the session refresh below still
			// runs.
			WifiUploadService.checkState(this);
		}
		catch (Exception e)
		{
		}
		refreshUserSession(this);
	}

	@Override
	protected void onFragmentShow(Fragment fragment)
	{
		// Paired with onFragmentHide so each fragment is tracked as a page under its class simple
		// name.
		String name = fragment.getClass().getSimpleName();
		MobclickAgent.onPageStart(name);
		AnalyticsUtil.onPageStart(this, name);
	}

	@Override
	protected void onFragmentHide(Fragment fragment)
	{
		String name = fragment.getClass().getSimpleName();
		MobclickAgent.onPageEnd(name);
		AnalyticsUtil.onPageEnd(this, name);
	}

	protected void syncBooksIfDue()
	{
		// Due after 2 hours (7,200,000 ms) on Wi-Fi or 4 hours (14,400,000 ms) otherwise. A last
		// sync 3 hours ago on mobile gives 10,800,000 ms, which is under 14,400,000, so nothing
		// happens. The time is saved only on success, so a failed sync retries on the next
		// trigger, and a success also refreshes local data.
		long lastSyncTime = UserManager.getLastBookSyncTime();
		long delta = System.currentTimeMillis() - lastSyncTime;
		boolean shouldSync = false;
		if (NetworkUtil.isWifi(this))
		{
			// Wifi：2 小时同步一次
			shouldSync = delta >= 2 * 60 * 60 * 1000L;
		}
		else
		{
			// 移动网络：4 小时同步一次
			shouldSync = delta >= 4 * 60 * 60 * 1000L;
		}
		if (!shouldSync)
			return;
		new SyncBooksTask(this)
		{
			@Override
			protected void onSuccess(List<UpdateProgressParam> list) throws Exception
			{
				super.onSuccess(list);
				UserManager.saveBookSyncTime();
				LogUtil.d(logTag, "Wifi两小时，移动网络4小时同步完成");
				MainActivity.this.refreshLocalData();
			}
		}.execute();
	}

	private void refreshLocalData()
	{
		new RefreshLocalDataTask(this)
		{

			@Override
			protected void onSuccess(Boolean refreshed) throws Exception
			{
				super.onSuccess(refreshed);
				if (refreshed != null && refreshed)
				{
					LogUtil.d(logTag, "本地数据刷新成功!");
				}
			}
		}.execute();

	}

	protected void syncUserDataIfDue()
	{
		// Same 2-hour and 4-hour thresholds as syncBooksIfDue, but with its own stored timestamp,
		// so the two syncs become due independently.
		long lastSyncTime = UserManager.getLastUserSyncTime();
		long currentTime = System.currentTimeMillis();
		boolean shouldSync = false;
		if (NetworkUtil.isWifi(this))
		{
			// Wifi：2 小时同步一次
			shouldSync = currentTime - lastSyncTime >= 2 * 60 * 60 * 1000L;
		}
		else
		{
			// 移动网络：4 小时同步一次
			shouldSync = currentTime - lastSyncTime >= 4 * 60 * 60 * 1000L;
		}
		if (!shouldSync)
			return;

		new SyncUserDataTask(this)
		{
			@Override
			protected void onSuccess(Boolean result) throws Exception
			{
				super.onSuccess(result);
				UserManager.saveUserSyncTime();
			}
		}.execute();
	}

	/**
	 * 20 分钟最多触发一次同步
	 */
	protected void syncIfStale()
	{
		// The shared timestamp is updated before the user and account checks, so even a skipped
		// attempt uses up the 20-minute (1,200,000 ms) window. Temp users, no user, or a null or
		// empty account list stop here; an exception in the account lookup is printed and the sync
		// goes ahead.
		long now = System.currentTimeMillis();
		long last = lastSyncTime.get();
		if (now - last < 20 * 60 * 1000L)
			return;
		lastSyncTime.set(now);

		// 未登录或临时用户不触发同步
		User user = UserManager.getCurrentUser();
		if (user == null || user.isTempUser())
			return;

		// 没有账户的情况下，跳过同步
		try
		{
			AccountManager accountManager = AccountManager.get(this.getApplicationContext());
			Account[] accounts = AccountUtils.getAccounts(accountManager);
			if (accounts == null)
				return;
			if (accounts.length == 0)
				return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		syncBooksIfDue();
		syncUserDataIfDue();
	}

	private void checkBackupRestore()
	{
		// Prompts only when no restore is running and the backup file exists and is non-empty; the
		// dialog is posted to the UI thread.
		if (isRestoring)
			return;
		File backupFile = new File(PathUtil.getBackupPath());
		if (!backupFile.exists())
			return;
		if (backupFile.length() <= 0)
			return;
		postRunOnUi(new UITask(this)
		{
			@Override
			public void run()
			{
				showRestoreDialog();


			}
		});
	}

	private void showRestoreDialog()
	{
		// OK starts the restore. Cancel deletes the backup file, so the prompt does not come back
		// on the next daily check.
		StringBuilder builder = new StringBuilder();
		builder.append("检查到有书香云集的备份文件，是否恢复?").append("\n");
		builder.append("注意事项：").append("\n");
		builder.append("(1)恢复过后现有的书籍将替换成备份文件中的书籍").append("\n");
		builder.append("(2)恢复过程中不能做任何其它操作，如果文件较大则恢复时间会较长，请耐心等待").append("\n");
		builder.append("(3)恢复成功后，如果书架长时间没有刷新，请退出后重新进入！");
		SupperActivity.showConfirmDialog(MainActivity.this, "书籍恢复", builder.toString(), null, new ProxyOnClickListener.DialogCallBack()
		{

			@Override
			public void onOK(Bundle data)
			{
				restoreBackup();
			}

			@Override
			public void onCancel(Bundle data)
			{
				File backupFile = new File(PathUtil.getBackupPath());
				if (backupFile.exists())
				{
					IOUtil.deleteFile(backupFile);
				}
			}
		});

	}

	public static void markRestoreNeeded()
	{
		restoreState = 2;
	}

	public static int getRestoreState()
	{
		return restoreState;
	}

	private void restoreBackup()
	{
		// isRestoring is set in onPreExecute, not here, so this guard covers only restores that
		// have already started. The progress dialog cannot be cancelled, and onFinally clears both
		// the flag and the dialog whether the restore succeeded or not.
		if (isRestoring)
			return;
		RestoreBackupTask task = new RestoreBackupTask(this)
		{

			@Override
			protected void onPreExecute() throws Exception
			{
				super.onPreExecute();
				isRestoring = true;
				AlertDialog pd = MainActivity.this.showProgressDialog("恢复中。。。");
				if (pd != null)
				{
					pd.setCancelable(false);
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException
			{
				super.onException(e);
			}

			@Override
			protected void onSuccess(Boolean successful) throws Exception
			{
				super.onSuccess(successful);
				ToastUtil.show(SupperApplication.getAppContext(), "恢复成功！");
				restoreState = 1;
				BookShelfFragment.sendWifiStateEvent(true);
			}

			@Override
			protected void onFinally() throws RuntimeException
			{
				super.onFinally();
				isRestoring = false;
				MainActivity.this.closeProgressDialog();
			}
		};
		task.execute();
	}

	private void applyTabColors(int index)
	{
		// The top line colour depends only on whether the theme index is above 0. The tint is
		// applied only when at least one tab colour is non-zero: colors[0] goes to the tab at
		// index and colors[1] to every other tab. Each tab view must contain iv_tab.
		int lineColor = Color.parseColor(ThemeUtil.getThemeIndex() > 0 ? "#E3BB88" : "#f2f2f2");
		tabTopLine.setBackgroundColor(lineColor);

		int[] colors = ThemeUtil.getTabColors(this);
		int selectedColor = colors[0];
		int normalColor = colors[1];
		if (selectedColor != 0 || normalColor != 0)
		{
			if (tabViewList != null && tabViewList.size() > 0)
			{
				for (int i = 0; i < tabViewList.size(); i++)
				{
					View view = tabViewList.get(i);
					ImageView iv = (ImageView) view.findViewById(R.id.iv_tab);
					iv.setColorFilter(i == index ? selectedColor : normalColor);
				}
			}
		}
	}


	public MenuDrawer getMenuDrawer()
	{
		return mMenuDrawer;
	}


	public void startActivityWithTransition(Intent intent)
	{
		super.startActivity(intent);
		// The fade transition is applied only when the reader setting's getA4() is 1.
		if(UserManager.getReaderSetting().getA4()==1) {
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		}
	}

	public void startActivityWithAnim(Intent intent, @AnimRes int animId1, @AnimRes int animId2) {
		// Applies the caller's enter and exit animations right after starting the activity.
		this.startActivity(intent);
		overridePendingTransition(animId1, animId2);
	}

	public void setGuideCallback(BookShelfGuideCallback guideCallback)
	{
		this.guideCallback = guideCallback;
	}

	@Override
	public void onClick(View v)
	{
		// The guide button stores the guide value, hides itself and the overlay, calls the
		// callback once and then clears it. Clicks on the overlay are consumed with no action.
		if (v == guideButton)
		{
			UserManager.setUserCenterGuideValue(userCenterGuideValue);
			v.setVisibility(View.GONE);
			guideOverlay.setVisibility(View.GONE);
			if (guideCallback != null)
			{
				guideCallback.onUserCenterClick();
			}
			setGuideCallback(null);
		}
		else if (v == guideOverlay)
		{
		}
	}

	public void onBookShelfGuideHide()
	{
	}

	private View guideOverlay;
	private View guideButton;

	private BookShelfGuideCallback guideCallback = null;

	/**
	 * 获取底部导航条的高度
	 *
	 * @return
	 */
	public int getBottomBarHeight()
	{
		// The 50dp fallback is written into the shared field, so it stays until calcViewSize
		// overwrites it; at a density of 3 that is about 150 px.
		if (bottomBarHeight == 0)
		{
			bottomBarHeight = ScreenUtil.dip2px(this, 50.0f);
		}
		return bottomBarHeight;
	}

	private static int getTabWidgetHeight()
	{
		// Unlike getBottomBarHeight, the fallback is returned without being stored, so the
		// measured height is used as soon as it is known.
		if (tabWidgetHeight == 0)
		{
			try
			{
				return ScreenUtil.dip2px(SupperApplication.getAppContext(), 50.0f);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return tabWidgetHeight;
	}

	public static View createSpacerView(Context context)
	{
		// Transparent view with MATCH_PARENT (-1) width and the tab widget's height, usable as a
		// list item.
		View view = new View(context);
		view.setLayoutParams(new AbsListView.LayoutParams(-1, getTabWidgetHeight()));
		view.setBackgroundColor(Color.TRANSPARENT);
		return view;
	}

	/**
	 * Set when the update dialog is shown; checkAppVersion's onFinally loads the promo only while
	 * it is false, and cancelUpdate loads it instead.
	 */
	boolean hasUpdatePrompt = false;


	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		// Reads the platform's status_bar_height dimension, or returns 0 if the resource is
		// absent.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId != 0) {
			statusBarHeight = getResources().getDimensionPixelOffset(resourceId);
		}
		return statusBarHeight;
	}


	public static void enqueueLandMessage(MsgLandModel land)
	{
		// Callable from any thread; messages wait until onCreate, onNewIntent or
		// EVENT_LAND_MESSAGE drains them.
		synchronized (pendingLandMessages)
		{
			pendingLandMessages.add(land);
		}
	}

	private void dispatchLandMessages()
	{
		try
		{
			// Polls under the lock but handles each message outside it, so enqueuers are not
			// blocked during handleLand. An exception stops the loop, and any remaining messages
			// stay queued for the next dispatch.
			for (; ; )
			{
				MsgLandModel land;
				synchronized (pendingLandMessages)
				{
					land = pendingLandMessages.poll();
				}
				if (land == null)
					break;
				LandUtil.handleLand(this, land);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void loadUserIcon(ImageView userIconView, StringBuffer lastIconUrl)
	{
		// When bindUserIcon handles the view, nothing else is done. Otherwise the icon loads only
		// for a non-empty URL that differs from the caller's lastIconUrl buffer, which is then
		// replaced by the resolved URL.
		User user = UserManager.getCurrentUser();
		if (UserCenterFragment.bindUserIcon(user, userIconView))
			return;
		if (user != null)
		{
			String userIconUrl = user.getUserIconURL();
			if (StringUtil.isNotEmpty(userIconUrl)&&!userIconUrl.equals(lastIconUrl.toString()))
			{
				userIconUrl = BaseApi.resolveUrl(userIconUrl);
				ImageLoader.displayIcon(userIconUrl,user,userIconView);
				if(lastIconUrl.length()>0)
				{
					lastIconUrl.delete(0,lastIconUrl.length());
				}
				lastIconUrl.append(userIconUrl);
			}

		}
	}

	private void loadPromoModel()  {

		// Only the first model in the list is used; an empty or null list or a null model shows
		// nothing.
		new ReadPointStore(MainActivity.this)
		{
			@Override
			protected void onSuccess(List<HuoDongModel> list) throws Exception
			{
				super.onSuccess(list);
				if (list != null && list.size() != 0)
				{
					HuoDongModel  model= list.get(0);
					if (model != null) {
						promoModel = model;
						loadPromoImage();
					}
				}
			}
		}.execute();
	}

	private void loadPromoImage() {
		if (promoModel != null) {
			String imgUrl = promoModel.getImgUrl();

			// The cache URI is built from a hash of the image URL with a jpgx suffix. The dialog
			// is shown only when a bitmap actually loads; failures and cancellations are ignored.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(ImageLoader.buildResourceUri(imgUrl, "id", "huo_dong_" + UrlHashUtil.hash(imgUrl) + ".jpgx"), ImageLoader.buildDisplayOptions(0), new ImageLoadCallback() {
				@Override
				public void onLoadStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						promoBitmap = loadedImage;
						showPromoDialog();
					}
				}

				@Override
				public void onLoadCancelled(String imageUri, View view) {

				}
			});
		}
	}



	private void showPromoDialog() {
		if (promoModel != null) {
			final String intro = promoModel.getIntro();
			// Both buttons track the click with the intro text and recycle the bitmap; OK first
			// follows the model's land. A page view is tracked once the dialog has been requested.
			SupperActivity.showImageDialog(getHostActivity(), promoBitmap, intro, new ProxyOnClickListener.DialogCallBack() {
				@Override
				public void onOK(Bundle data) {
					LandUtil.handleLand(getHostActivity(), promoModel.getLand());
					HashMap<String, String> extraInfo = new HashMap<String, String>();
					extraInfo.put("Popup_Click", intro + "+OK");
					EventTracker.trackEventWithMap(getHostActivity(), "Popup_Click", extraInfo);
					if (promoBitmap != null) {
						promoBitmap.recycle();
					}
				}

				@Override
				public void onCancel(Bundle data) {
					HashMap<String, String> extraInfo = new HashMap<String, String>();
					extraInfo.put("Popup_Click", intro + "+Exit");
					EventTracker.trackEventWithMap(getHostActivity(), "Popup_Click", extraInfo);
					if (promoBitmap != null) {
						promoBitmap.recycle();
					}
				}
			}, null);

			HashMap<String, String> extraInfo = new HashMap<String, String>();
			extraInfo.put("Popup_PV", intro);
			EventTracker.trackEventWithMap(getHostActivity(), "Popup_PV", extraInfo);
		}
	}

	private Activity getHostActivity()
	{
		// Returns this so anonymous callbacks can reach the activity.
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share SDK so share callbacks complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private HuoDongModel promoModel = null;
	private Bitmap promoBitmap = null;

	private void checkAppVersion()
	{
		CheckVersionTask versionTask = new CheckVersionTask(this)
		{
			@Override
			protected boolean shouldShowProgress()
			{
				return false;
			}

			@Override
			protected void onSuccess(AppVersion appVersion) throws Exception
			{
				super.onSuccess(appVersion);
				// A server version higher than the saved one clears the dismissed flag and saves
				// the new value, and the prompt shows for type 1 or while not dismissed. With
				// saved 1.0 and server 1.1, the flag is cleared and the dialog shows. After the
				// user cancels, a later check still reporting 1.1 shows nothing unless the type is
				// 1.
				if (appVersion != null && appVersion.isExist())
				{
					VersionItem versionItem = appVersion.getVersionInfo();
					if (versionItem != null)
					{
						float version = versionItem.getVersion();
						if (version > UserManager.getSavedVersion())
						{
							UserManager.setUpdateDismissed(false);
							UserManager.saveVersion(version);
						}
						if (versionItem.getType() == 1 || (!UserManager.isUpdateDismissed()))
						{
							hasUpdatePrompt = true;
							showUpdateDialog(versionItem);
						}
					}
				}
			}

			@Override
			protected void onFinally() throws RuntimeException
			{
				super.onFinally();
				// Whether the check succeeded or failed, the promo popup loads when no update
				// prompt was shown.
				if (!hasUpdatePrompt)
				{
					loadPromoModel();
				}
			}
		};
		versionTask.execute();
	}

	private void showReadTimeExchangeDialog()
	{
		// Uses the same pattern as the update dialog: the listeners are on readTimeExchangeView,
		// which becomes the window content after show().
		final AlertDialog readTimeExchangeDialog = LightAlertDialog.create(this);
		View readTimeExchangeView = LayoutInflater.from(this).inflate(R.layout.dialog_read_time_exchange, null);

		readTimeExchangeDialog.setView(getLayoutInflater().inflate(R.layout.dialog_read_time_exchange, null));
		readTimeExchangeDialog.show();
		readTimeExchangeDialog.getWindow().setContentView(readTimeExchangeView);
		// 去兑换
		ImageView readTimeExchangeLaiImg = (ImageView) readTimeExchangeView.findViewById(R.id.dialog_read_time_ex_lai);
		readTimeExchangeLaiImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				readTimeExchangeDialog.dismiss();
				startActivity(ReadTimeExChangeActivity.createIntent(MainActivity.this));

				EventTracker.trackEventWithLabel("Reading_Time_Popups", "去兑换");
			}
		});
		// 关闭
		ImageView readTimeExchangeCloseImg = (ImageView) readTimeExchangeView.findViewById(R.id.dialog_read_time_ex_close);
		readTimeExchangeCloseImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				readTimeExchangeDialog.dismiss();

				EventTracker.trackEventWithLabel("Reading_Time_Popups", "关闭");

			}
		});
	}


	/**
	 * Handlers registered with addKeyHandler are asked in insertion order for back presses;
	 * returning true stops all further back handling, including the exit prompt.
	 */
	public interface KeyHandler
	{
		/**
		 * 处理按键事件
		 *
		 * @param keyCode
		 * @param event
		 * @return 如果按键事件已经处理，返回 true，表示后面的逻辑不会处理，路由终止
		 */
		public boolean onKeyEvent(int keyCode, KeyEvent event);
	}

	/**
	 * getTabIndex names the tab whose selection triggers onTabSelected; listeners for other tabs
	 * are not called.
	 */
	public static interface TabIndexListener
	{
		public int getTabIndex();

		public void onTabSelected(int index);
	}
}
