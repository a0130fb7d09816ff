/*
 * Shows the user's chosen channels as a paged 3 by 3 grid inside a ScrollLayout, and
 * PageControlView receives each page change to draw dots and the "n/total" text.
 * refreshChannelCategory rebuilds the grid from the channel config database at start, after
 * channels are added through CandidateChannelList, after one channel is set idle, and when delete
 * mode is toggled. Tapping a cell opens NewsPreview, except the Sina Weibo channel, which opens
 * WeiboHome or asks for authorization. Every pop-up is a managed dialog built by id in
 * onCreateDialog, and a background version check can lead to downloading and installing a newer
 * APK.
 */
package com.galberel.zealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberel.zealer.db.ZealerConfigDatabaseAdapter;
import com.galberel.zealer.db.ZealerDatabaseAdapter;
import com.galberel.zealer.db.ZealerUserStatusPref;
import com.galberel.zealer.db.ZealerUserWeiboTokenAdapter;
import com.galberel.zealer.helper.EnvCheck;
import com.galberel.zealer.network.NewsNetworkRequest;
import com.galberel.zealer.scorller.PageControlView;
import com.galberel.zealer.scorller.ScrollLayout;
import com.galberel.zealer.sinaweibo.WeiboHome;
import com.galberel.zealer.xml.Version;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * @描述 频道主页:用户定制的频道九宫格分页显示,添加/删除频道,用户指南,关于,版本更新,退出
 */
public class ChannelCategory extends Activity {
	private final String TAG = "===Zealer===";

	/**
	 * 每页频道数:3行 x 3列
	 */
	private final int CHANNELS_PER_ROW = 3;
	/**
	 * Nine cells per page. fillChannelPages starts a new page every CHANNELS_PER_PAGE cells and a
	 * new row every CHANNELS_PER_ROW cells, so both constants must stay in step with each other.
	 */
	private final int CHANNELS_PER_PAGE = CHANNELS_PER_ROW * 3;

	/**
	 * Matched in onActivityResult, so only results from the add-channel screen change the channel
	 * list.
	 */
	private final int REQUEST_CODE_ADD_CHANNEL = 1;

	/**
	 * Dialog ids for showDialog and onCreateDialog. Each must be distinct, because managed dialogs
	 * are cached per id.
	 */
	private final int TIP_NEED_WEIBO_AUTH = 1;
	private final int WEIBO_AUTH_NEED_NETWORK = 2;
	private final int ABOUT_ZEALER_DIALOG = 3;
	private final int NEW_VERSION_UPDATE_DIALOG = 4;
	private final int DOWNLOADING_APK_DIALOG = 5;
	private final int EXIT_ENSURE_DIALOG = 6;

	private ScrollLayout scrollLayout;
	private PageControlView pageControl;

	private ZealerConfigDatabaseAdapter configAdapter;

	/**
	 * Read by fillChannelPages to decide whether each cell's delete button is shown. It lives
	 * outside the views, so it survives every rebuild until delModeClickListener flips it.
	 */
	private boolean isDeleteMode = false;

