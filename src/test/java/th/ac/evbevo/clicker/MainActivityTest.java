package th.ac.evbevo.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startWithoutServerShowsNoNetwork() throws Exception {
		System.setProperty("clicker.baseURL", "http://127.0.0.1:1/clicker/api/");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertFalse(activity.findViewById(R.id.main_username).isEnabled());
		assertTrue(((TextView) activity.findViewById(R.id.main_release)).getText().toString().endsWith("1.0"));
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Network InterConnection", shadowOf(dialog).getTitle());
	}
}
