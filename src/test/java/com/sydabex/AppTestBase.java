package com.sydabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.sydabex.login.ui.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import gatewaystub.GatewayStub;

/**
 * Starts the gateway stand-in once for the whole run and points the app at it, as a host would
 * set its network up; helpers drive the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static GatewayStub stub;

	@Before
	public void startGatewayAndNetwork() throws Exception {
		if (stub == null) {
			stub = GatewayStub.start(0, "stubs/gateway-data.txt");
			String host = "http://127.0.0.1:" + stub.getPort();
			System.setProperty("gateway.url", host + "/tel/tel/gateway.do");
			System.setProperty("update.url", host + "/tel/updateAndroidclient.html");
		}
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		network(true);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds, while background work runs. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its last row and lets go there, as a user's finger does. */
	protected static <T extends ListActivity & AbsListView.OnScrollListener> void scrollToEnd(T list) {
		ListView view = list.getListView();
		view.setSelection(view.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Cuts the app off from the gateway, as a dropped network does: its connections go through a
	 * proxy on a port where nothing listens, so they fail. up = true undoes it.
	 */
	protected static void network(boolean up) {
		for (String[] kv : new String[][] { { "http.nonProxyHosts", "" }, { "http.proxyHost", "127.0.0.1" },
				{ "http.proxyPort", "1" } })
			if (up)
				System.clearProperty(kv[0]);
			else
				System.setProperty(kv[0], kv[1]);
	}

	/** Presses Back, as the list screens take it (they act on the key going down). */
	protected static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	protected static String dialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Signs in through the login screen and returns the intent that opens the tabs. */
	protected static Intent signIn(String agent, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.id_username, agent);
		type(login, R.id.id_password, password);
		click(login, R.id.id_login_btn);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertTrue(next.getComponent().getClassName().endsWith("MainTabActivity"));
		return next;
	}
}
