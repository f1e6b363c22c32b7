/*
 * Shows the skins that can be chosen for the app and lets the user apply, install or download one.
 * The skin list comes from a server request started in onCreate; onRefresh appends a built-in
 * "木地板" entry, packs the list into two-cell rows, and the adapter renders each row as a
 * TableRowView. On every resume the installed packages and the saved theme package are read again,
 * and each cell's button is labelled from them. Applying a skin writes its package name to the
 * "Skin" preferences and closes the screen. Downloading shows a progress dialog and installs the
 * APK when progress reaches 100.
 */
package com.pridavan.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridavan.PiaoaoApplication;
import com.pridavan.R;
import com.pridavan.global.GlobalField;
import com.pridavan.http.HttpClient;
import com.pridavan.http.LogicHttpTask;
import com.pridavan.logic.IFActivityCallback;
import com.pridavan.logic.MelriRelActivity;
import com.pridavan.service.handler.ErrorHandler;
import com.pridavan.service.image.AsyncImageView;
import com.pridavan.service.image.ImageBean;
import com.pridavan.service.image.ImageType;
import com.pridavan.util.AsyncTaskFactory;
import com.pridavan.util.DialogUtil;
import com.pridavan.util.Utils;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.setting.SkinInfo;
import com.melrirel.common.setting.SkinInfoPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONRpcException;

