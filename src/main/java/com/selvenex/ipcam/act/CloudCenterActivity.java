/*
 * Login screen for a cloud service that also checks a server for a newer app build. onCreate wires
 * the views, restores saved credentials and checkbox states through ServiceForAccount, may log in
 * automatically, and starts a background version check. Login runs Util.login on a worker thread
 * and, on success, stores the returned string and opens MenuActivity. The update path runs from a
 * worker thread reading ver.json, through the Handler on the UI thread for the prompt, to a
 * download thread, then back through down() to install. It installs only a file whose package name
 * and signatures match this app.
 */
package com.selvenex.ipcam.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvitia.smartyc.gz.R;
import com.selvenex.ipcam.Util;
import com.selvenex.ipcam.act.util.CC;
import com.selvenex.ipcam.act.util.Config;
import com.selvenex.ipcam.act.util.NetworkTool;
import com.selvenex.ipcam.act.util.ServiceForAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class CloudCenterActivity extends Activity implements View.OnClickListener {
	/**
	 * Aliases for the login and cancel button ids, used as case labels in onClick.
	 */
	public static final int OK_BUTTON = R.id.ipcam_login;
	public static final int CANCEL_BUTTON = R.id.ipcam_cancel;
	public static final String TAG = "CloudCenterActivity";
	private Button mConfirmBtn = null;
	private Button mCancleBtn = null;
	private EditText mAccountText = null;
	private EditText mPwdText = null;
	/**
	 * Three checkboxes indexed 0 account, 1 password, 2 auto-login; saveValue, restoreValue and
	 * onClick all rely on these same indexes.
	 */
	private Check checkArray[] = new Check[3];
	/**
	 * True when opened from MenuActivity's switch-account item; restoreValue then skips auto-login
	 * so another account can be entered.
	 */
	private boolean flag = false;
	private ServiceForAccount accout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before restoreValue, which reads every saved value through it.
		accout = new ServiceForAccount(this);
		setContentView(R.layout.ipcam_cloud_center);
		flag = getIntent().getBooleanExtra("flag", false);
		// initUi has to run before restoreValue, which writes into the fields and Check objects
		// created there and may already call login.
		initUi();
		restoreValue();
		// The version check starts whether or not auto-login was triggered above.
		start_update();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		System.out.println("屏幕分辨率为:" + dm.widthPixels + " * " + dm.heightPixels);
	}

	/**
	 * 初始化UI
	 */
	public void initUi() {
		mAccountText = (EditText) findViewById(R.id.ipcam_account);
		mPwdText = (EditText) findViewById(R.id.ipcam_password);
		// Each Check registers this activity as its image's click listener, so taps arrive in
		// onClick below.
		checkArray[2] = new Check((ImageView) findViewById(R.id.ipcam_check_auto), this);
		checkArray[1] = new Check((ImageView) findViewById(R.id.ipcam_check_password), this);
		checkArray[0] = new Check((ImageView) findViewById(R.id.ipcam_check_account), this);
		mConfirmBtn = (Button) findViewById(R.id.ipcam_login);
		mConfirmBtn.setOnClickListener(this);
		mCancleBtn = (Button) findViewById(R.id.ipcam_cancel);
		mCancleBtn.setOnClickListener(this);
	}

	/**
	 * The dialog's only button ends the whole process, not just this activity.
	 */
	private void noNetwork() {
		new AlertDialog.Builder(this).setTitle("网络错误").setMessage("网络连接不可用...\n请确认wifi或3G是否打开").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}).show();
	}

	/*****
	 * 登录
	 ******/
	private void login() {
		if (!Util.isConnect(this)) {
			noNetwork();
		}

		final String username = mAccountText.getText().toString();
		final String password = mPwdText.getText().toString();
		// Credentials and checkbox states are saved before the request, so they persist even when
		// login fails.
		saveValue(username, password);
		final String urlPrefix = CC.config.getIp() + ":" + CC.config.getPort() + CC.config.getApp();

		// The cloud is asked off the UI thread; its answer is handled back on it.
		new Thread() {
			@Override
			public void run() {
				// Util.login is called twice, first with the credentials and then with the string
				// it returned; success below needs the second call true and a non-empty first
				// result.
				final String result = Util.login(urlPrefix, username, password);
				final boolean isSuccess = Util.login(urlPrefix, result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isSuccess && result != null && result.length() > 0) {
							// The returned string is stored under PhoneSerial; finish removes the
							// login screen so back does not return to it.
							accout.saveKeyValue("PhoneSerial", result);
							Intent intent = new Intent();
							intent.setClass(CloudCenterActivity.this, MenuActivity.class);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(CloudCenterActivity.this, "登陆失败，请重新填写用户名密码...", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case OK_BUTTON:
				login();
				break;
			case CANCEL_BUTTON:
				finish();
				break;
			// Checkbox images share this listener; a tap toggles that Check's state and icon,
			// saved only when login runs.
			case R.id.ipcam_check_auto:
				checkArray[2].click();
				break;
			case R.id.ipcam_check_password:
				checkArray[1].click();
				break;
			case R.id.ipcam_check_account:
				checkArray[0].click();
				break;
		}
	}

	/**
	 * Checked boxes save "1"; unchecked ones save whatever status holds, which is null after a
	 * toggle off.
	 */
	private void saveValue(String username, String password) {
		accout.saveKeyValue("username", username);
		accout.saveKeyValue("password", password);
		accout.saveKeyValue("check_account", checkArray[0].getStatus());
		accout.saveKeyValue("check_pass", checkArray[1].getStatus());
		accout.saveKeyValue("check_login_auto", checkArray[2].getStatus());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Checkbox states are restored first because they decide which fields get filled: username
	 * only when check_account is "1", password only when check_pass is "1". With check_login_auto
	 * "1" and flag false, login starts straight from onCreate.
	 */
	private void restoreValue() {
		String username = accout.getValueByKey("username");
		String password = accout.getValueByKey("password");
		checkArray[2].setStatus(accout.getValueByKey("check_login_auto"));
		checkArray[1].setStatus(accout.getValueByKey("check_pass"));
		checkArray[0].setStatus(accout.getValueByKey("check_account"));
		Log.d("user", username);
		if ("1".equals(checkArray[0].getStatus())) {
			mAccountText.setText(username);
		}
		if ("1".equals(checkArray[1].getStatus())) {
			mPwdText.setText(password);
		}
		if ("1".equals(checkArray[2].getStatus())) {
			if (!flag)
				login();
		}
	}

	/**
	 * Image-based checkbox: status "1" means checked, any other value including null means
	 * unchecked.
	 */
	private static class Check {
		private ImageView iv;
		private String status;

		public Check(ImageView iv, View.OnClickListener listener) {
			this.iv = iv;
			iv.setOnClickListener(listener);
		}

		/**
		 * Flips between "1" and null and swaps the icon to match.
		 */
		public void click() {
			if ("1".equals(status)) {
				status = null;
				iv.setImageResource(R.drawable.ipcam_check_off);
			} else {
				iv.setImageResource(R.drawable.ipcam_check_on);
				status = "1";
			}
		}

		public String getStatus() {
			return status;
		}

		/**
		 * Unlike click, this accepts any stored string and shows the on icon only for "1".
		 */
		public void setStatus(String status) {
			this.status = status;
			if ("1".equals(status))
				iv.setImageResource(R.drawable.ipcam_check_on);
			else
				iv.setImageResource(R.drawable.ipcam_check_off);
		}
	}

	// ---------------------- 检查更新
	private int newVerCode = 0;
	private String newVerName = "";
	/**
	 * Built during activity construction on the UI thread, so handleMessage and posted runnables
	 * run there; what 1 signals that a newer version was found.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				doNewVersionUpdate();
			}
		}
	};

	private void start_update() {
		new Thread() {
			@Override
			public void run() {
				// Shared static set on this worker thread before the check; doNewVersionUpdate and
				// downFile later read it to build the download address.
				Config.UPDATE_SERVER = "http://" + CC.config.getIp() + ":" + CC.config.getPort() + CC.config.getApp() + "/android/";
				updateAppVersion();
			}
		}.start();
	}

	/**
	 * Runs on the worker thread. Only when ver.json is read and its verCode exceeds the installed
	 * code, e.g. 12 against 11, does it message the handler; equal or lower codes, or a failed
	 * check, do nothing.
	 */
	private void updateAppVersion() {
		int verCode;
		if (getServerVerCode()) {
			System.out.println("-----");
			verCode = Config.getVerCode(this);
			System.out.println("-88---" + verCode);
			if (newVerCode > verCode) {
				handler.sendMessage(handler.obtainMessage(1));
				return;
			}
		}
	}

	public ProgressDialog pBar;

	/**
	 * The prompt compares installed name and code with newVerName and newVerCode; choosing update
	 * builds a spinner and starts the download, declining does nothing.
	 */
	private void doNewVersionUpdate() {
		int verCode = Config.getVerCode(this);
		String verName = Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append(", 发现新版本:");
		sb.append(newVerName);
		sb.append(" Code:");
		sb.append(newVerCode);
		sb.append(", 是否更新?");
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("软件更新").setMessage(sb.toString())// 设置内容
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pBar = new ProgressDialog(CloudCenterActivity.this);
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候...");
						pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						downFile(Config.UPDATE_SERVER + "tianyikandian.apk");
					}
				}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();// 创建

		// 显示对话框
		dialog.show();
	}

	/**
	 * Reads the first element of a JSON array fetched from ver.json. verCode is read as a string
	 * and parsed, so a non-numeric value resets the fields to -1 and empty and returns false. Any
	 * fetch or JSON error also returns false. An empty array returns true and leaves newVerCode at
	 * its prior value.
	 */
	private boolean getServerVerCode() {
		try {
			String verjson = NetworkTool.getContent(Config.UPDATE_SERVER + "ver.json");
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					newVerName = obj.getString("verName");
				} catch (Exception e) {
					newVerCode = -1;
					newVerName = "";
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * pBar must already be built; it is shown on the caller's thread, then the body is fetched on
	 * a worker thread and copied in 1024-byte chunks to a file in external storage. down() runs
	 * after the copy even when the entity had no content stream.
	 */
	void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					HttpEntity entity = client.execute(get).getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						System.out.println("Environment.getExternalStorageDirectory()===" + Environment.getExternalStorageDirectory());
						File file = new File(Environment.getExternalStorageDirectory(), "tianyikandian.apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
						}

					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Moves back to the UI thread through the handler to close the spinner and start installation.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	void update() {
		File apk = new File(Environment.getExternalStorageDirectory(), "tianyikandian.apk");
		// The downloaded file is checked first; a mismatch deletes it and shows a message instead
		// of installing.
		if (!isSignedLikeThisApp(apk)) {
			apk.delete();
			Toast.makeText(this, "安装包校验失败...", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the system installer view for the file through a file Uri.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Accepts the archive only if it parses, has this app's package name, carries at least one
	 * signature, and its signature array equals the installed app's element by element and in
	 * order. If this app's own package info cannot be found, it is also rejected.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0 && Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
