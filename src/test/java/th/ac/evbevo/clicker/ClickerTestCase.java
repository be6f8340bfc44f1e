package th.ac.evbevo.clicker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ClickerServer;

/**
 * Runs each test against its own stand-in server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ClickerTestCase {
	protected ClickerServer						server;
	private final List<ActivityController<?>>	started	= new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		server = new ClickerServer(0);
		System.setProperty("clicker.baseURL", server.url());
	}

	/**
	 * Pauses the screens that start() built, which stops their poll timers.
	 */
	@After
	public void stopServer() {
		for (ActivityController<?> controller : started) {
			controller.pause();
		}
		server.stop();
	}

	protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller;
	}

	/**
	 * Runs what the app's threads post to the main thread until the condition holds, failing after
	 * the given seconds.
	 */
	protected static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000; !condition.call() && System.currentTimeMillis() < end;) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	/**
	 * Waits for a dialog newer than the one showing before the action, and returns it.
	 */
	protected static AlertDialog dialogAfter(Runnable action) throws Exception {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		waitFor(5, () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/**
	 * Starts MainActivity and waits for its device registration to reach the server.
	 */
	protected MainActivity startMain() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(5, () -> server.calls.contains("registerDevice"));
		return main;
	}

	/**
	 * Joins the course through MainActivity, answers the Welcome dialog with the button and returns
	 * the intent of the screen that opens.
	 */
	protected Intent join(String cid, String username, String realname, int button) throws Exception {
		final MainActivity main = startMain();
		((EditText) main.findViewById(R.id.main_CID)).setText(cid);
		((EditText) main.findViewById(R.id.main_username)).setText(username);
		((EditText) main.findViewById(R.id.main_realname)).setText(realname);
		return welcome(main, () -> main.login(null), button);
	}

	protected static Intent welcome(MainActivity main, Runnable login, int button) throws Exception {
		AlertDialog dialog = dialogAfter(login);
		assertTrue(title(dialog).startsWith("Welcome"));
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}
}
