package th.ac.evbevo.clicker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import th.ac.evbevo.clicker.helper.Session;

public class MainActivityTest extends ClickerTestCase {

	@Test
	public void startWithoutServerShowsNoNetwork() throws Exception {
		System.setProperty("clicker.baseURL", "http://127.0.0.1:1/clicker/api/");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertFalse(main.findViewById(R.id.main_username).isEnabled());
		assertTrue(((TextView) main.findViewById(R.id.main_release)).getText().toString().endsWith("1.0"));
		waitFor(5, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("No Network InterConnection", title(ShadowAlertDialog.getLatestAlertDialog()));

		((EditText) main.findViewById(R.id.main_CID)).setText("12345678");
		main.login(null);
		final View progress = main.findViewById(R.id.main_progressbar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(5, () -> progress.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void startRegistersDevice() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		waitFor(5, () -> server.devices.size() == 1);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void joinFollowsTheServersAnswer() throws Exception {
		server.command("course 12345678 open Biology|Week one");
		server.command("course 87654321 credential Chemistry|Lab");
		final MainActivity main = startMain();
		final EditText cid = (EditText) main.findViewById(R.id.main_CID);
		final EditText username = (EditText) main.findViewById(R.id.main_username);
		final EditText realname = (EditText) main.findViewById(R.id.main_realname);

		cid.setText("1234567");
		assertEquals("Invalid courseid", title(dialogAfter(() -> main.login(null))));
		assertFalse(server.calls.contains("sessionWithCID"));

		cid.setText("99999999");
		assertEquals("Invalid courseid", title(dialogAfter(() -> main.login(null))));

		cid.setText("87654321");
		assertEquals("Please provide your credential", title(dialogAfter(() -> main.login(null))));
		assertTrue(username.isEnabled() && realname.isEnabled());

		username.setText("u601");
		realname.setText("Somchai");
		Intent idle = welcome(main, () -> realname.onEditorAction(EditorInfo.IME_ACTION_DONE), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(QuesitonIdle.class.getName(), idle.getComponent().getClassName());
		Session session = (Session) idle.getSerializableExtra("session");
		assertEquals("Chemistry", session.title);
		assertEquals("Somchai", session.studentname);
		assertEquals("u601", session.studentid);

		// Without a name, the student id stands in for it.
		session = (Session) join("12345678", "", "", AlertDialog.BUTTON_NEGATIVE).getSerializableExtra("session");
		assertEquals("Biology", session.title);
		assertFalse(session.studentid.isEmpty());
		assertEquals(session.studentid, session.studentname);
	}

	@Test
	public void resetClearsTheFields() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		for (int id : new int[] { R.id.main_CID, R.id.main_username, R.id.main_realname }) {
			((EditText) main.findViewById(id)).setText("x");
		}
		shadowOf(main).clickMenuItem(R.id.action_reset);
		for (int id : new int[] { R.id.main_CID, R.id.main_username, R.id.main_realname }) {
			assertEquals("", ((EditText) main.findViewById(id)).getText().toString());
		}
	}
}
