/*
 * Connects a plugin to its host frame app on Android. It launches the host's login and feedback
 * activities by explicit component, fetches a verification-code image through the engine's web
 * page manager, and reads or writes account rows in the host's SQLite database, opened through a
 * package context. Login input returns as a "LOGINISCLICKED" broadcast, which the receiver
 * registered in the constructor forwards to the listener only when its title matches the stored
 * title. The listener must be set before any path reaches it, because it is called without a null
 * check.
 */
package org.norveria.wae.support;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.norveria.wae.manager.EngineManager;
import org.norveria.wae.support.catchbug.FrameDatabaseHelper;

public class WAESupport {

	// 验证码
	private volatile Drawable vericode = null;

	// 在登陆界面输入账号密码后回调
	private OnReceiveLoginInfoListenter receiveLoginInfoListener = null;

	// 注册登陆界面用来获取用户输入账号密码的广播接收器
	private ReceiveLoginInfoBroadcastReceiver logininfoBroadcastReceiver = null;

	/**
	 * Set by launchLoginUi and updateUserSystemInfo. The receiver drops broadcasts whose title
	 * differs, and updates write this value as UserSystem_name.
	 */
	private String title = null;

	private WAEUpdateTask updateTask = null;

	/**
	 * Cleared by update before the task starts; nothing in this class sets it to true.
	 */
	public boolean isTaskCancelled = false;

	// 构造函数
	public WAESupport() {
		// Each instance registers its own receiver, so every instance gets every LOGINISCLICKED
		// broadcast and relies on the title check to filter them.
		logininfoBroadcastReceiver = new ReceiveLoginInfoBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("LOGINISCLICKED");
		EngineManager.getInstance().getContext()
				.registerReceiver(logininfoBroadcastReceiver, filter);
	}

	/**
	 * 启动登陆UI界面
	 * 
	 * @param context
	 *            上下文对象
	 * @param veriCodUrl
	 *            验证码图片地址，如果没有则填null
	 * @param title
	 *            页面标题
	 * @param system_id
	 *            系统id
	 * @throws Exception
	 *             验证码未能取到
	 */
	public void launchLoginUi(Context context, String veriCodUrl,
			String title, int system_id) throws Exception {
		// Stays null when no URL is given, so the intent then carries a null bitmap extra.
		Drawable veriCode = null;

		if (veriCodUrl != null && !veriCodUrl.equals("")) {
			// Cleared first so that a code left over from an earlier request is not taken as the
			// answer to this one.
			vericode = null;
			getVerificationCode(veriCodUrl);

			// The check runs before each sleep: passes with waits 0 through 9 each sleep 200 ms,
			// and the pass with waits 10 throws, so the wait gives up after about 2000 ms.
			int waits = 0;
			while (veriCode == null) {
				if (waits++ == 10) {
					throw new IOException("验证码获取失败: " + veriCodUrl);
				}
				Thread.sleep(200);
				// Copies the volatile field once per pass so the null test and the later bitmap
				// conversion see the same drawable.
				veriCode = vericode;
			}
		}

		// Targets an activity in the host package, so startActivity fails if the host app is not
		// installed.
		ComponentName com = new ComponentName("org.norveria.frame",
				"org.norveria.frame.LoginActivity");
		Intent intent = new Intent();

		Bitmap veriCodeBitmap = null;
		if (veriCode != null) {
			veriCodeBitmap = drawableToBitmap(veriCode);
		}

		// Stored before the launch so the receiver can match the broadcast sent back from this
		// screen.
		this.title = title;

		intent.putExtra("veriCodeBitmap", veriCodeBitmap);
		intent.putExtra("title", title);
		intent.putExtra("systemId", system_id);
		intent.setComponent(com);
		context.startActivity(intent);
	}

	/**
	 * 获取验证码
	 */
	protected void getVerificationCode(String veriCodeUri) {
		// 解析HTML页面获取验证码
		EngineManager.getInstance()
				.getWebPageMannger()
				.getWebPage(GetVerificationCode.class)
				.setHtmlValue("veriCodeUri", veriCodeUri);
		// The URL is set on the page object before the update is triggered, so the page has it
		// when it runs; launchLoginUi then waits for setVerificationCode.
		EngineManager.getInstance().getWebPageMannger()
				.updateWebPage(GetVerificationCode.class, false);
	}

	/**
	 * 获取到验证码后回调设置 而后启动UI
	 * 
	 * @param vericode
	 */
	public void setVerificationCode(Drawable vericode) {
		// Only stores the value; the polling loop in launchLoginUi sees it within one 200 ms
		// sleep.
		this.vericode = vericode;
	}

