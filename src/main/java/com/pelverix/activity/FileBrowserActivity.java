/*
 * Lets the user pick book files from device storage and import them, in two modes switched by a
 * radio group: an auto-scan list filled by ScanLocalBooksTask, and a directory browser over
 * external storage. onCreate wires both adapters, and LoadImportedPathsTask loads the
 * already-imported paths into the static importedPaths map before the current mode is first shown.
 * Tapping a file toggles its selection unless its state is locked; updateSelectedFiles then
 * rebuilds selectedFiles from the checked mode's adapter and updates the import button count. The
 * import button runs ImportBooksTask, whose ProgressHandler reports per-file progress; on success
 * the imported paths are reloaded and every selection is cleared.
 */
package com.pelverix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.dialog.LightProgressDialog;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.FileListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.FileItemState;
import com.pelverix.model.FileItem;
import com.pelverix.task.LoadImportedPathsTask;
import com.pelverix.task.ScanLocalBooksTask;
import com.pelverix.task.ImportBooksTask;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FileBrowserActivity extends SupperActivity implements  View.OnClickListener
														, AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener {
    
    @InjectView(R.id.act_file_browser_lv)
    ListView autoScanListView;
    
    @InjectView(R.id.act_file_browser_lv_for_dir)
    ListView dirListView;
    
    @InjectView(R.id.act_file_browser_cur_file_path_tv)
    TextView currentPathText;
    
    @InjectView(R.id.act_file_browser_layout_dir)
    View dirLayout;
    
    @InjectView(R.id.act_file_browser_import_tv)
    TextView importButton;
    
    @InjectView(R.id.act_file_browser_radio_group)
    RadioGroup radioGroup;
    
    /**
     * Backs the auto-scan list. Its items are rebuilt from scannedFiles or added one at a time as
     * ScanHandler reports found files.
     */
    FileListAdapter autoScanAdapter = null;
    
    /**
     * Backs the directory list and holds the entries of currentDir.
     */
    FileListAdapter dirAdapter = null;
    
    volatile HashMap<String , String> pathCache = new HashMap<String, String>();
    
    /**
     * 进度对话框
     */
    private AlertDialog progressDialog = null;
    
    /**
     * Absolute path of external storage. It is both the scan root and the lowest directory the
     * back key will climb to.
     */
    private String storageRoot = null;
    
    /**
     * Result of the last completed scan. Switching back to auto-scan reuses it instead of
     * rescanning; if a scan finds nothing it stays empty, so the next switch scans again.
     */
    private List<File> scannedFiles = new ArrayList<File>();
    /**
     * 已经导入过的书籍的路径集合
     */
    private static Map<String , String> importedPaths = new HashMap<String, String>();
	
	private ScanHandler scanHandler = null;
	
	/**
	 * Static guard that stops a second tap from starting another import while one runs. It is
	 * reset in the task's onFinally and in onDestroy.
	 */
	private static boolean importing = false;
	
	/**
	 * Rebuilt from scratch by updateSelectedFiles, so it holds only one mode's selections at a
	 * time. It is cleared when an import finishes.
	 */
	private volatile List<File> selectedFiles = new ArrayList<File>();
	
	/**
	 * Directory shown by browser mode. onCreate sets it to storageRoot, and browseDirectory
	 * updates it.
	 */
	private File currentDir = null;
    
	/**
	 * Set in the scan task's onPreExecute and cleared in its onFinally, so scanLocalBooks ignores
	 * calls while a scan runs.
	 */
	private volatile boolean scanning = false;
	
	/**
	 * Returns the live map itself, so callers see and share its changes.
	 */
	public static Map<String, String> getImportedPaths() {
		return importedPaths;
	}
	
	public static Intent createIntent(Context context,int gid){
		Intent intent=new Intent(context, FileBrowserActivity.class);
		intent.putExtra("gid",gid);
		return intent;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_file_browser;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("导入本机书籍");
	}

	@Override
	public void onClick(View v) {
		if(v==importButton){
			// Selections are recomputed from the adapter first, so the count reflects what is
			// ticked right now.
			this.updateSelectedFiles(radioGroup.getCheckedRadioButtonId());
			if(selectedFiles.size()==0){
				ToastUtil.show(this, "请选择要导入的书籍!");
			}else {
				startImport();
			}
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		showModeForRadio(checkedId);
	}

	/**
	 * Called on each radio change and once after imported paths load. It clears the auto-scan list
	 * and recounts selections for the new mode, then reuses scannedFiles, starts a scan when none
	 * are cached, or lists currentDir.
	 */
	private void showModeForRadio(int checkedId){
		this.autoScanAdapter.clearItems();
		updateSelectedFiles(checkedId);
		if(checkedId==R.id.act_file_browser_radio_auto_scan){
			this.dirLayout.setVisibility(View.GONE);
			this.autoScanListView.setVisibility(View.VISIBLE);
			// An empty cache means no scan has produced files yet; scanLocalBooks itself returns
			// at once if a scan is already running.
			if(scannedFiles.size()<=0){
				scanLocalBooks();
			}else{
				showScannedBooks(scannedFiles);
			}
		}else if(checkedId==R.id.act_file_browser_button_browser_local_book){
			this.dirLayout.setVisibility(View.VISIBLE);
			this.autoScanListView.setVisibility(View.GONE);
			browseDirectory(currentDir);
		}
	}
	
	private void startImport(){
		// A tap while an import runs does nothing.
		if(!importing){
			importing=true;
			// The handler holds the activity through a weak reference, so queued progress messages
			// do not keep it reachable.
			new ImportBooksTask(this, selectedFiles, new ProgressHandler(this)){

				@Override
				protected void onPreExecute() throws Exception {
					showLightProgress("正在处理，请稍候...");
				}
				
				@Override
				protected void onSuccess(Void res) throws Exception {
					// Reloads imported paths, clears every selection in both lists, then notifies
					// that books were imported.
					resetItemStates();
					FileBrowserActivity.this.notifyBooksImported();
				};
				
				@Override
				protected void onFinally() throws RuntimeException {
					// When the task finishes, this resets the guard, clears the selection and
					// closes the progress dialog.
					importing=false;
					FileBrowserActivity.this.selectedFiles.clear();
					FileBrowserActivity.this.dismissProgressDialog();
				};
			}.execute();
		}
	}
	
	private void updateImportCount(int count){
		// Puts the count in the button label; for example, 3 selected gives a label ending in
		// "(3)".
		this.importButton.setText("导入书架("+count+")");
	}
	
	public void updateProgressMessage(String progressMessage){
		// Does nothing if no dialog exists, so messages arriving after dismissProgressDialog are
		// dropped.
		if(progressDialog!=null){
			progressDialog.setMessage(progressMessage);
			if(!progressDialog.isShowing()){
				progressDialog.show();
			}
		}
	}
	
	public void dismissProgressDialog(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	
	private void showLightProgress(String message){
		// Reuses an existing dialog and only swaps its message.
		if(progressDialog==null){
			progressDialog=LightProgressDialog.create(this, message);
		}else{
			progressDialog.setMessage(message);
		}
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static state is reset here because it would otherwise carry into the next instance of
		// this screen.
		this.importing=false;
		importedPaths.clear();
		if(autoScanAdapter!=null){
			autoScanAdapter.destory();
		}
		if(scanHandler!=null){
			// MSG_FILE_FOUND is the what code ScanHandler acts on. Removing pending ones stops scan
			// results arriving after destroy.
			scanHandler.removeMessages(ScanLocalBooksTask.MSG_FILE_FOUND);
		}
		pathCache.clear();
		pathCache=null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		autoScanAdapter=new FileListAdapter(this);
		this.autoScanListView.setAdapter(autoScanAdapter);
		this.autoScanListView.setOnItemClickListener(this);
		
		dirAdapter = new FileListAdapter(this);
		this.dirListView.setAdapter(dirAdapter);
		this.dirListView.setOnItemClickListener(this);
		
		importButton.setOnClickListener(this);
		
		this.storageRoot=Environment.getExternalStorageDirectory().getAbsolutePath();
		
		// The first showModeForRadio call waits for this task, so the first list is drawn only
		// after the imported paths are known.
		LoadImportedPathsTask task = new LoadImportedPathsTask(this){

			@Override
			protected void onSuccess(Map<String, String> paths)
					throws Exception {
				// Cleared first so stale entries do not linger; a null or empty result leaves the
				// map empty.
				FileBrowserActivity.importedPaths.clear();
				if(paths!=null&&paths.size()>0){
					FileBrowserActivity.importedPaths.putAll(paths);
				}
				showModeForRadio(radioGroup.getCheckedRadioButtonId());
			}
		};
		task.execute();
		
		// Guarded so an existing currentDir is kept; on a fresh instance it starts at storageRoot.
		if(this.currentDir==null){
			currentDir=new File(this.storageRoot);
			this.currentPathText.setText(currentDir.getAbsolutePath());
		}
		
		this.radioGroup.setOnCheckedChangeListener(this);
		
	}
	
	/**
	 * Refreshes importedPaths after an import, unticks every item in both adapters and redraws
	 * both lists. It does not rebuild the lists themselves.
	 */
	private void resetItemStates(){
		LoadImportedPathsTask task = new LoadImportedPathsTask(this){

			@Override
			protected void onSuccess(Map<String, String> paths)
					throws Exception {
				FileBrowserActivity.importedPaths.clear();
				if(paths!=null&&paths.size()>0){
					FileBrowserActivity.importedPaths.putAll(paths);
				}
				if(autoScanAdapter!=null){
					List<AdapterItem<FileItem, FileItemState>> datas=autoScanAdapter.getItems();
					if(datas!=null&&datas.size()>0){
						for(AdapterItem<FileItem, FileItemState> data : datas){
							data.getState().setSelected(false);
						}
					}
					autoScanAdapter.notifyDataSetChanged();
				}
				if(dirAdapter!=null){
					List<AdapterItem<FileItem, FileItemState>> datas=dirAdapter.getItems();
					if(datas!=null&&datas.size()>0){
						for(AdapterItem<FileItem, FileItemState> data : datas){
							data.getState().setSelected(false);
						}
					}
					dirAdapter.notifyDataSetChanged();
				}
			}
		};
		task.execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		FileListAdapter targetAdapter = null;
		
		// The tapped list decides which adapter owns the position.
		if(parent==this.autoScanListView){
			targetAdapter=this.autoScanAdapter;
		}else if(parent==this.dirListView){
			targetAdapter=this.dirAdapter;
		}
		
		FileItem fileItem = targetAdapter.getItem(position).getData();
		File file=fileItem.getFile();
		
		// Folders open in the browser and files toggle selection. A path that is neither, such as
		// one deleted since it was listed, is ignored.
		if(file.isDirectory()){
			browseDirectory(file);
		}else if(file.isFile()){
			FileItemState itemState=(FileItemState) targetAdapter.getItem(position).getState();
			// Locked items cannot be toggled.
			if(!itemState.isLocked()){
				itemState.setSelected(!itemState.isSelected());
				targetAdapter.notifyDataSetChanged();
				updateSelectedFiles(this.radioGroup.getCheckedRadioButtonId());
			}
		}
	}
	
	private void updateSelectedFiles(int checkedId){
		FileListAdapter targetAdapter = null;
		
		// The mode id picks the adapter. selectedFiles is rebuilt so it holds only that list's
		// ticked files.
		if(checkedId==R.id.act_file_browser_radio_auto_scan){
			targetAdapter=this.autoScanAdapter;
		}else if(checkedId==R.id.act_file_browser_button_browser_local_book){
			targetAdapter=this.dirAdapter;
		}
		ArrayList<AdapterItem<FileItem, FileItemState>> datas = targetAdapter.getItems();
		selectedFiles.clear();
		for(AdapterItem<FileItem, FileItemState> data : datas){
			if(data.getState().isSelected()){
				selectedFiles.add(data.getData().getFile());
			}
		}
		updateImportCount(selectedFiles.size());
	}
	
	/**
	 * Directories pass unless their name equals this app's package name, ignoring case. Files pass
	 * only if isBookFile accepts them.
	 */
	private final FileFilter fileFilter=new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			boolean isDirectory=pathname.isDirectory();
			if(isDirectory){
				String dirName=pathname.getName();
				return !SupperApplication.getInstance().getPackageName().equalsIgnoreCase(dirName);
			}else{
				return isBookFile(pathname);
			}
		}
	};

	/**
	 * A null dir does nothing. Folders are appended in listing order, but each file is inserted at
	 * index 0, so all files come first, in reverse listing order, followed by the folders.
	 */
	private void browseDirectory(File dir){
		if(dir!=null){
			dirAdapter.clearItems();
			this.currentDir=dir;
			File[] files = dir.listFiles(fileFilter);
			// listFiles returns null for an unreadable directory; the list is then shown empty,
			// and the path text is still updated.
			if(files!=null&&files.length>0){
				for(File f : files){
					FileItemState state=new FileItemState();
					FileItem fileItem = new FileItem(f);
					if(f.isDirectory()){
						// Repeats the filter's package-name check, this time on the trimmed name.
						if(!f.getName().trim().equalsIgnoreCase(this.getPackageName())){
							dirAdapter.addItem(fileItem, state);
						}
					}else if(f.isFile()){
						dirAdapter.addItem(0,fileItem, state);
					}
				}
			}
			dirAdapter.notifyDataSetChanged();
			this.currentPathText.setText(dir.getAbsolutePath());
		}
	}
	
	private void scanLocalBooks() {
		// Returns at once while a scan is running.
		if(scanning){
			return;
		}
		// One ScanHandler is kept for the activity's life, so onDestroy can remove its pending
		// messages.
		if(scanHandler==null){
			scanHandler=new ScanHandler(this);
		}
		new ScanLocalBooksTask(this, scanHandler, this.storageRoot){

			@Override
			protected void onPreExecute() throws Exception {
				scanning=true;
				showProgressDialog("加载中...");
			}
			
			@Override
			protected void onSuccess(List<File> files) throws Exception {
				// scannedFiles is always cleared but refilled only when files were found.
				// showScannedBooks then replaces the items that ScanHandler added live with the
				// final list.
				super.onSuccess(files);
				scannedFiles.clear();
				if(files!=null&&files.size()>0){
					scannedFiles.addAll(files);
					showScannedBooks(files);
				}
			}
			
			@Override
			protected void onFinally() throws RuntimeException {
				closeProgressDialog();
				scanning=false;
			}
			
		}.execute();
	}
	
	/**
	 * Replaces the list with the given files in their given order, each unticked.
	 */
	private void showScannedBooks(List<File> files){
		autoScanAdapter.clearItems();
		for(File file : files){
			autoScanAdapter.addItem(new FileItem(file),new FileItemState(false));
		}
		autoScanAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Inserts at the top, so during a scan the newest file found appears first.
	 */
	private void addScannedFile(File file){
		FileItemState itemState=new FileItemState();
		this.autoScanAdapter.addItem(0, new FileItem(file), itemState);
		this.autoScanAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The name is lowercased and its spaces removed. It is refused if it is then longer than 32
	 * characters, or if the file is under 10240 bytes. Example: "My Book.TXT" becomes "mybook.txt"
	 * (10 characters) and is accepted if the file holds at least 10240 bytes.
	 */
	public static boolean isBookFile(File file){
		String fileName=file.getName();
		fileName=fileName.toLowerCase();
		fileName=fileName.replace(" ", "");
		if(fileName.length()>32){
			return false;
		}
		if(file.length()<10*1024/*10k*/){
			return false;
		}
		// Accepted extensions: .txt, .epub, .pdf, .ebk2, .umd and .mobi.
		return fileName.endsWith(".txt")||fileName.endsWith(".epub")
				||fileName.endsWith(".pdf")
				||fileName.endsWith(".ebk2")||fileName.endsWith(".umd")||fileName.endsWith(".mobi");
	}
	
	private static class ProgressHandler extends Handler{
		
		WeakReference<FileBrowserActivity> activityRef = null;
		
		public ProgressHandler(FileBrowserActivity activity) {
			activityRef = new WeakReference<FileBrowserActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what-code 1 is handled. msg.obj is split on '#': part 0 becomes the dialog
			// text, and part 1 is a path recorded in importedPaths. The count shown is arg1 minus
			// arg2; for example, arg1 5 and arg2 2 shows 3.
			if(msg.what==1){
				String[] infos = msg.obj.toString().split("#");
				this.activityRef.get().updateProgressMessage(infos[0]);
				importedPaths.put(infos[1], null);
				this.activityRef.get().updateImportCount(msg.arg1-msg.arg2);
			}
		}
		
		
	}
	
	private static class ScanHandler extends Handler{
		
		WeakReference<FileBrowserActivity> activityRef = null;
		
		public ScanHandler(FileBrowserActivity activity) {
			activityRef = new WeakReference<FileBrowserActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			FileBrowserActivity activity = activityRef.get();
			// If the activity is gone, the message is dropped.
			if(activity!=null){
				if(msg.what==ScanLocalBooksTask.MSG_FILE_FOUND){
					// Found files are added only while auto-scan mode is shown; in the other mode,
					// the final list arrives through the scan task's onSuccess.
					if(activity.radioGroup.getCheckedRadioButtonId()==R.id.act_file_browser_radio_auto_scan){
						String path=msg.obj.toString();
						activity.addScannedFile(new File(path));
					}
				}
			}
		}
		
		
	}

	/**
	 * 处理回退逻辑
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back moves to the parent of currentDir when there is one and currentDir is not
		// storageRoot (compared ignoring case). Otherwise, including at the root and for repeated
		// key events, the default handling runs.
		boolean result=false;

		// 手机按键回退事件
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0) && this.currentDir!=null &&
				this.currentDir.getParentFile()!=null /* 当前目录的上级目录不为空 */ &&
				!this.currentDir.getAbsolutePath().equalsIgnoreCase(storageRoot) /* 当前目录不是存储根目录 */
				) {

			// The event is consumed, so the activity stays open while climbing directories.
			this.browseDirectory(this.currentDir.getParentFile());

			result=true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
