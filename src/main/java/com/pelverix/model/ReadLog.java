/*
 * Stores reading-time records on disk and uploads them in batches. saveReadLog appends an item to
 * a pending JSON file and may send at once; sendReadLog uploads whatever is pending. Each upload
 * uses a fresh UUID, and a failed batch moves with that UUID into a separate fail file, which is
 * retried after every send. Fail entries are pruned on success or after seven days. All file work
 * runs as tasks on one single-thread executor.
 */
package com.pelverix.model;

import api.BookCacheService;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 阅读时长日志
 * 
 */
public class ReadLog implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "ReadLog";

	/**
	 * One task runs at a time, so saves and sends never rewrite the pending and fail files at
	 * once; further saves and sends wait in the queue.
	 */
	static ExecutorService executor = Executors.newFixedThreadPool(1);

	/**
	 * 通过文件路径获取<ReadTimeItem>ReadTimeItem</ReadTimeItem>-list
	 * 
	 * @param filePath
	 * @return
	 */
	private static List<ReadTimeItem> getReadTimeItemByFilePath(String filePath) {
		// Returns an empty list, never null, when the file is empty, unreadable or not valid JSON,
		// so callers can add to the result at once.
		List<ReadTimeItem> rz = null;
		try {
			String json = FileUtil.getTextByFilePath(filePath);
			if (StringUtil.isNotEmpty(json)) {
				rz = GsonUtil.getGson().fromJson(json, new TypeToken<List<ReadTimeItem>>() {
				}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rz == null) {
			rz = new ArrayList<ReadTimeItem>();
		}
		return rz;
	}

	/**
	 * 通过文件路径获取<ReadTimeFailModel>ReadTimeFailModel</ReadTimeFailModel>-list
	 * 
	 * @param filePath
	 * @return
	 */
	private static List<ReadTimeFailModel> getReadTimeFailModelListByFilePath(String filePath) {
		// Same fallback as the item reader: any read or parse failure yields an empty list.
		List<ReadTimeFailModel> rz = null;
		try {
			String json = FileUtil.getTextByFilePath(filePath);
			if (StringUtil.isNotEmpty(json)) {
				rz = GsonUtil.getGson().fromJson(json, new TypeToken<List<ReadTimeFailModel>>() {
				}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rz == null) {
			rz = new ArrayList<>();
		}
		return rz;
	}

	/**
	 * 保存阅读日志，保存后是否发送由 SaveReadLogThread 的 needSend 控制
	 * 
	 * @param rti
	 *            阅读时间，阅读时长数据模型
	 */
	public static void saveReadLog(ReadTimeItem rti) {
		// Null items and items under 60 seconds are dropped here and never reach disk; A12 == 1 in
		// the app config makes the save also send immediately.
		if (rti != null) {
			if (rti.getReadTime() >= 60) {
				boolean sendNow = UserManager.getAppConfig().getA12() == 1;
				executor.execute(new SaveReadLogThread(rti, sendNow));
			}
		}
	}

	/**
	 * 发起阅读日志
	 */
	public static void sendReadLog() {
		// A null list makes the task read the pending file itself, and false means no event is
		// posted for this send.
		SendLogThread rlt = new SendLogThread(false, null);
		executor.execute(rlt);
	}

	private static void addToFailList(String uuid, List<ReadTimeItem> lst) {
		String file_rl_s_fail = PathUtil.getDataDir() + "rl.rlg_s_fail";
		// Reads the whole fail file, appends one entry and writes everything back, so it relies on
		// running on the executor thread to keep other tasks from overwriting entries.
		List<ReadTimeFailModel> failModelList = getReadTimeFailModelListByFilePath(file_rl_s_fail);
		ReadTimeFailModel readTimeFailModel = new ReadTimeFailModel();
		readTimeFailModel.setUuid(uuid);
		readTimeFailModel.setLst(lst);
		readTimeFailModel.setSendDateTime(System.currentTimeMillis());
		User user = UserManager.getUser();
		if (user != null) {
			readTimeFailModel.setUserId(user.getUserID());
		}
		failModelList.add(readTimeFailModel);
		try {
			FileUtil.saveTextToFilePath(file_rl_s_fail, GsonUtil.getGson().toJson(failModelList));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 这个方法将强行发起发送，不会判断user或者其他判断
	 * 
	 * @param cacheService
	 */
	private static void sendFailList(BookCacheService cacheService) {
		if (cacheService == null) {
			cacheService = new BookCacheService();
		}
		String file_rl_s_fail = PathUtil.getDataDir() + "rl.rlg_s_fail";
		List<ReadTimeFailModel> failModelList = getReadTimeFailModelListByFilePath(file_rl_s_fail);
		LogUtil.e(TAG, "failModelList.size(old)=" + failModelList.size());
		if (failModelList.size() > 0) {
			List<ReadTimeFailModel> rfmRemoveList = new ArrayList<ReadTimeFailModel>();
			for (ReadTimeFailModel readTimeFailModel : failModelList) {
				List<ReadTimeItem> lst = readTimeFailModel.getLst();
				if (lst == null || lst.size() == 0) {
					rfmRemoveList.add(readTimeFailModel);
					continue;
				}
				boolean uploadSuc = false;
				try {
					// Reuses the UUID from the first attempt, so every retry sends the same batch
					// id.
					uploadSuc = cacheService.uploadReadLog(
							readTimeFailModel.getUuid(), readTimeFailModel.getLst());
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "uploadReadLog-2 Exception:", e);
				}
				if (uploadSuc) {
					rfmRemoveList.add(readTimeFailModel);
				} else {
					// 大于7天的，就不管了
					long elapsed = Math.abs(System.currentTimeMillis()
							- readTimeFailModel.getSendDateTime());
					if (elapsed >= 86400L * 1000L * 7L) {
						rfmRemoveList.add(readTimeFailModel);
					}
				}
			}
			// Removal happens after the loop, because removing during the for-each would throw
			// ConcurrentModificationException.
			if (rfmRemoveList.size() > 0) {
				for (ReadTimeFailModel readTimeFailModel : rfmRemoveList) {
					failModelList.remove(readTimeFailModel);
				}
			}
		}
		LogUtil.e(TAG, "failModelList.size(new)=" + failModelList.size());
		// The file is rewritten even when nothing changed, which writes an empty array when no
		// entries remain.
		try {
			FileUtil.saveTextToFilePath(file_rl_s_fail, GsonUtil.getGson().toJson(failModelList));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 阅读日志发送线程，只负责发送
	 */
	public static class SendLogThread implements Runnable {

		/**
		 * When true and the upload succeeds, an event is sent to the location of MainActivity.
		 */
		private final boolean needToastDialog;
		List<ReadTimeItem> lst = null;

		public SendLogThread(boolean needToastDialog, List<ReadTimeItem> _lst) {
			this.needToastDialog = needToastDialog;
			this.lst = _lst;
		}

		@Override
		public void run() {
			try {
				boolean isNetworkAvailable = NetworkUtil.isAvailable(SupperApplication.getInstance());
				LogUtil.e(TAG, "networkAvailable=" + isNetworkAvailable);
				// With no network nothing is read or cleared, so pending items wait for a later
				// send.
				if (isNetworkAvailable) {
					String file_rl_send_no = PathUtil.getDataDir() + "rl.rlg_send_no";
					if (lst == null || lst.size() == 0) {
						lst = getReadTimeItemByFilePath(file_rl_send_no);
					}
					if (lst != null && lst.size() != 0) {
						BookCacheService service = new BookCacheService();
						String uuid = UUID.randomUUID().toString();
						boolean uploadSuc = false;
						try {
							uploadSuc = service.uploadReadLog(uuid, lst);
						} catch (Exception e) {
							LogUtil.e(TAG, "uploadReadLog-1 Exception:", e);
						} finally {
							try {
								// The pending file is emptied in finally, whatever the outcome. A
								// failed batch survives only through addToFailList below, so that
								// call must stay after this clearing.
								FileUtil.saveTextToFilePath(file_rl_send_no, "[]");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						LogUtil.e(TAG, "uploadSuc=" + uploadSuc + ",lst.size()=" + lst.size());
						if (!uploadSuc) {
							addToFailList(uuid, lst);
						}
						// Runs right after a failure is recorded, so the batch just added gets one
						// immediate retry.
						sendFailList(service);
						if (uploadSuc && needToastDialog) {
							BaseEvent event = new BaseEvent(BaseActivity.findLocation(MainActivity.class),
									SettingService.EVENT_READ_TIME_EXCHANGE);
							BaseApplication.getDefaultMessageSender().sendEvent(event);
						}
					} else {
						LogUtil.e(TAG, "lst.size()=0");
						sendFailList(null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 阅读时长记录存储线程，只负责日志保存<br>
	 * needSend 为 true 时保存后立即发送
	 * 
	 */
	public static class SaveReadLogThread implements Runnable {

		boolean needSend = false;
		ReadTimeItem rti;

		public SaveReadLogThread(ReadTimeItem _rti, boolean needSend) {
			rti = _rti;
			this.needSend = needSend;
		}

		@Override
		public void run() {
			// Reads, appends and rewrites the pending file; this read-modify-write relies on the
			// single-thread executor.
			String file_rl_send_no = PathUtil.getDataDir() + "rl.rlg_send_no";
			List<ReadTimeItem> lst = getReadTimeItemByFilePath(file_rl_send_no);
			lst.add(rti);
			try {
				FileUtil.saveTextToFilePath(file_rl_send_no, GsonUtil.getGson().toJson(lst));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (needSend) {
				boolean isVip = UserManager.isVip();
				// 30 * 60 = 1800 seconds, so only non-VIP users with at least half an hour in this
				// one item trigger the event.
				boolean needToastDialog = (!isVip) && (rti.getReadTime() >= 30 * 60);
				SendLogThread rlt = new SendLogThread(needToastDialog, lst);
				// Called with run() rather than queued, so the send happens on this same executor
				// thread, with the list just saved, before any other queued task.
				rlt.run();
			}
		}
	}
}