public class UI_Skin extends MelriRelActivity implements View.OnClickListener,
		IFActivityCallback {
	/**
	 * Number of skin cells per list row; initGridList and TableRow sizing both depend on it.
	 */
	private static final int PRE_ROW_ITEMS = 2;
	private ImageView btnBack;
	/**
	 * Kept parallel to skinNames: index i in both lists refers to the same package, which
	 * getPackageName relies on.
	 */
	private ArrayList<PackageInfo> skinPackages = new ArrayList<PackageInfo>();
	private ArrayList<String> skinNames = new ArrayList<String>();

	/**
	 * Package name of the skin in use, read from preferences in onResume; "com.pridavan" stands
	 * for the built-in skin.
	 */
	private String currentSkinPackage;

	private ListView listSkins;

	ArrayList<SkinInfo> infos = new ArrayList<SkinInfo>();
	/**
	 * Rows built from infos by initGridList; the adapter shows one row per list item.
	 */
	ArrayList<TableRow> table = new ArrayList<TableRow>();

	private TableAdapter adapter;
	private SharedPreferences sp;
	LayoutInflater inflater;
	// 用于更新下载的
    AsyncTaskFactory.DownLoadUpdateAPK apk;
    private DialogUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_skin);
		// The inflater must exist before any row view is built, because setUpView inflates each
		// cell from it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initView creates the adapter, which onResume later notifies, so it has to run here,
		// before the first resume.
		initView();
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		getSkinsInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// get installed skins
		initInstalledSkinPackages();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Also sets sp, which the use buttons' click handlers write to, so it must run before any row
	 * can be clicked.
	 */
	private void initInstalledSkinPackages() {
		sp = this.getSharedPreferences("Skin", Context.MODE_PRIVATE);
		currentSkinPackage = sp.getString("themePackage", "com.pridavan");

		PackageManager pm = getPackageManager();
		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		//indicate the skin version
		final String skinVersion = "5.5.0";
		// collect installed skin packages and their labels
		for (PackageInfo obj : pkgList) {
			// A package counts as a skin only if its name starts with "com.pridavan" and its
			// versionName is exactly "5.5.0"; its label is stored as the key that server titles
			// are matched against.
			if (obj.packageName.startsWith("com.pridavan")
					&& obj.versionName.equals(skinVersion)) {
				skinPackages.add(obj);
				skinNames.add(pm.getApplicationLabel(obj.applicationInfo)
						.toString());
			}
		}
	}

	/**
	 * Matches a server title against installed package labels; "木地板" is first swapped for this
	 * app's own label, so the built-in skin is found as the app package itself.
	 */
	private boolean isThisSkinInstalled(String title) {
		boolean isInstalled = false;
		int size = skinNames.size();
		if(title.equals("木地板")){
			title = getResources().getString(R.string.app_name); 
		}
		for (int i = 0; i < size; i++) {
			if (title.equals(skinNames.get(i))) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}

	/**
	 * Results come back asynchronously through onRefresh or one of the onException callbacks,
	 * because this activity is passed in as the callback.
	 */
	private void getSkinsInfo() {
		HttpClient httpClient = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.getSkinInfos(getResources()
				.getString(R.string.client_type), getResources().getString(
				R.string.version), this, httpClient);
	}

	@Override
	protected void refreshUI(Resources resources) {
		btnBack.setImageDrawable(resources
				.getDrawable(R.drawable.btn_back_selector));
		findViewById(R.id.layout_title).setBackgroundDrawable(
				resources.getDrawable(R.drawable.global_bg));
		findViewById(R.id.layout_main).setBackgroundDrawable(
				resources.getDrawable(R.drawable.home_background));
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		listSkins = (ListView) findViewById(R.id.list_skins);
		adapter = new TableAdapter(PiaoaoApplication.globalContext);
		listSkins.setAdapter(adapter);
		listSkins.setCacheColorHint(0);
		listSkins.setDivider(null);
		listSkins.setSelector(R.color.touming);

	}

	/**
	 * Row count is size/2 rounded up, so 5 skins give 3 rows: (0,1), (2,3), (4,null). The unused
	 * slot stays null, and setUpView draws it invisible to keep the last cell at the same width
	 * and alignment.
	 */
	private void initGridList(ArrayList<SkinInfo> infos) {
		table.clear();
		int size = infos.size();
		int rows;
		if (size % PRE_ROW_ITEMS == 0) {
			rows = size / PRE_ROW_ITEMS;
		} else {
			rows = size / PRE_ROW_ITEMS + 1;
		}
		for (int i = 0; i < rows; i++) {
			TableCell[] cell = new TableCell[PRE_ROW_ITEMS];
			for (int j = 0; j < PRE_ROW_ITEMS; j++) {
				if (i * PRE_ROW_ITEMS + j > size) {
					break;
				} else if (i * PRE_ROW_ITEMS + j == size) {
					break;
				}
				cell[j] = new TableCell(infos.get(i * PRE_ROW_ITEMS + j));
			}
			table.add(new TableRow(cell));
		}
	}

	class TableAdapter extends BaseAdapter {

		private Context context;

		public TableAdapter(Context ctx) {
			context = ctx;
		}

		@Override
		public int getCount() {
			return table == null ? 0 : table.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return table.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TableRow row = table.get(position);
			return new TableRowView(context, row);
		}
	}

	class TableRowView extends LinearLayout {
		TableRow row;

		public TableRowView(Context context, TableRow row) {
			super(context);
			this.row = row;
			setUpView();
		}

		public void setImageBitmap(int position, Bitmap theBitmap) {
			((ImageView) this.getChildAt(position))
					.setScaleType(ImageView.ScaleType.FIT_XY);
			((ImageView) this.getChildAt(position))
					.setImageBitmap(theBitmap);
		}

		public void setTableRow(TableRow row) {
			this.row = row;
			setUpView();
		}

		/**
		 * Cleared and rebuilt on every call, so calling setTableRow again replaces the cells
		 * instead of adding to them.
		 */
		private void setUpView() {
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_HORIZONTAL);
			this.removeAllViews();
			int count = row.getSize();
			for (int i = 0; i < count; i++) {
				LinearLayout itemSkin = (LinearLayout) inflater.inflate(
						R.layout.skin_item, null);
				TableCell cell = row.getCellValue(i);
				LayoutParams params = new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 20, 5);
				if (cell != null) {
					//set previews
					AsyncImageView image = (AsyncImageView) itemSkin
							.findViewById(R.id.iv_skin_preview);
					image.setDefaultImageResource(R.drawable.default_pic);
					final SkinInfo skinInfo = (SkinInfo) cell.value;
					// The built-in skin uses a bundled preview image; every other skin loads its
					// preview from effectImageUrl, keyed by its title.
					if (!skinInfo.getTitle().equals("木地板")) {
						image.setUrl(new ImageBean(ImageType.SKIN_PHOTO, skinInfo.getTitle(),
								skinInfo.getEffectImageUrl()));
					} else {
						image.setImageResource(R.drawable.skin);
					}
					TextView name = (TextView) itemSkin
							.findViewById(R.id.tv_skin_name);
					name.setText(skinInfo.getTitle());
					Button used = (Button) itemSkin.findViewById(R.id.btn_use);
					//check this skin installed or not
					if (skinInfo.getTitle().equals("木地板")) {
						if (currentSkinPackage.equals("com.pridavan")) {
							used.setText("正在使用");
							used.setEnabled(false);
						} else {
							used.setText("点击使用");
							used.setEnabled(true);
						}
					} else if (isThisSkinInstalled(skinInfo.getTitle())) {
						if (currentSkinPackage
								.equals(getPackageName(skinInfo.getTitle()))) {
							used.setEnabled(false); // this skin is used
													// currently, disable it
							used.setText("正在使用");
						} else {
							used.setText("点击使用");
							used.setEnabled(true);
						}
					} else {
						// check download or not
						if (isThisSkinDownloaded(skinInfo.getTitle()
								+ getResources().getString(R.string.version))) {
							used.setText("点击安装");
						} else {
							used.setText("下载安装");
						}
					}
					used.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Installation is checked again at click time, so a skin installed
							// since the row was built is applied instead of downloaded again.
							if (isThisSkinInstalled(skinInfo.getTitle())) {
								sp.edit()
										.putString("themePackage",
												getPackageName(skinInfo
														.getTitle())).commit();
								// The screen closes right after the preference is saved; the new
								// theme package is only recorded here, not loaded.
								finish();
							} else {
								// check download or not
								if (isThisSkinDownloaded(skinInfo.getTitle()
										+ getResources().getString(
												R.string.version))) {
									Utils.installAPP(
											UI_Skin.this,
											skinInfo.getTitle()
													+ getResources()
															.getString(
																	R.string.version)
													+ ".apk");
								} else {
									String sdState = Environment
											.getExternalStorageState();
									// Downloads need mounted external storage; without it the user
									// only gets a toast.
									if (!sdState
											.equals(android.os.Environment.MEDIA_MOUNTED)) {
										Toast.makeText(
												PiaoaoApplication.globalContext,
												getResources().getString(
														R.string.check_sdcard),
												Toast.LENGTH_SHORT).show();
									} else {
										// 下载皮肤apk
										downloadSkin(skinInfo);
									}
								}
							}
						}
					});
					addView(itemSkin, params);
				} else {
					// The empty slot is still added, so the last row keeps two equal-width
					// positions.
					itemSkin.setVisibility(View.INVISIBLE);
					addView(itemSkin, params);
				}
			}
		}

		/**
		 * Only called after isThisSkinInstalled returned true for the same title, so indexOf finds
		 * the name and the parallel skinPackages entry exists.
		 */
		protected String getPackageName(String title) {
			String themeName = title;
			if (title.equals("木地板")) {
				themeName = getResources().getString(
						R.string.app_name);
			}
			int index = skinNames.indexOf(themeName);
			return skinPackages.get(index).packageName;
		}

	}

	class TableCell {
		public Object value;

		public TableCell(Object value) {
			this.value = value;
		}
	}

	class TableRow {
		public TableCell[] cell;

		public TableRow(TableCell[] cell) {
			this.cell = cell;
		}

		public int getSize() {
			return cell.length;
		}

		public TableCell getCellValue(int location) {
			if (location >= cell.length) {
				return null;
			} else {
				return cell[location];
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	/**
	 * 下载皮肤apk，下载完成后安装之
	 * @param skinInfo
	 */
	private void downloadSkin(final SkinInfo skinInfo) {
		LinearLayout downViewLayout = (LinearLayout) View.inflate(this,
				R.layout.download_layout, null);
		// 初始化控件
		final TextView tv = (TextView) downViewLayout.findViewById(R.id.tv);
		tv.setTextColor(Color.WHITE);
		// 滚动条
		final ProgressBar bar = (ProgressBar) downViewLayout.findViewById(R.id.down_pb);
		Button buttonCancel = (Button) downViewLayout
				.findViewById(R.id.update_cancel);
		// 创建下载进度对话框
		final DialogUtil util = new DialogUtil();
		util.create(this, downViewLayout);
		tv.setText("正在下载中" + 0 + "%...");
		// 执行任务
		AsyncTaskFactory.ProgressCallback callback = new AsyncTaskFactory.ProgressCallback() {

			@Override
			public void resultCallback(int progressSize) {
				// 更新下载进度
				if (progressSize == -1) {
					tv.setText("下载失败");
				} else {
					tv.setText(new StringBuffer().append("下载中")
							.append(progressSize + "%").append("..."));
					bar.setProgress(progressSize);
					// At exactly 100 the dialog closes and the APK is installed from the same
					// title + version name the download was given.
					if (progressSize == 100) {
						// 下载完成，安装之(包括关闭dialog)
						util.closeDialog();
						Utils.installAPP(UI_Skin.this,
								skinInfo.getTitle()
										+ getResources().getString(
												R.string.version) + ".apk");
					}
				}
			}
		};
        // Stored in a field so the cancel listener can stop it; the dialog is shown only after the
        // task and listener are set up.
        apk = AsyncTaskFactory.getInstance().addDownLoadAPK(
                callback, skinInfo.getDownloadUrl(),
                skinInfo.getTitle() + getResources().getString(R.string.version));
		//listener
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消http任务
				if (apk != null) {
					apk.cancel();
				}
				// dialog退出
				util.closeDialog();
			}
		};
		// 退出按钮事件
		buttonCancel.setOnClickListener(listener);
		util.showDialog();
	}

	/**
	 * The argument is title + version without ".apk"; returns false if the download folder does
	 * not exist or is not a directory.
	 */
	public boolean isThisSkinDownloaded(String skinName) {
		String fileName = skinName + ".apk";
		File folder = new File(
				AsyncTaskFactory.getInstance().folderAPK);
		if (folder.isDirectory()) {
			String fileArray[] = folder.list();
			for (String temp : fileArray) {
				if (temp.equals(fileName)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		Toast.makeText(PiaoaoApplication.globalContext, R.string.get_skins_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e) {
		Toast.makeText(PiaoaoApplication.globalContext, R.string.get_skins_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e) {
		ErrorHandler.show(getResources().getString(R.string.get_skins_fail), e.getCode());
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {

		SkinInfoPage page = (SkinInfoPage) retval;
		// Server skins come first and the local "木地板" entry is always appended last, so the
		// built-in skin fills the final cell.
		for (SkinInfo si : page.items) {
			infos.add(si);
		}
		SkinInfo theme = new SkinInfo();
		theme.setTitle("木地板");
		theme.setClientType("Android");
		theme.setClientVersion("5.5.0");
		infos.add(theme);
		// The rows are rebuilt from the whole infos list, then the adapter is told the data
		// changed so the list redraws.
		initGridList(infos);
		adapter.notifyDataSetChanged();
	}
}