	/**
	 * Set by CheckRemoteVersion just before the update dialog is shown. That dialog's confirm
	 * button reads the APK name from it, so it is non-null whenever that button can be tapped.
	 */
	private Version remoteVersion;
	/**
	 * Filled when onCreateDialog builds DOWNLOADING_APK_DIALOG and dismissed by
	 * DownloadNewVersionApk.onPostExecute.
	 */
	private Dialog downloadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_category);

		configAdapter = new ZealerConfigDatabaseAdapter(this);

		pageControl = (PageControlView) findViewById(R.id.cahnnelCategoryPageControl);
		// Must come before refreshChannelCategory, because the snap at the end of a refresh makes
		// pageControl write "n/total" into this TextView.
		pageControl.setPageControlTextView((TextView) findViewById(R.id.txt_channel_category_page_info));

		scrollLayout = (ScrollLayout) findViewById(R.id.categoryScroller);
		// From here on every page change in scrollLayout reaches pageControl.callback, which keeps
		// the dots and page text in step with the visible page.
		scrollLayout.setScrollToScreenCallback(pageControl);

		refreshChannelCategory();

		findViewById(R.id.imgbtn_channel_category_perv_page).setOnClickListener(prevPageClickListener);
		findViewById(R.id.imgbtn_channel_category_next_page).setOnClickListener(nextPageClickListener);
		findViewById(R.id.imgbtn_to_add_channel).setOnClickListener(addChannelClickListener);
		findViewById(R.id.imgbtn_to_del_channel).setOnClickListener(delModeClickListener);
		findViewById(R.id.imgbtn_user_guide).setOnClickListener(userGuideClickListener);
		findViewById(R.id.imgbtn_about_zealer).setOnClickListener(aboutZealerClickListener);

		// 首次使用程序时,自动打开用户指南一次
		if (ZealerUserStatusPref.isFirstUseApp(this)) {
			// The flag is cleared before the guide starts, so later launches skip it even if the
			// guide is left early.
			ZealerUserStatusPref.editFirstUseApp(this, false);
			startActivity(new Intent(this, UserGuideGallery.class));
		}

		// 有网络时,后台检查新版本
		if (EnvCheck.isNetworkAvailable(this)) {
			// Runs once per creation. Its result comes back on the UI thread in onPostExecute,
			// which may show the update dialog.
			new CheckRemoteVersion().execute();
		}
	}

	/**
	 * 
	 * @描述 从数据库重新读取用户定制频道,重建所有频道页
	 */
	private void refreshChannelCategory() {
		// Clearing first makes each refresh a full rebuild. Without it the new pages would be
		// appended after the old ones.
		scrollLayout.removeAllViews();
		fillChannelPages();
		// One child per page, so the dot count follows the rebuild. With no chosen channels this
		// is 0 and no dots are drawn.
		pageControl.setTotalPages(scrollLayout.getChildCount());
		// snapToScreen clamps, so a page that no longer exists falls back to the last one; it hands the
		// page on to pageControl, which shows it.
		scrollLayout.snapToScreen(scrollLayout.getCurrScreen());
	}

	/**
	 * 
	 * @描述 每页3行,每行3个频道(channel_item)
	 */
	private void fillChannelPages() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout page = null;
		LinearLayout row = null;
		int index = 0;

		// The database is opened and closed around the read, and closed even when the cursor is
		// null.
		configAdapter.openChannelConfigDB();
		Cursor cursor = configAdapter.getUserCustomizeChannels();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String channelName = cursor.getString(cursor.getColumnIndex("channel_name"));
				String channelCode = cursor.getString(cursor.getColumnIndex("channel_code"));
				String imgName = cursor.getString(cursor.getColumnIndex("channel_img"));
				// Resolves the stored image name as a drawable in this package. getIdentifier
				// returns 0 when no such drawable exists, and that case falls back to the default
				// image.
				int imgId = this.getResources().getIdentifier(this.getPackageName() + ":drawable/" + imgName, null, null);
				if (imgId == 0) {
					imgId = R.drawable.channal_default_img;
				}

				// For example, 11 channels give indexes 0 to 10. Index 0 starts page 1, index 9
				// starts page 2, and page 2 holds one row with two cells.
				if (index % CHANNELS_PER_PAGE == 0) {
					page = new LinearLayout(this);
					page.setOrientation(LinearLayout.VERTICAL);
					// The weight sum is 3 and each row has weight 1, so every row takes a third of
					// the page height even when the page has fewer rows.
					page.setWeightSum(CHANNELS_PER_PAGE / CHANNELS_PER_ROW);
					scrollLayout.addView(page);
				}
				if (index % CHANNELS_PER_ROW == 0) {
					row = new LinearLayout(this);
					// Each cell has weight 1 out of 3, so a short last row keeps cells at a third
					// of the width instead of stretching them.
					row.setWeightSum(CHANNELS_PER_ROW);
					page.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
				}

				// The row is passed as parent so layout attributes resolve, but attachToRoot is
				// false. The cell is added below with explicit weighted params.
				View cell = inflater.inflate(R.layout.channel_item, row, false);
				((ImageView) cell.findViewById(R.id.cell_icon)).setImageResource(imgId);
				((TextView) cell.findViewById(R.id.cell_label)).setText(channelName);
				// The channel code is kept in the tag of both the cell and its delete button. The
				// click listeners read it back from there, so each button acts on its own channel.
				cell.setTag(channelCode);
				cell.setOnClickListener(channelCellClickListener);

				View delBtn = cell.findViewById(R.id.imgbtn_del_channel);
				delBtn.setTag(channelCode);
				delBtn.setOnClickListener(delChannelClickListener);
				// Fresh cells keep the layout's own visibility for the button, so leaving delete
				// mode needs only a rebuild to hide every button.
				if (isDeleteMode) {
					delBtn.setVisibility(View.VISIBLE);
				}

				row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
				index++;
			}
			cursor.close();
		}
		configAdapter.closeChannelConfigDB();
	}

	/**
	 * 
	 * @描述 有新浪微博授权时打开微博主页,否则提示授权
	 */
	private void openSinaWeiboHome() {
		// Looks up the stored Sina token. The first row, if any, supplies user id, token and
		// secret to WeiboHome. With no row the authorization tip is shown instead, and the cursor
		// is closed on both paths.
		ZealerUserWeiboTokenAdapter userTokenAdapter = new ZealerUserWeiboTokenAdapter(this);
		userTokenAdapter.openUserTokenDB();
		Cursor cursor = userTokenAdapter.getUserToken(ZealerDatabaseAdapter.WEIBO_TYPE_SINA);
		if (cursor != null && cursor.moveToFirst()) {
			Intent intent = new Intent();
			intent.putExtra("USER_ID", cursor.getString(cursor.getColumnIndex("user_id")));
			intent.putExtra("USER_TOKEN", cursor.getString(cursor.getColumnIndex("user_token")));
			intent.putExtra("USER_TOKEN_SECRET", cursor.getString(cursor.getColumnIndex("user_token_secret")));
			intent.setClass(ChannelCategory.this, WeiboHome.class);
			startActivity(intent);
		} else {
			showDialog(TIP_NEED_WEIBO_AUTH);
		}
		if (cursor != null) {
			cursor.close();
		}
		userTokenAdapter.closeUserTokenDB();
	}

	/**
	 * Returns 0 when the package info cannot be read, so any remote version number above 0 then
	 * counts as newer.
	 */
	private int getAppVersionCode() {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Log.e(TAG, "~ChannelCategory~ getAppVersionCode Exception:" + e.toString());
		}
		return versionCode;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ADD_CHANNEL && resultCode == CandidateChannelList.RESULT_CODE_FINISH) {
			// The chosen candidates are narrowed by getChosenChannels to rows with a channel_code.
			// Only those codes are set to CHOSEN, and then the grid is rebuilt once.
			ArrayList<String> candidateChosed = data.getStringArrayListExtra("CANDIDATE_CHOSED");
			if (candidateChosed.size() > 0) {
				ArrayList<String> channelCodes = new ArrayList<String>();
				configAdapter.openChannelConfigDB();
				// Only the idle ones come back, so channels the user already has keep their time.
				Cursor cursor = configAdapter.getChosenChannels(candidateChosed);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						channelCodes.add(cursor.getString(cursor.getColumnIndex("channel_code")));
					}
					cursor.close();
				}
				configAdapter.changeCustomizeChannelStatus(channelCodes, ZealerDatabaseAdapter.CHANNEL_STATUS_CHOSEN);
				configAdapter.closeChannelConfigDB();
				refreshChannelCategory();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back opens the exit dialog instead of finishing at once. Returning true consumes the
		// key, so the activity closes only through that dialog's confirm button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(EXIT_ENSURE_DIALOG);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	View.OnClickListener channelCellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String channelCode = (String) v.getTag();
			// The Weibo channel is matched by its code and routed to the Weibo home or the
			// authorization tip. Every other channel opens NewsPreview with its code and the label
			// text shown in the cell.
			if (ZealerDatabaseAdapter.CHANNEL_CODE_WEIBO_SINA.equals(channelCode)) {
				openSinaWeiboHome();
			} else {
				TextView label = (TextView) v.findViewById(R.id.cell_label);
				Intent intent = new Intent();
				intent.putExtra("CHANNEL_CODE", channelCode);
				intent.putExtra("CHANNEL_NAME", label.getText().toString());
				intent.setClass(ChannelCategory.this, NewsPreview.class);
				startActivity(intent);
			}
		}
	};

	View.OnClickListener delChannelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			configAdapter.openChannelConfigDB();
			// Only this channel's status becomes IDLE. The rebuild then drops its cell, and delete
			// mode stays on for the remaining cells.
			configAdapter.changeCustomizeChannelStatus((String) v.getTag(), ZealerDatabaseAdapter.CHANNEL_STATUS_IDLE);
			configAdapter.closeChannelConfigDB();
			refreshChannelCategory();
		}
	};

	View.OnClickListener prevPageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// On the first page this asks for index -1, and on the last page next asks for one
			// past the end. Both rely on the clamping in snapToScreen.
			scrollLayout.snapToScreen(scrollLayout.getCurrScreen() - 1);
		}
	};

	View.OnClickListener nextPageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			scrollLayout.snapToScreen(scrollLayout.getCurrScreen() + 1);
		}
	};

	View.OnClickListener addChannelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ChannelCategory.this, CandidateChannelList.class);
			// The result is handled in onActivityResult under REQUEST_CODE_ADD_CHANNEL.
			startActivityForResult(intent, REQUEST_CODE_ADD_CHANNEL);
		}
	};

	View.OnClickListener delModeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 切换删除模式,重建频道页以显示或隐藏每个频道的删除按钮
			isDeleteMode = !isDeleteMode;
			refreshChannelCategory();
		}
	};

	View.OnClickListener userGuideClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(ChannelCategory.this, UserGuideGallery.class));
		}
	};

	View.OnClickListener aboutZealerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(ABOUT_ZEALER_DIALOG);
		}
	};

	View.OnClickListener aboutBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// dismissDialog hides the about dialog but keeps it cached, so the next showDialog
			// reuses the same view.
			dismissDialog(ABOUT_ZEALER_DIALOG);
		}
	};

	/**
	 * 后台查询服务器上的最新版本信息
	 */
	class CheckRemoteVersion extends AsyncTask<String, Integer, Version> {
		@Override
		protected Version doInBackground(String... params) {
			// Runs off the UI thread. A null result means no version info was obtained.
			return NewsNetworkRequest.getRemoteVersionInfo();
		}

		@Override
		protected void onPostExecute(Version result) {
			super.onPostExecute(result);
			// 无应答或版本不比当前新时,什么也不显示
			if (result != null && Integer.parseInt(result.getVersionNo()) > getAppVersionCode()) {
				remoteVersion = result;
				showDialog(NEW_VERSION_UPDATE_DIALOG);
			}
		}
	}

	/**
	 * 后台下载新版本apk,完成后交给安装程序
	 */
	class DownloadNewVersionApk extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the download starts. The first call goes through
			// onCreateDialog, which stores the dialog in downloadingDialog before onPostExecute
			// dismisses it.
			showDialog(DOWNLOADING_APK_DIALOG);
		}

		@Override
		protected String doInBackground(String... params) {
			String apkPath = "";
			try {
				// params[0] is the APK name taken from remoteVersion by the update dialog.
				apkPath = NewsNetworkRequest.downloadAPKFile(params[0]);
			} catch (Exception e) {
				Log.e(TAG, "~ChannelCategory~ downloadAPKFile Exception:" + e.toString());
			}
			// apkPath keeps its initial value when downloadAPKFile throws. onPostExecute sends the
			// install intent only when the path differs from that value.
			return apkPath;
		}

		@Override
		protected void onPostExecute(String apkPath) {
			super.onPostExecute(apkPath);
			downloadingDialog.dismiss();
			if (!"".equals(apkPath)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The package-archive MIME type with a file Uri hands the downloaded APK to the
				// system installer.
				intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
				startActivity(intent);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retDialog = null;
		LayoutInflater inflater = LayoutInflater.from(this);

		// Called once per id by the managed-dialog mechanism. An id not listed here returns null.
		switch (id) {
		case TIP_NEED_WEIBO_AUTH:
			AlertDialog.Builder authTipDialog = new AlertDialog.Builder(this);
			authTipDialog.setTitle(R.string.dialog_title_didnot_auth);
			authTipDialog.setMessage(R.string.dialog_tip_auth_zealer_to_visit_sina_weibo);
			authTipDialog.setPositiveButton(R.string.btn_txt_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Network is checked again at tap time, so losing the connection after the tip
					// was shown leads to the network-needed dialog instead of the authorization
					// page.
					if (EnvCheck.isNetworkAvailable(ChannelCategory.this)) {
						Intent authIntent = new Intent();
						// Tells WeiboAuthWeb that this authorization is for opening the Weibo
						// home.
						authIntent.putExtra("AUTH_FOR_WHAT", WeiboAuthWeb.AUTH_4_WEIBO_HOME);
						authIntent.setClass(ChannelCategory.this, WeiboAuthWeb.class);
						startActivity(authIntent);
					} else {
						showDialog(WEIBO_AUTH_NEED_NETWORK);
					}
				}
			});
			authTipDialog.setNegativeButton(R.string.btn_txt_cancle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			retDialog = authTipDialog.create();
			break;
		case WEIBO_AUTH_NEED_NETWORK:
			AlertDialog.Builder authNeedNetworkDialog = new AlertDialog.Builder(this);
			authNeedNetworkDialog.setTitle(R.string.dialog_title_tip);
			authNeedNetworkDialog.setMessage(R.string.dialog_tip_weibo_auth_need_network);
			authNeedNetworkDialog.setPositiveButton(R.string.btn_txt_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			retDialog = authNeedNetworkDialog.create();
			break;
		case ABOUT_ZEALER_DIALOG:
			View aboutView = inflater.inflate(R.layout.about_us, null);
			aboutView.findViewById(R.id.imgbtn_about_back).setOnClickListener(aboutBackClickListener);
			retDialog = new Dialog(this, R.style.dialogMenu);
			retDialog.setContentView(aboutView);
			break;
		case NEW_VERSION_UPDATE_DIALOG:
			AlertDialog.Builder versionDialog = new AlertDialog.Builder(this);
			versionDialog.setTitle(R.string.dialog_title_version_check);
			versionDialog.setMessage(R.string.dialog_tip_has_new_version_for_update);
			versionDialog.setPositiveButton(R.string.btn_txt_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// remoteVersion was set before this dialog could be shown.
					new DownloadNewVersionApk().execute(remoteVersion.getApkName());
				}
			});
			versionDialog.setNegativeButton(R.string.btn_txt_cancle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			retDialog = versionDialog.create();
			break;
		case DOWNLOADING_APK_DIALOG:
			// Stored in a field so that onPostExecute of the download can dismiss it.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.dialog_title_downloading);
			progressDialog.setMessage(getString(R.string.dialog_tip_download_wating));
			downloadingDialog = progressDialog;
			retDialog = downloadingDialog;
			break;
		case EXIT_ENSURE_DIALOG:
			AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
			exitDialog.setTitle(R.string.dialog_title_exit);
			exitDialog.setMessage(R.string.dialog_tip_exit_ensure);
			exitDialog.setPositiveButton(R.string.btn_txt_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closes this activity, which is the only way out that onKeyDown leaves for
					// the back key.
					finish();
				}
			});
			exitDialog.setNegativeButton(R.string.btn_txt_cancle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			retDialog = exitDialog.create();
			break;
		}
		return retDialog;
	}
}
