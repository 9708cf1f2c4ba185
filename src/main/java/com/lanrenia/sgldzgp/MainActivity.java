/*
 * Runs the game's startup: it keeps the screen on, shows an update screen with a progress bar,
 * initializes the SDK and, once that succeeds, brings local game files up to date before starting
 * the Egret native runtime. The update chain fetches the remote manifest and then the version
 * file. It queues every path missing from, or changed against, the local copies in downloadList,
 * and downloads them one at a time on new threads, where each finished download starts the next.
 * When the queue ends, the new manifest and version files are copied from the backup folder into
 * the preload folder, and the game loads from the CDN index page with that folder as its cache.
 * After launch the game calls named external interfaces for login, payment, user-info upload,
 * logout and local notifications, and gets results back through callExternalInterface.
 */
package com.lanrenia.sgldzgp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.deepsea.login.LoginResult;
import com.deepsea.sdk.SDKEntry;
import com.deepsea.sdk.callback.ExitCallback;
import com.deepsea.sdk.callback.InitCallback;
import com.deepsea.sdk.callback.LoginCallback;
import com.deepsea.sdk.callback.LogoutCallback;
import com.deepsea.sdk.callback.PayCallback;
import com.lanrenia.sgldzgp.broadcast.LocalNotificationManager;
import com.lanrenia.sgldzgp.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer.INativeInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主Activity，项目的入口
 */

public class MainActivity extends FragmentActivity {
	/**
	 * Log tag shared by every log line in this activity.
	 */
	private final String TAG = "totalwar";
	private TextView textView;
	private ImageView imageView;
	private EgretNativeAndroid nativeAndroid;
	private SDKEntry sdkEntry;
	/**
	 * Cancelled and cleared by removeUI when set; the delay timer in checkFile is a separate local
	 * instance.
	 */
	private Timer timer;

	/**
	 * Copies of the cache-based folders set in onCreate; downloaded resources land under
	 * preloadPath, while the version and manifest files wait in backUpPath until the update
	 * completes.
	 */
	private String preloadPath = null;
	private String backUpPath = null;
	/**
	 * Download failures counted by doTempFailed across all files; a successful download does not
	 * reset it, only a retry click does.
	 */
	private int normalSerFailedTimes = 0;
	/**
	 * Set together with failedType when the retry limit is hit, so onDownloadClicked knows which
	 * stage to restart: the manifest, the version file or the resource queue.
	 */
	private boolean downFailed = false;
	private int failedType = 0;
	/**
	 * Set when the version or manifest comparison queued at least one file; onPatchFinished copies
	 * the matching file into the preload folder only when its flag is set.
	 */
	private boolean ncVersion = false;
	private boolean ncManifest = false;
	/**
	 * Position in downloadList of the last finished resource, written by onSingleFileDownloaded
	 * and used to pick the next file or a restart point.
	 */
	private int index = 0;
	/**
	 * Set once the last queued resource is done; checkFile acts only when it is true.
	 */
	private boolean isOver = false;

	private String uname;
	private String uid;

	/**
	 * Local version map: the preloaded version file when one exists, otherwise the bundled one.
	 */
	private JSONObject updVer = null;
	/**
	 * Relative paths still to fetch, filled first by the manifest check and then by the version
	 * check, and walked in order by index.
	 */
	List<String> downloadList = new ArrayList<String>();
	private TextView label = null;
	private Button updateBtn = null;
	/**
	 * Drawable of the progress bar image; updateProgress drives its level.
	 */
	private ClipDrawable clipDrawable = null;
	private int imgCount = 0;