	/**
	 * 意见反馈界面
	 * 
	 * @param context
	 * @param title
	 *            子应用标题
	 */
	public void launchFeedbackUi(Context context, String title) {
		ComponentName com = new ComponentName("org.norveria.frame",
				"org.norveria.frame.FeedbackActivity");
		// Null when wae/plugin.xml or its PluginID tag is missing, in which case the extra is sent
		// as null.
		String pluginId = getPluginId();
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("Plugin_id", pluginId);
		intent.setComponent(com);
		context.startActivity(intent);
	}

	/**
	 * Renders the drawable at its intrinsic size, keeping alpha only when needed: a 100x40 opaque
	 * image uses RGB_565 at 2 bytes per pixel (8000 bytes), while a translucent one uses ARGB_8888
	 * (16000 bytes). Drawables without an intrinsic size report -1, and createBitmap rejects that.
	 */
	protected static Bitmap drawableToBitmap(Drawable drawable) {
		@SuppressWarnings("deprecation")
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Required because a drawable paints only inside its bounds, and those default to empty.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public void setOnReceiveLoginInfoListener(
			OnReceiveLoginInfoListenter listener) {
		receiveLoginInfoListener = listener;
	}

	/**
	 * Lets the task build its progress dialog from title, content and max, resets the cancel flag,
	 * then starts the task with the pause values as its arguments.
	 */
	public void update(WAEUpdateTask updateTask, Context context,
			String title, String content, int max, Integer... updatePauses)
			throws InstantiationException, IllegalAccessException {
		this.updateTask = updateTask;
		this.updateTask.initProgressDialog(context, title, content, max);
		isTaskCancelled = false;
		this.updateTask.execute(updatePauses);
	}

	/**
	 * 由广播回调再次间接回调
	 */
	public void receiveLoginInfo(Map<String, String> info) {
		// setOnReceiveLoginInfoListener must have been called first.
		receiveLoginInfoListener.onReceiveLoginInfo(info);
	}

	// 要求实现登陆UI界面上的点击回调
	protected class ReceiveLoginInfoBroadcastReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses the same key names as the stored-account maps, plus veriCode, so one listener
			// can handle both sources.
			if (intent.getAction().equals("LOGINISCLICKED")) {
				String id = intent.getStringExtra("id");
				String password = intent.getStringExtra("password");
				String veriCode = intent.getStringExtra("veriCode");
				String title = intent.getStringExtra("title");

				Map<String, String> info = new HashMap<String, String>();
				info.put("id", id);
				info.put("password", password);
				info.put("veriCode", veriCode);
				// Drops broadcasts that arrive before any title is set or that come from a screen
				// with another title.
				if (WAESupport.this.title != null
						&& WAESupport.this.title.equals(title))
					receiveLoginInfo(info);
			}
		}

	}

	public void getAccountPassword(int System_id, Context context,
			String veriCodeUrl, String title) throws Exception {

		// A fresh verification code cannot be answered from stored data, so a URL always leads to
		// the login screen. Without one, the stored account for System_id goes straight to the
		// listener, and the login screen is used only when no row exists.
		if (veriCodeUrl != null && !"".equals(veriCodeUrl)) {

			// 启动登陆UI
			launchLoginUi(context, veriCodeUrl, title, System_id);

		} else {
			Map<String, String> accountPassword = null;
			SQLiteDatabase db = getFrameDB(context);
			String selectString = "SELECT * FROM UserSystem WHERE System_id="
					+ System_id;
			Cursor cursor = db.rawQuery(selectString, null);
			if (cursor.getCount() > 0) {
				accountPassword = new HashMap<String, String>();
				// If several rows share the System_id, only the first is used.
				cursor.moveToFirst();
				accountPassword.put("id", cursor.getString(cursor
						.getColumnIndex("UserSystem_username")));
				accountPassword.put("password", cursor.getString(cursor
						.getColumnIndex("UserSystem_userpassword")));
			}
			cursor.close();
			db.close();

			if (accountPassword != null) {
				receiveLoginInfoListener.onReceiveLoginInfo(accountPassword);
			} else {
				launchLoginUi(context, veriCodeUrl, title, System_id);
			}
		}

	}

	/**
	 * 获取账户信息
	 * 
	 * @param System_id
	 * @param context
	 * @param veriCodeUrl
	 *            验证码网址
	 * @param title
	 *            子应用标题
	 * @param accountIsAvailable
	 *            账户是否可用
	 * @throws Exception
	 */
	public void getAccountPassword(int System_id, Context context,
			String veriCodeUrl, String title, boolean accountIsAvailable)
			throws Exception {

		// Stored credentials are read only when the account is not marked available and no code
		// URL is given. For example, accountIsAvailable true with a null URL opens the login
		// screen without fetching a code.
		if (!accountIsAvailable
				&& (veriCodeUrl == null || "".equals(veriCodeUrl))) {
			Map<String, String> accountPassword = null;
			SQLiteDatabase db = getFrameDB(context);
			String selectString = "SELECT * FROM UserSystem WHERE System_id="
					+ System_id;
			Cursor cursor = db.rawQuery(selectString, null);
			if (cursor.getCount() > 0) {
				accountPassword = new HashMap<String, String>();
				cursor.moveToFirst();
				accountPassword.put("id", cursor.getString(cursor
						.getColumnIndex("UserSystem_username")));
				accountPassword.put("password", cursor.getString(cursor
						.getColumnIndex("UserSystem_userpassword")));
			}
			cursor.close();
			db.close();

			if (!accountIsAvailable) {
				if (accountPassword != null) {
					receiveLoginInfoListener.onReceiveLoginInfo(accountPassword);
				} else {
					launchLoginUi(context, veriCodeUrl, title, System_id);
				}
			} else {
				if (accountPassword != null) {
					receiveLoginInfoListener.onReceiveLoginInfo(accountPassword);
				} else {
					launchLoginUi(context, veriCodeUrl, title, System_id);
				}
			}

		} else {
			// 启动登陆UI
			launchLoginUi(context, veriCodeUrl, title, System_id);
		}

	}

	/**
	 * 获取子系统账户信息（存在数据库则返回，反之返回null）
	 * 
	 * @param System_id
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public Map<String, String> getAccountPassword(int System_id, Context context)
			throws Exception {
		// Returns null rather than an empty map when the system has no stored row.
		Map<String, String> accountPassword = null;
		SQLiteDatabase db = getFrameDB(context);
		String selectString = "SELECT * FROM UserSystem WHERE System_id="
				+ System_id;
		Cursor cursor = db.rawQuery(selectString, null);
		if (cursor.getCount() > 0) {
			accountPassword = new HashMap<String, String>();
			cursor.moveToFirst();
			accountPassword.put("id", cursor.getString(cursor
					.getColumnIndex("UserSystem_username")));
			accountPassword.put("password", cursor.getString(cursor
					.getColumnIndex("UserSystem_userpassword")));
		}
		cursor.close();
		db.close();
		return accountPassword;
	}

	/**
	 * 更新子系统的账号信息，更新前需检查当前子应用的用户是否与平台记录的用户相同，不同则不更新, 平台账户错误则不更新
	 * 
	 * @param schoolSystemId
	 *            子系统id
	 * @param account
	 *            更新后的账号
	 * @param password
	 *            更新后的密码
	 * @param schoolSysName
	 *            可以为系统值
	 */
	public void updateUserSystemInfo(int schoolSystemId, String account,
			String password, String schoolSysName) {
		// Stored so that the write below records it as UserSystem_name and later login broadcasts
		// can match it.
		title = schoolSysName;

		int userId = 0;
		String xh = null;
		try {
			SQLiteDatabase db = getFrameDB(EngineManager.getInstance()
					.getContext());
			// Only the first User_info row is read, and it is taken as the current platform user.
			Cursor cursor = db.rawQuery("SELECT * FROM User_info", null);
			int recordSum = cursor.getCount();
			if (recordSum > 0) {
				cursor.moveToFirst();

				userId = cursor.getInt(cursor.getColumnIndex("User_id"));
				xh = cursor.getString(cursor.getColumnIndex("User_num"));

			}

			// Writes only when the platform user's User_num equals the new account. With an empty
			// User_info, xh stays null and nothing is written.
			if (recordSum >= 0 && xh != null && xh.equals(account)) {
				cursor.close();
				db.close();
				updateUserSystemInfo(EngineManager.getInstance().getContext(),
						userId, schoolSystemId, account, password,
						schoolSystemId + "");
			} else {
				cursor.close();
				db.close();
			}

		} catch (NameNotFoundException e1) {
			// Thrown by getFrameDB when the host package cannot be found; the failure is printed
			// and no write happens.
			e1.printStackTrace();
		}

	}

	/**
	 * 更新子系统的账号信息
	 * 
	 * @param context
	 * @param userId
	 *            用户id
	 * @param systemId
	 *            子系统id
	 * @param account
	 *            更新后的账号
	 * @param password
	 *            更新后的密码
	 * @param UserSystem_mark
	 *            当前子系统的标识
	 * @throws NameNotFoundException
	 */
	public void updateUserSystemInfo(Context context, int userId,
			int systemId, String account, String password,
			String UserSystem_mark) throws NameNotFoundException {

		// Updates the row for systemId if one exists, and inserts one otherwise.
		SQLiteDatabase db = getFrameDB(context);
		String selectString = "SELECT * FROM UserSystem WHERE System_id="
				+ systemId;
		Cursor cursor = db.rawQuery(selectString, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// The query already filters by System_id, so the first row matches and the update runs
			// once. Its WHERE clause rewrites every row with that id.
			for (int i = 0; i < cursor.getCount(); i++) {
				int System_id = cursor
						.getInt(cursor.getColumnIndex("System_id"));
				if (System_id == systemId) {
					String updateString = "update UserSystem set User_id = ?,System_id=?"
							+ ",UserSystem_name=?, UserSystem_username=?"
							+ ",UserSystem_userpassword=? WHERE System_id=?;";
					// Values are bound as parameters. String.valueOf turns a null title, account
					// or password into the text "null".
					db.execSQL(updateString, new Object[] { userId, systemId,
							String.valueOf(title), String.valueOf(account),
							String.valueOf(password), systemId });
					break;
				}
				cursor.moveToNext();
			}
		} else {
			// Taken when no row has this System_id.
			String insertString = "insert into UserSystem(User_id,System_id,UserSystem_name,UserSystem_username,UserSystem_userpassword) values (?,?,?,?,?);";
			db.execSQL(insertString, new Object[] { userId, systemId,
					String.valueOf(title), String.valueOf(account),
					String.valueOf(password) });
		}
		cursor.close();
		db.close();
	}

	/**
	 * 获得平台的代理
	 * 
	 * @return Proxys 代理集合
	 * @throws NameNotFoundException
	 */
	public List<String> getProxy() throws NameNotFoundException {
		// Returns null when there are no proxy rows. Otherwise each row becomes "domain:port", so
		// domain "proxy" with port "8080" gives "proxy:8080".
		List<String> list = null;
		SQLiteDatabase db = getFrameDB(EngineManager.getInstance().getContext());
		String selectProxys = "select Proxy_domain,Proxy_port from Proxy_info";
		Cursor cursor = db.rawQuery(selectProxys, null);
		if (cursor != null) {
			if (cursor.getCount() != 0) {

				cursor.moveToFirst();
				List<String> proxys = new ArrayList<String>();
				while (!cursor.isAfterLast()) {
					String domain = cursor.getString(cursor
							.getColumnIndex("Proxy_domain"));
					String port = cursor.getString(cursor
							.getColumnIndex("Proxy_port"));
					proxys.add(domain + ":" + port);
					cursor.moveToNext();
				}
				list = proxys;
			}
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * Returns the first User_info row as "nickname" and "password", or null when the table is
	 * empty.
	 */
	public Map<String, String> getPlatformAccountPassword(Context context)
			throws NameNotFoundException {
		Map<String, String> PlatformAccountPassword = null;
		SQLiteDatabase db = getFrameDB(context);
		Cursor cursor = db.query("User_info", new String[] { "User_nickname",
				"User_password" }, null, null, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			String User_nickname = cursor.getString(cursor
					.getColumnIndex("User_nickname"));
			String User_password = cursor.getString(cursor
					.getColumnIndex("User_password"));

			PlatformAccountPassword = new HashMap<String, String>();
			PlatformAccountPassword.put("nickname", User_nickname);
			PlatformAccountPassword.put("password", User_password);
		}
		cursor.close();
		db.close();
		return PlatformAccountPassword;
	}

	private SQLiteDatabase getFrameDB(Context context)
			throws NameNotFoundException {
		// The package context points the helper at the host's database rather than the plugin's
		// own. Each call opens a new database, and every caller closes it.
		Context packageContext = context.createPackageContext(
				"org.norveria.frame", Context.CONTEXT_IGNORE_SECURITY);
		// Opens the host's "frame_db" database at version 1.
		FrameDatabaseHelper helper = new FrameDatabaseHelper(packageContext,
				"frame_db", 1);
		return helper.getWritableDatabase();
	}

	/**
	 * 获取WAE插件的Document文档
	 * 
	 * @return Document
	 */
	public Document parseWAEPluginXML() {
		// Returns null if the asset cannot be opened or parsed, and the IOException is only
		// printed.
		Document doc = null;
		try {
			InputStream is = EngineManager.getInstance().getContext()
					.getApplicationContext().getAssets().open("wae/plugin.xml");
			if (is != null) {
				doc = Jsoup.parse(is, "utf-8", "");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 获取插件的id
	 * 
	 * @return
	 */
	public String getPluginId() {
		Document doc = parseWAEPluginXML();
		String pluginId = null;
		try {
			// A null document or a missing PluginID tag makes this chain throw
			// NullPointerException, which is caught, so the method returns null.
			pluginId = doc.getElementsByTag("PluginID").first().text();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return pluginId;
	}
}
