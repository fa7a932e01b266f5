/*
 * Covers the login screen and what follows it: the launcher entry, a failed and then a successful
 * login that stores the user key and remembers the agent code, the warning the tabs show when name
 * equals password, the back-key logout and exit confirmations, and the update check that downloads
 * a newer package and hands it to the installer. Dialogs are answered through confirm and back is
 * sent through pressBack, and both idle the main looper so posted work has run before the checks.
 * The update test changes the stub's software version and the update.url property and restores
 * both in its finally block.
 */
package com.sydabex.login.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydabex.AppTestBase;
import com.sydabex.ChargeMainActivity;
import com.sydabex.MainTabActivity;
import com.sydabex.QueryMainActivity;
import com.sydabex.R;
import com.sydabex.db.UserKeyManager;
import com.sydabex.update.GetUpdate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void launcherOpensLoginAndAsksForTheAgentCode() throws Exception {
		// The launcher activity is resolved from the manifest rather than named, so the test also
		// checks which screen the launcher opens.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
		ResolveInfo launcher = context().getPackageManager().queryIntentActivities(main, 0).get(0);
		Activity login = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();

		click(login, R.id.id_login_btn);

		assertEquals("请输入商户代码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstLoginFetchesAndStoresTheKeyOpensTheTabsAndRemembersTheName() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.id_username, "8301");
		type(login, R.id.id_password, "654321");
		click(login, R.id.id_login_btn);
		// The login reply arrives asynchronously, so any toast means it has come back, here for
		// the wrong password 654321.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("错误信息:密码错误", ShadowToast.getTextOfLatestToast());

		// Ticking remember-name before the successful login is what makes a later login screen
		// start filled with 8301.
		login.findViewById(R.id.remenberUserNameId).performClick();
		type(login, R.id.id_password, "123456");
		click(login, R.id.id_login_btn);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The successful login stored the gateway's user key for this agent under the agent code.
		assertEquals(stub.agent("8301").userKey, new UserKeyManager(context()).getUserKey("8301"));

		// Clears earlier dialogs so the null check below concerns only what the tabs show when
		// name and password differ.
		ShadowAlertDialog.reset();
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ChargeMainActivity.class.getName(), tab(tabs, "ChargeMainTab", "业务办理").getComponent().getClassName());
		assertEquals(QueryMainActivity.class.getName(), tab(tabs, "QueryMainTab", "记录查询").getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("8301", ((EditText) next.findViewById(R.id.id_username)).getText().toString());
	}

	@Test
	public void nameEqualToPasswordIsWarnedOnTheTabs() {
		// Name and password are both 8003, which the tabs warn about once the looper has run.
		Robolectric.buildActivity(MainTabActivity.class, signIn("8003", "8003")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户名与密码相同，账号存在风险，容易被窃取，建议您修改密码", dialogMessage());
	}

	@Test
	public void backOnTheTabsLogsOutToLoginAndBackOnLoginAsksToExit() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, signIn("8302", "123456")).setup().get();
		// Back is sent to the charge screen the tab would host, built from the tab's own intent.
		// The logout question must not finish the tabs yet.
		pressBack(Robolectric.buildActivity(ChargeMainActivity.class, tab(tabs, "ChargeMainTab", "业务办理")).setup().get());
		assertEquals("确定要注销吗？", dialogMessage());
		assertFalse(tabs.isFinishing());
		confirm();
		// After confirming, the login screen is started through the application, and the tabs
		// finish.
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(tabs.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		pressBack(login);
		assertEquals("确定要退出吗？", dialogMessage());
		assertFalse(login.isFinishing());
		confirm();
		assertTrue(login.isFinishing());
	}

	@Test
	public void higherSoftverOffersTheUpdateDownloadsItAndAsksTheInstaller() throws Exception {
		// Saved so the finally block can restore it, since the test points update.url at another
		// file.
		String updateUrl = System.getProperty("update.url");
		try {
			// One above the installed versionCode makes the remote version newer, so the login
			// screen offers the update.
			stub.setSoftver(context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionCode + 1);
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("发现新版本，是否更新？", dialogMessage());
			confirm();
			ProgressBar progress = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progress);
			waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
			// The installer intent is started only after the download, by which time the progress
			// bar has reached 100.
			assertEquals(100, progress.getProgress());
			Intent install = shadowOf(login).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The file handed to the installer holds exactly the package bytes the stub served.
			assertArrayEquals(stub.getApkBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));

			// An equal version is not newer, so this time no dialog may appear.
			stub.setSoftver(context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionCode);
			ShadowAlertDialog.reset();
			// The version check runs on a thread started during setup. Threads new since this
			// snapshot whose names start with Thread- are joined for up to 20 seconds each, so the
			// null check runs after the check has finished and not merely before its reply.
			Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			Robolectric.buildActivity(LoginActivity.class).setup();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && t.getName().startsWith("Thread-"))
					t.join(20000);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// an update file without the version keeps the default, so no update is offered
			System.setProperty("update.url", "http://127.0.0.1:" + stub.getPort() + stub.serve("nosoftver.html", "{\"apkname\":\"a.apk\"}".getBytes()));
			GetUpdate noVersion = new GetUpdate(context());
			noVersion.initData();
			assertEquals(-1, noVersion.getRemoteVersion());
		} finally {
			System.setProperty("update.url", updateUrl);
			// Restores the version from the first column of the stub's first softver row.
			stub.setSoftver(Integer.parseInt(stub.rows("softver").get(0)[0]));
		}
	}

	/** The tab's content intent, after checking its label; the host starts that activity in the tab. */
	private static Intent tab(MainTabActivity tabs, String tag, String label) {
		ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag));
		// The indicator's first child is read as the tab's label.
		assertEquals(label, ((TextView) ((ViewGroup) spec.getIndicatorAsView()).getChildAt(0)).getText().toString());
		return spec.getContentAsIntent();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a full down and up pair so handlers acting on either event see a complete press, then
	 * idles so any dialog it opens is showing.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
