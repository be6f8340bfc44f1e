package th.ac.evbevo.clicker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import th.ac.evbevo.clicker.helper.DBHelper;
import th.ac.evbevo.clicker.helper.Session;

public class BookmarkActivityTest extends ClickerTestCase {

	@Before
	public void courses() {
		server.command("course 12345678 open Biology|Week one");
		server.command("course 23456789 open Physics|Week two");
	}

	private BookmarkActivity openBookmarks() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.action_bookmark);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
	}

	private static View row(BookmarkActivity bookmarks, int position) {
		ListView list = (ListView) bookmarks.findViewById(R.id.bookmarkList);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.bookmarkCommand)).getDrawable()).getCreatedFromResId();
	}

	private static int kept() {
		return new DBHelper(RuntimeEnvironment.getApplication()).loadSession().size();
	}

	@Test
	public void onlyBookmarkKeepsTheSession() throws Exception {
		join("12345678", "u1", "Somchai", AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, kept());
		join("12345678", "u1", "Somchai", AlertDialog.BUTTON_NEGATIVE);
		join("23456789", "u1", "Somchai", AlertDialog.BUTTON_NEGATIVE);

		BookmarkActivity bookmarks = openBookmarks();
		assertEquals(2, ((ListView) bookmarks.findViewById(R.id.bookmarkList)).getCount());
		View row = row(bookmarks, 0);
		assertEquals("Physics", text(row, R.id.bookmarkTitle));
		assertEquals("Week two", text(row, R.id.bookmarkDescription));
		assertEquals("Somchai", text(row, R.id.bookmarkStudentInfo));
		assertEquals(R.drawable.ic_action_next_item, icon(row));
	}

	@Test
	public void noCourseDialogGoesBack() {
		BookmarkActivity bookmarks = openBookmarks();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No course", title(dialog));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(bookmarks.isFinishing());
	}

	@Test
	public void tapOpensTheIdleScreenAsABookmark() throws Exception {
		Session joined = (Session) join("12345678", "u1", "Somchai", AlertDialog.BUTTON_NEGATIVE).getSerializableExtra("session");
		BookmarkActivity bookmarks = openBookmarks();
		((ListView) bookmarks.findViewById(R.id.bookmarkList)).performItemClick(null, 0, 0);
		Intent idle = shadowOf(bookmarks).getNextStartedActivity();
		assertEquals(QuesitonIdle.class.getName(), idle.getComponent().getClassName());
		Session session = (Session) idle.getSerializableExtra("session");
		assertEquals(joined.sessionid, session.sessionid);
		assertTrue(session.isBookmark);
	}

	@Test
	public void editModeDeletesTheTappedSession() throws Exception {
		join("12345678", "u1", "Somchai", AlertDialog.BUTTON_NEGATIVE);
		join("23456789", "u1", "Somchai", AlertDialog.BUTTON_NEGATIVE);
		BookmarkActivity bookmarks = openBookmarks();
		shadowOf(bookmarks).clickMenuItem(R.id.action_edit);
		assertEquals(R.drawable.ic_action_remove, icon(row(bookmarks, 0)));

		((ListView) bookmarks.findViewById(R.id.bookmarkList)).performItemClick(null, 0, 0);
		assertEquals(1, ((ListView) bookmarks.findViewById(R.id.bookmarkList)).getCount());
		assertEquals("Biology", text(row(bookmarks, 0), R.id.bookmarkTitle));
		assertEquals(1, kept());

		shadowOf(bookmarks).clickMenuItem(R.id.action_edit);
		assertEquals(R.drawable.ic_action_next_item, icon(row(bookmarks, 0)));
	}
}
