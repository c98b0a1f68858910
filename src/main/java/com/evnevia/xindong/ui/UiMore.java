/*
 * Shows a settings screen with the app version, a list-mode toggle, logout, an update check and
 * cache clearing. The toggle only changes newlistmode, and finish() compares it with the loaded
 * listmode to decide whether to save the preference and send a local broadcast. The update check
 * posts through the shared Volley queue and picks a dialog or toast from the "status" string in
 * the response. Cache clearing marks five index fragment classes and then wipes the image loader
 * caches on a worker thread.
 */
package com.evnevia.xindong.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnevia.xindong.base.BaseActivity;
import com.evnevia.xindong.base.MyApp;
import com.evnevia.xindong.sync.JsonRequest;
import com.evnevia.xindong.ui.index.Frag38;
import com.evnevia.xindong.ui.index.FragMain;
import com.evnevia.xindong.ui.index.FragMirror;
import com.evnevia.xindong.ui.index.FragStyle;
import com.evnevia.xindong.ui.index.FragVideo;
import com.evnevia.xingdong.R;

import java.lang.reflect.Field;

import me.dalrovex.tools.util.DebugLog;
import me.dalrovex.tools.util.DeviceUtil;
import me.dalrovex.tools.util.ImageLoadHelper;

import org.json.JSONObject;

public class UiMore extends BaseActivity {
	/**
	 * Also used as the key under which this activity registers itself with MyApp in init().
	 */
	public final static String TAG = "UiMore";
	private TextView tvversion;
	private MyApp app;
	long lastClick = -1;
	/**
	 * listmode keeps the value read when the screen opened, and newlistmode follows the toggle, so
	 * finish() can tell whether anything changed.
	 */
	boolean listmode, newlistmode;
	ToggleButton sw_show_type;

	@Override
	protected int getLayoutRes() {
		return R.layout.ui_more;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume as well as from init(); setting the click listener again only
		// replaces the earlier one.
		initLogin();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void init() {
		app = MyApp.getInstance();
		app.setActivity(TAG, this);
		initialize();
		// Both fields start from the stored preference, which defaults to true when nothing has
		// been saved yet.
		listmode = newlistmode = loadP("listmodelistmodelistmode", true);
		setTitle("更多");
		sw_show_type.setChecked(loadP("listmodelistmodelistmode", true));
		sw_show_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only records the choice; nothing is saved until finish().
				newlistmode = isChecked;
			}
		});
		// A failed version lookup is caught and only logged, so the label keeps whatever the
		// layout gives it.
		try {
			tvversion.setText(DeviceUtil.getVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		initLogin();
	}

	private void initLogin() {
		View btn_logout1 = findViewById(R.id.btn_logout);
		btn_logout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(UiMore.this).setMessage("确认注销?")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Logs out through MyApp and then moves to the main screen.
								app.logout();
								forward(UiMain.class);
							}
						}).setNegativeButton("取消", null).create();
				dialog.show();
			}
		});
	}

	@Override
	public void doBack(View v) {
		finish();
	}

	/**
	 * Both back paths (doBack and the system finish) end here. Saving and broadcasting happen only
	 * when the final toggle state differs from the loaded one; for example, true → false → true
	 * sends nothing.
	 */
	@Override
	public void finish() {
		if (listmode != newlistmode) {
			saveP("listmodelistmodelistmode", newlistmode);
			Intent intent = new Intent("com.evnevia.xingdong.listmodeswitch");
			LocalBroadcastManager.getInstance(UiMore.this).sendBroadcast(intent);
		}
		super.finish();
	}

	@Override
	public void update(boolean isShowLoading) {
	}

	/**
	 * Must run before init() touches sw_show_type, which would otherwise still be null.
	 */
	private void initialize() {
		tvversion = (TextView) findViewById(R.id.tv_version);
		sw_show_type = (ToggleButton) findViewById(R.id.sw_show_type);
	}

	public void checkVersion(View v) {
		checkUpdate();
	}

	public void toAbort(View v) {
		overlay(UiAbort.class);
	}

	/**
	 * Maps the response "status" to an outcome: "1" offers an optional update with a cancel
	 * button, "2" offers an update with no cancel and no back-key dismissal, and "9" reports the
	 * app is current. Any other value, including a missing key (optString gives ""), reports
	 * failure.
	 */
	private void checkUpdate() {
		showLoadBar();
		String checkUpdateUrl = "https://api.vendor.example/index.php?c=app&a=appInfo";
		JsonRequest indexRequest = new JsonRequest(Request.Method.POST, checkUpdateUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					final String url = response.optString("url");
					String status = response.optString("status");
					DebugLog.i("url = " + url);
					if ("1".equals(status)) {
						AlertDialog dialog = new AlertDialog.Builder(UiMore.this).setMessage("有新版本可更新")
								.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										DeviceUtil.openBrowser(UiMore.this, url);
										try {
											// Writes the private mShowing flag that the dialog's
											// superclass uses to track visibility; setting it true
											// here lets the automatic dismiss after the click go
											// ahead.
											Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).setNegativeButton("取消", null).create();
						hideLoadBar();
						dialog.show();
					} else if ("2".equals(status)) {
						AlertDialog dialog = new AlertDialog.Builder(UiMore.this).setMessage("有新版本可更新")
								.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										DeviceUtil.openBrowser(UiMore.this, url);
										try {
											// Clearing mShowing makes the framework's dismiss
											// after the click do nothing, so this non-cancelable
											// dialog stays on screen after the browser is opened.
											Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
											field.setAccessible(true);
											field.set(dialog, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).setCancelable(false).create();
						hideLoadBar();
						dialog.show();
					} else if ("9".equals(status)) {
						toast("已是最新版本");
						hideLoadBar();
					}else {
						toast("获取版本信息失败");
						hideLoadBar();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the load bar is hidden; no message is shown.
				error.printStackTrace();
				hideLoadBar();
			}
		});
		MyApp.getInstance().addToRequestQueue(indexRequest);
	}

	/**
	 * Sets the isClear flag on five index fragment classes first, then clears the disk and memory
	 * image caches off the UI thread. The toast is posted back to the UI thread.
	 */
	public void clearMemory(View v) {
		showLoadBar();
		Frag38.isClear = true;
		FragVideo.isClear = true;
		FragMirror.isClear = true;
		FragMain.isClear = true;
		FragStyle.isClear = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ImageLoadHelper.getImageLoader().clearDiscCache();
				ImageLoadHelper.getImageLoader().clearMemoryCache();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toast("缓存已清空");
					}
				});
				hideLoadBar();
			}
		}).start();
	}
}