	/**
	 * Builds the update screen before any download starts. The native runtime object is created
	 * first, but its layout is shown only later by gotoGame. The label, retry button and progress
	 * clip come from the barview layout. initSDK comes last, so the update begins only after the
	 * SDK reports success.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		nativeAndroid = new EgretNativeAndroid(this);
		this.setContentView(R.layout.barview);
		clipDrawable = (ClipDrawable) ((ImageView) findViewById(R.id.imageViewBar)).getDrawable();
		label = findViewById(R.id.updlable);
		updateText((String) this.getResources().getText(R.string.sdk_init_tips));
		updateBtn = findViewById(R.id.upd_btn);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onDownloadClicked();
			}
		});
		// 修改资源更新一个地址
		String cache = getCachePath(this);
		Constant.PreloadPath = cache + "/upd/";
		Constant.BackUpPath = cache + "/backup/";

		preloadPath = Constant.PreloadPath;
		backUpPath = Constant.BackUpPath;

		initSDK();
	}

	public String getCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	/**
	 * Starting point of the update chain: a successful init shows the update text and calls
	 * preloadGame. Init failure or error only logs, so the screen stays on the init message. A
	 * logout reported by the SDK is passed to the game as switchAcc with an empty argument.
	 */
	public void initSDK() {
		sdkEntry = SDKEntry.getInstance(this);
		sdkEntry.initSDK(false, new InitCallback() {

			@Override
			public void onInitSuccess(int arg0, String arg1) {
				Log.i(TAG, getClass().getSimpleName() + ": init success");
				String text = (String) getResources().getText(R.string.update_tips);
				updateText(text);

				preloadGame();

			}

			@Override
			public void onInitFailed(int arg0, String arg1) {
				Log.e(TAG, getClass().getSimpleName() + ": init fail, " + arg1);
			}

			@Override
			public void onInitError(String arg0) {
				Log.e(TAG, getClass().getSimpleName() + ": init error, " + arg0);
			}
		}, new LogoutCallback() {

			@Override
			public void onLogoutSuccess() {
				Log.i(TAG, getClass().getSimpleName() + ": logout success");
				nativeAndroid.callExternalInterface("switchAcc", "");
			}

			@Override
			public void onLogoutFailed() {
				Log.e(TAG, getClass().getSimpleName() + ": logout fail");
			}
		});
	}

	/**
	 * Lays a splash image and a loading text over the game view. Each view is created and added to
	 * the root frame layout only once, so repeated calls just reset the image to the first
	 * drawable in res. The work is posted to the UI thread because it touches views.
	 */
	public void getImage() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (imageView == null) {
					imageView = new ImageView(MainActivity.this);
					nativeAndroid.getRootFrameLayout().addView(imageView);
				}
				if (textView == null) {
					textView = new TextView(MainActivity.this);
					textView.setText(R.string.load_tips);
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(20);
					nativeAndroid.getRootFrameLayout().addView(textView);
					textView.setTextColor(Color.rgb(255, 255, 255));
				}
				imageView.setBackgroundResource(res[0]);
			}
		});
	}

	/**
	 * Removes the overlay added by getImage when the game asks for login. Each view is nulled, so
	 * a later getImage builds it again.
	 */
	public void removeUI() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (imageView != null) {
			nativeAndroid.getRootFrameLayout().removeView(imageView);
			imageView = null;
		}
		if (textView != null) {
			nativeAndroid.getRootFrameLayout().removeView(textView);
			textView = null;
		}
	}

	/**
	 * Called by the game through the doSdkLogin interface. On success the name and uid are kept
	 * for pay, and the whole LoginResult is serialized to JSON with fastjson and sent back as
	 * sdkLoginRes; failure and error both send an empty string.
	 */
	public void doSdkLogin() {
		removeUI();
		sdkEntry.login(new LoginCallback() {

			@Override
			public void onLoginSuccess(int arg0, LoginResult result) {
				Log.i(TAG, getClass().getSimpleName() + ": login success");
				uname = result.getUname();
				uid = result.getUid();
				String jsonString = JSON.toJSONString(result);
				nativeAndroid.callExternalInterface("sdkLoginRes", jsonString);
			}

			@Override
			public void onLoginFailed(int arg0, String arg1) {
				Log.e(TAG, getClass().getSimpleName() + ": login fail, " + arg1);
				nativeAndroid.callExternalInterface("sdkLoginRes", "");
			}

			@Override
			public void onLoginError(String arg0) {
				Log.e(TAG, getClass().getSimpleName() + ": login error, " + arg0);
				nativeAndroid.callExternalInterface("sdkLoginRes", "");
			}
		});
	}

	/**
	 * This and the lifecycle callbacks below call the superclass first and then forward the same
	 * event to the SDK; pause and resume also pause and resume the native runtime.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		nativeAndroid.pause();
		sdkEntry.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		nativeAndroid.resume();
		sdkEntry.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		sdkEntry.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdkEntry.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdkEntry.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdkEntry.onDestroy();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		sdkEntry.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		sdkEntry.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		sdkEntry.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int arg0, String[] arg1, int[] arg2) {
		super.onRequestPermissionsResult(arg0, arg1, arg2);
		sdkEntry.onRequestPermissionsResult(arg0, arg1, arg2);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		sdkEntry.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		sdkEntry.onWindowFocusChanged(hasFocus);
		// The loading text is moved near the bottom by a top padding of the current root height
		// less 80 pixels, recomputed on every focus change.
		if (textView != null) {
			textView.setPadding(0, nativeAndroid.getRootFrameLayout().getHeight() - 80, 0, 0);
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdkEntry.onNewIntent(intent);
	}

	/**
	 * The back key is consumed here and handed to the SDK's exit flow. The activity finishes only
	 * when the SDK reports a successful exit; an exit failure leaves the game running.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown , keyCode : " + KeyEvent.KEYCODE_BACK);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sdkEntry.exitGame(new ExitCallback() {

				@Override
				public void onExitSuccess() {
					Log.i(TAG, getClass().getSimpleName() + ": exit success");
					finish();
				}

				@Override
				public void onExitFail(String arg0) {
					Log.e(TAG, getClass().getSimpleName() + ": exit fail, " + arg0);
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registers the functions the game script may call by name. Each callback receives one string:
	 * the notification ones expect JSON, while uploadUserInfo and pay expect '|'-separated fields.
	 * gotoGame calls this before the runtime is initialized.
	 */
	private void setExternalInterfaces() {
		nativeAndroid.setExternalInterface("setAlarmNotif", new INativeInterface() {

			public void callback(String message) {
				Log.i(TAG, "setAlarmNotif");
				// message---》{id:123,afterSeconds:5,title:"建筑升级好了",content:"你可以去收货了！"}
				JSONObject jsonObj;
				// A missing key or bad JSON throws JSONException, which is printed, and no
				// notification is scheduled.
				try {
					jsonObj = new JSONObject(message);
					Integer id = jsonObj.getInt("id");
					Integer afterSeconds = jsonObj.getInt("afterSeconds");
					String title = jsonObj.getString("title");
					String content = jsonObj.getString("content");
					MainActivity.this.SetAlarmNotification(id, afterSeconds, title, content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		nativeAndroid.setExternalInterface("delAlarmNotif", new INativeInterface() {

			@Override
			public void callback(String message) {
				Log.i(TAG, "delAlarmNotif");
				// message---》{id:123}
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(message);
					Integer id = jsonObj.getInt("id");
					MainActivity.this.CancelLocalNotification(id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		nativeAndroid.setExternalInterface("delAllAlarmNotif", new INativeInterface() {

			@Override
			public void callback(String message) {
				Log.i(TAG, "delAllAlarmNotif");
				MainActivity.this.CancelAllLocalNotification();
			}
		});
		nativeAndroid.setExternalInterface("uploadUserInfo", new INativeInterface() {
			@Override
			public void callback(String argvs) {
				// Appending "|0" keeps trailing empty fields, because split without a limit drops
				// only the empty strings at the end. It also gives a bare type such as "100" a
				// role_id of "0".
				String argv = argvs + "|0";
				final String[] strArr = argv.split("\\|");
				final Map<String, String> map = new HashMap<String, String>();
				// Field 0 is the upload type. Type 100 sends only role_id; every other type needs
				// fields 1 to 16 in the order below.
				final Integer upLoadType = Integer.valueOf(strArr[0]);
				map.put("role_id", strArr[1]);
				if (upLoadType == 100) {

					sdkEntry.uploadUserInfo(upLoadType, map);
					return;
				}

				map.put("role_name", strArr[2]);
				map.put("server_id", strArr[3]);
				map.put("server_name", strArr[4]);
				map.put("role_level", strArr[5]);
				map.put("vip_level", strArr[6]);
				map.put("balance", strArr[7]);
				map.put("guild_name", strArr[8]);
				map.put("role_create_time", strArr[9]);
				map.put("product_id", strArr[10]);
				map.put("product_desc", strArr[11]);
				map.put("game_no", strArr[12]);
				map.put("order_name", strArr[13]);
				map.put("product_name", strArr[14]);
				map.put("order_money", strArr[15]);
				map.put("day", strArr[16]);
				Log.i(TAG, "upLoadType：" + upLoadType);
				Log.i(TAG, "uploadUserInfo：" + map);
				sdkEntry.uploadUserInfo(upLoadType, map);
			}
		});
		nativeAndroid.setExternalInterface("doSdkLogin", new INativeInterface() {
			@Override
			public void callback(String argv) {
				Log.i(TAG, "doSdkLogin");
				MainActivity.this.doSdkLogin();
			}
		});
		nativeAndroid.setExternalInterface("pay", new INativeInterface() {
			@Override
			public void callback(String argvs) {
				// Expects at least 14 '|'-separated fields in the order read below. The limit of -1
				// keeps trailing empty fields, so an empty extra is read as "".
				String[] strArr = argvs.split("\\|", -1);
				HashMap<String, String> map = new HashMap<String, String>();
				// uname and uid come from the last successful login and are null before one.
				map.put("uname", uname);
				map.put("uid", uid);
				map.put("role_id", strArr[0]);
				map.put("role_name", strArr[1]);
				map.put("role_level", strArr[2]);
				map.put("vip_level", strArr[3]);
				map.put("guild_name", strArr[4]);
				map.put("server_id", strArr[5]);
				map.put("server_name", strArr[6]);
				map.put("game_no", strArr[7]);
				map.put("order_money", strArr[8]);
				map.put("product_desc", strArr[9]);
				map.put("order_name", strArr[10]);
				map.put("product_name", strArr[11]);
				map.put("product_id", strArr[12]);
				map.put("extra", strArr[13]);
				// The game learns the outcome through payResult as success, fail or error.
				sdkEntry.pay(map, new PayCallback() {
					@Override
					public void onPaySuccess(int status, String msg) {
						Log.i(TAG, getClass().getSimpleName() + ": pay success");
						nativeAndroid.callExternalInterface("payResult", "success");
					}

					@Override
					public void onPayFailed(int status, String msg) {
						Log.e(TAG, getClass().getSimpleName() + ": pay fail, " + msg);
						nativeAndroid.callExternalInterface("payResult", "fail");
					}

					@Override
					public void onPayError(String error) {
						Log.e(TAG, getClass().getSimpleName() + ": pay error, " + error);
						nativeAndroid.callExternalInterface("payResult", "error");
					}
				});
			}
		});
		nativeAndroid.setExternalInterface("doLogout", new INativeInterface() {

			@Override
			public void callback(String argv) {
				Log.i(TAG, "doLogout");
				sdkEntry.logout();
			}
		});
	}

	private void runUiThread(Runnable run) {
		runOnUiThread(run);
	}

	/**
	 * These helpers post view changes to the UI thread so the download threads can call them.
	 */
	private void updateText(final String text) {
		runUiThread(new Runnable() {
			@Override
			public void run() {
				label.setText(text);
			}
		});
	}

	private void updateBtnState(final int state) {
		runUiThread(new Runnable() {
			@Override
			public void run() {
				updateBtn.setVisibility(state);
			}
		});
	}

	/**
	 * ClipDrawable levels run from 0 to 10000, so a percent is scaled by 100: 50 becomes level
	 * 5000 and shows half the bar.
	 */
	private void updateProgress(final int percent) {
		runUiThread(new Runnable() {
			@Override
			public void run() {
				clipDrawable.setLevel(percent * 100);
			}
		});
	}

	/**
	 * The chain always begins with the manifest at index 0; its handler then requests the version
	 * file.
	 */
	private void preloadGame() {
		requestFile(Constant.NAME_MANIFEST, Constant.MANIFEST, 0);
	}

	// type: 10 = 版本文件, 30 = 资源文件, 40 = manifest
	private void downloadGameRes(final String url, final int index, final int type) {
		// For the three known types this is the CDN address plus url plus a random query value.
		final String loadUrl = checkFinalUrl(url, false, type);
		String savePath = null;
		// Version and manifest files go to the backup folder. onPatchFinished copies
		// them into the preload folder only after every resource has been fetched, so an
		// interrupted update leaves the old copies for the next comparison.
		if (type == Constant.VER) {
			savePath = backUpPath + Constant.NAME_VER;
		} else if (type == Constant.RES) {
			// A resource keeps its relative path under a folder named after the CDN address, the
			// same folder the manifest and version comparisons read their preloaded copies from.
			savePath = preloadPath + getFileDirByUrl(Constant.CDN_URL) + url;
		} else if (type == Constant.MANIFEST) {
			savePath = backUpPath + Constant.NAME_MANIFEST;
		}

		final File file = new File(savePath);
		// A resource path that resolves outside that folder, for example through "..", is not
		// written. It still counts as done, so the queue advances.
		if (type == Constant.RES && !isInsideDir(new File(preloadPath + getFileDirByUrl(Constant.CDN_URL)), file)) {
			Log.e(TAG, "skip resource outside preload folder: " + url);
			onSingleFileDownloaded(index);
			return;
		}

		// The transfer runs on its own thread. On success the handler for its type continues the
		// chain on that same thread, so each resource download starts the next one.
		Runnable download = new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream inStream = null;
				FileOutputStream fos = null;
				try {
					conn = (HttpURLConnection) new URL(loadUrl).openConnection();
					conn.setConnectTimeout(10 * 1000);// 设置连接超时时间为10秒
					conn.setReadTimeout(10 * 1000);
					// Any status other than 200 counts as a failure and goes to doTempFailed,
					// which may retry at once; the return still runs the finally block.
					if (conn.getResponseCode() == 200) {
						inStream = conn.getInputStream();
					} else {
						doTempFailed(type, index, url);
						return;
					}

					AppUtils.createFile(file.getPath());
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024 * 4];
					int len = -1;
					while ((len = inStream.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					if (type == Constant.VER) {
						onFileVersionDownloaded(file);
					} else if (type == Constant.MANIFEST) {
						onFileManifestDownloaded(file);
					} else {
						onSingleFileDownloaded(index);
					}
				} catch (Exception e) {
					doTempFailed(type, index, url);
					e.printStackTrace();
				} finally {
					// The streams and the connection are closed on every path; errors while
					// closing are only printed.
					try {
						if (fos != null) {
							fos.close();
						}
						if (inStream != null) {
							inStream.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(download).start();
	}

	/**
	 * Builds the list of files that the remote manifest names but the local one lacks. The remote
	 * manifest's "initial" and "game" arrays are joined. The local set comes from the preloaded
	 * manifest if present, else from the bundled one under game/. Only presence is compared, so an
	 * entry found in both is skipped. The version file is requested afterwards either way.
	 */
	private void onFileManifestDownloaded(File file) {
		if (file == null) {
			onDownloadFailed(Constant.MANIFEST);
			return;
		}
		JSONObject resManifest = AppUtils.getJsonByStr(AppUtils.readFile(file));
		JSONArray initialArr = AppUtils.getJsonArrayData("initial", resManifest);
		JSONArray gameArr = AppUtils.getJsonArrayData("game", resManifest);

		List<String> resDownArr = new ArrayList<String>();
		for (int i = 0; i < initialArr.length(); i++) {
			try {
				resDownArr.add(initialArr.get(i).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < gameArr.length(); i++) {
			try {
				resDownArr.add(gameArr.get(i).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		JSONObject defaultManifest = AppUtils.getJsonByStr(AppUtils.readAssetOrFile(MainActivity.this, "game/" + Constant.NAME_MANIFEST));
		JSONObject preloadedManifest = null;
		if (AppUtils.isFileExistCfg(MainActivity.this, preloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_MANIFEST, 2)) {
			preloadedManifest = AppUtils.getJsonByStr(AppUtils.readAssetOrFile(MainActivity.this, preloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_MANIFEST));
		}
		if (preloadedManifest != null) {
			defaultManifest = preloadedManifest;
		}
		JSONArray defaultinitialArr = AppUtils.getJsonArrayData("initial", defaultManifest);
		JSONArray defaultgameArr = AppUtils.getJsonArrayData("game", defaultManifest);

		// Keys and values are the same entry string, so the map works as a set for lookups.
		Map<String, String> localEntries = new HashMap<String, String>();
		for (int i = 0; i < defaultinitialArr.length(); i++) {
			try {
				localEntries.put(defaultinitialArr.get(i).toString(), defaultinitialArr.get(i).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < defaultgameArr.length(); i++) {
			try {
				localEntries.put(defaultgameArr.get(i).toString(), defaultgameArr.get(i).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 本地 manifest 中没有的文件加入下载列表
		for (int i = 0; i < resDownArr.size(); i++) {
			String key = resDownArr.get(i);
			String value = localEntries.get(key);
			if (value == null) {
				ncManifest = true;
				downloadList.add(key);
			}
		}

		requestFile(Constant.NAME_VER, Constant.VER, 0);

	}

	/**
	 * Compares the remote version numbers with the local ones and queues each path whose number
	 * differs. It then starts the queue, or launches the game when nothing is needed. Values that
	 * are not integers are printed and left out of either map.
	 */
	private void onFileVersionDownloaded(File file) {
		if (file == null) {
			onDownloadFailed(Constant.MANIFEST);
			return;
		}
		JSONObject ver = AppUtils.getJsonByStr(AppUtils.readFile(file));
		Map<String, Integer> version = new HashMap<String, Integer>();
		Iterator<String> it = ver.keys();
		while (it.hasNext()) {
			String key = it.next();
			try {
				Integer value = ver.getInt(key);
				version.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		JSONObject curVer = AppUtils.getJsonByStr(AppUtils.readAssetOrFile(MainActivity.this, "game/" + Constant.NAME_VER));
		if (AppUtils.isFileExistCfg(MainActivity.this, preloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_VER, 2)) {
			updVer = AppUtils.getJsonByStr(AppUtils.readAssetOrFile(MainActivity.this, preloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_VER));
		}
		if (updVer == null) {
			updVer = curVer;
		}
		Map<String, Integer> localVersion = new HashMap<String, Integer>();
		it = updVer.keys();
		while (it.hasNext()) {
			String key = it.next();
			try {
				Integer value = updVer.getInt(key);
				localVersion.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Iterator<Map.Entry<String, Integer>> iterator = version.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Integer> em = iterator.next();
			String key = em.getKey();
			Integer value = em.getValue();
			Integer local = localVersion.get(key);
			// A key missing locally gives null, which never equals the remote value, so new keys
			// are queued too. Keys containing "/config.json" are never queued here. Example:
			// remote {"a.png":3} against local {"a.png":2} queues "resource/a.png".
			if (!value.equals(local)) {
				if (key.lastIndexOf("/config.json") == -1) {
					ncVersion = true;
					downloadList.add("resource/" + key);
				}
			}

		}

		// Resource downloads begin at index 0 and continue through onSingleFileDownloaded; an
		// empty list means the local files are current.
		if (downloadList.size() > 0) {
			String text = (String) this.getResources().getText(R.string.updateing_tips);
			updateText(text);
			requestFile(downloadList.get(0), Constant.RES, 0);
		} else {
			gotoGame();
		}

	}

	/**
	 * Does not retry by itself; the retry button shown by doTempFailed restarts from failedType.
	 */
	private void onDownloadFailed(int type) {
		downFailed = true;
		failedType = type;
		String text = (String) this.getResources().getText(R.string.update_fail_tips);
		updateText(text);
	}

	/**
	 * Progress uses the finished index: with 10 queued files, index 4 gives (4 + 1) * 100 / 10 =
	 * 50 percent.
	 */
	private void onSingleFileDownloaded(int index) {
		updateProgress(getCurPercent(index));
		this.index = index;
		onUpdateActionEnd();
	}

	/**
	 * After the last file (index + 1 reaches the list size) the patch is finished; otherwise the
	 * next entry is requested with its own index.
	 */
	private void onUpdateActionEnd() {
		if (this.index + 1 >= downloadList.size()) {
			isOver = true;
			checkFile();
		} else {
			int newindex = this.index + 1;
			requestFile(downloadList.get(newindex), Constant.RES, newindex);
		}

	}

	/**
	 * Waits 500 ms on a Timer thread before finishing the patch. The timer cancels itself after
	 * its single run, so its thread ends.
	 */
	private void checkFile() {
		if (isOver) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					onPatchFinished();
					timer.cancel();
				}
			}, 500);
		}
	}

	/**
	 * Integer division rounds down, so 1 of 3 files shows 33; an empty list gives 0.
	 */
	private int getCurPercent(int index) {
		int result = 0;
		if (downloadList != null && downloadList.size() > 0) {
			result = (index + 1) * 100 / downloadList.size();
		}
		return result;
	}

	/**
	 * Launches the game. It fills the bar, stops with a toast if the device lacks OpenGL ES 2.0,
	 * sets the runtime config, registers the external interfaces and initializes the runtime from
	 * the CDN index page with a random query value. If initialize returns false, the update screen
	 * stays. The initialize runnable and getImage's runnable are posted to the UI thread in that
	 * order, so the overlay is added after the root frame layout becomes the content.
	 */
	private void gotoGame() {

		if (clipDrawable != null) {
			updateProgress(100);
		}

		if (!nativeAndroid.checkGlEsVersion()) {
			// gotoGame runs on a worker thread, and a toast needs the UI thread's looper.
			runUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
				}
			});
			return;
		}
		nativeAndroid.config.showFPS = false;
		nativeAndroid.config.fpsLogTime = 30;
		nativeAndroid.config.disableNativeRender = true;
		nativeAndroid.config.clearCache = false;
		nativeAndroid.config.loadingTimeout = 0;
		// The runtime is pointed at preloadPath, the folder the update chain filled.
		nativeAndroid.config.preloadPath = preloadPath;

		setExternalInterfaces();
		runUiThread(new Runnable() {
			@Override
			public void run() {
				if (!nativeAndroid.initialize(Constant.CDN_URL + Constant.INDEX_PAGE + "?v=" + Math.random())) {
					return;
				}
				MainActivity.this.setContentView(nativeAndroid.getRootFrameLayout());
			}
		});

		getImage();

	}

	/**
	 * The counter is shared by every download and starts again at 0 on a retry click. Below 3
	 * failures the same file is retried at once. At 3, the retry button is shown and the stage is
	 * recorded.
	 */
	public void doTempFailed(int type, int index, String url) {
		normalSerFailedTimes++;
		if (normalSerFailedTimes >= 3) {
			updateBtnState(View.VISIBLE);
			onDownloadFailed(type);
		} else {
			requestFile(url, type, index);
		}
	}

	/**
	 * Canonical paths resolve "..", so a path like a/../../x is judged by where it really points.
	 * The trailing separator stops a sibling such as /cache/upd2 from matching the base
	 * /cache/upd. Any IOException is treated as outside.
	 */
	private static boolean isInsideDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private static String getFileDirByUrl(String url) {
		return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
	}

	/**
	 * Handles the retry button: the failure counter restarts at 0 and the failed stage runs again.
	 * For resources the queue restarts two entries before the last finished index, clamped to 0,
	 * so index 5 restarts at 3 and index 1 at 0. With no recorded failure, a non-empty queue
	 * starts again from its first file.
	 */
	public void onDownloadClicked() {
		Log.i(TAG, "onDownloadClicked  " + downFailed + "   " + failedType);
		updateBtnState(View.INVISIBLE);
		normalSerFailedTimes = 0;
		if (downFailed) {
			downFailed = false;
			String text = (String) this.getResources().getText(R.string.updateing_tips);
			updateText(text);
			switch (failedType) {
			case Constant.MANIFEST:
				requestFile(Constant.NAME_MANIFEST, Constant.MANIFEST, 0);
				break;
			case Constant.VER:
				requestFile(Constant.NAME_VER, Constant.VER, 0);
				break;
			default:
				int startIndex = index - 2;
				if (startIndex < 0) {
					startIndex = 0;
				}
				requestFile(downloadList.get(startIndex), Constant.RES, startIndex);
				break;
			}
		} else if (downloadList != null && downloadList.size() > 0) {
			requestFile(downloadList.get(0), Constant.RES, 0);
		}
	}

	/**
	 * Every download in this class goes through here; note that the argument order differs from
	 * downloadGameRes.
	 */
	public void requestFile(String url, int type, int index) {
		downloadGameRes(url, index, type);
	}

	public String checkFinalUrl(String url, boolean isUseBuffer, int type) {
		String loadUrl = "";
		// Only the VER, RES and MANIFEST types get a URL. The random query value stops HTTP caches
		// from returning a stale copy. Any other type yields an empty string.
		if (type == Constant.VER || type == Constant.RES || type == Constant.MANIFEST) {
			loadUrl = Constant.CDN_URL + url + "?v=" + Math.random();
		}
		return loadUrl;
	}

	/**
	 * Runs only after every queued resource is done. The backup copies become the local manifest
	 * and version files that the next start compares against, each one only when its check queued
	 * files.
	 */
	private void onPatchFinished() {

		if (ncManifest) {
			AppUtils.copyFile(backUpPath + Constant.NAME_MANIFEST, preloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_MANIFEST);
		}

		if (ncVersion) {
			AppUtils.copyFile(backUpPath + Constant.NAME_VER, preloadPath + getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_VER);
		}

		gotoGame();
	}

	/**
	 * SetAlarmNotification
	 */
	public void SetAlarmNotification(int _id, int _afterSeconds, String _title, String _content) {
		// Scheduling and cancelling are handled by the LocalNotificationManager singleton with the
		// application context; the id given here is the one delAlarmNotif later passes to cancel.
		LocalNotificationManager.getInstance().SetAlarmNotification(_id, _afterSeconds, _title, _content, getApplicationContext());
	}

	/**
	 * CancelLocalNotification
	 */
	public void CancelLocalNotification(int id) {
		LocalNotificationManager.getInstance().CancelLocalNotification(id, getApplicationContext());
	}

	/**
	 * CancelAllLocalNotification
	 */
	public void CancelAllLocalNotification() {
		LocalNotificationManager.getInstance().CancelAllLocalNotification(getApplicationContext());
	}

	/**
	 * Splash drawables for getImage; the code here shows only the first.
	 */
	int[] res = new int[] { R.drawable.p1, R.drawable.p2 };

}
