package th.ac.evbevo.clicker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import th.ac.evbevo.clicker.helper.ClickerHelper;
import th.ac.evbevo.clicker.helper.Question;
import th.ac.evbevo.clicker.helper.Session;

public class QuestionScreensTest extends ClickerTestCase {
	private ActivityController<QuesitonIdle>	idle;
	private Session								session;

	@Before
	public void joinCourse() throws Exception {
		server.command("course 12345678 open Biology|Week one");
		Intent intent = join("12345678", "u1", "Somchai", AlertDialog.BUTTON_NEGATIVE);
		session = (Session) intent.getSerializableExtra("session");
		idle = start(QuesitonIdle.class, intent);
	}

	/**
	 * Gives the instructor's command, brings the idle screen back as when a question screen
	 * closes, and returns the intent of the screen it opens.
	 */
	private Intent open(String command) throws Exception {
		server.command(command);
		idle.pause().resume();
		waitFor(5, () -> shadowOf(idle.get()).peekNextStartedActivity() != null);
		return shadowOf(idle.get()).getNextStartedActivity();
	}

	private String answer(Intent screen) {
		return server.answer(((Question) screen.getSerializableExtra("question")).questionid + "", session.sessionid);
	}

	private static String text(ActivityController<?> screen, int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	@Test
	public void idleOpensTheScreenOfEachType() throws Exception {
		assertEquals("Biology", text(idle, R.id.qIdleCourseTitle));
		assertEquals("Somchai", text(idle, R.id.qIdleStudentInfo));
		Class<?>[] screens = { QuestionT0.class, QuestionT1.class, QuestionT2.class, QuestionT3.class, QuestionT4.class };
		for (int qtype = 0; qtype < screens.length; qtype++) {
			Intent intent = open("ask 12345678 " + qtype + " Question " + qtype + "|A|B");
			assertEquals(screens[qtype].getName(), intent.getComponent().getClassName());
			Question question = (Question) intent.getSerializableExtra("question");
			assertEquals(qtype, question.qtype);
			assertEquals("Question " + qtype, question.question);
			assertEquals(session.sessionid, ((Session) intent.getSerializableExtra("session")).sessionid);
		}
	}

	@Test
	public void buttonAnswerIsSubmittedWithToastAndNotification() throws Exception {
		final Intent intent = open("ask 12345678 0 Which?|A one|B two");
		ActivityController<QuestionT0> screen = start(QuestionT0.class, intent);
		assertEquals("Which?", text(screen, R.id.qT0Question));
		RadioGroup choices = (RadioGroup) screen.get().findViewById(R.id.qT0RadioGroup);
		assertEquals(2, choices.getChildCount());
		choices.getChildAt(1).performClick();
		waitFor(5, () -> "Submit Answer\nB two".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[\"B two\"]", answer(intent));
		NotificationManager manager = (NotificationManager) screen.get().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertNotNull(notification.sound);
		assertEquals(5, notification.vibrate.length);
		assertNotNull(notification.getSmallIcon());
	}

	@Test
	public void typedAnswerTakesNumbersOrTextAndSubmits() throws Exception {
		final Intent intent = open("ask 12345678 1 How many legs?|number");
		ActivityController<QuestionT1> screen = start(QuestionT1.class, intent);
		EditText answer = (EditText) screen.get().findViewById(R.id.qT1AnswerText);
		assertEquals(InputType.TYPE_CLASS_NUMBER, answer.getInputType() & InputType.TYPE_MASK_CLASS);
		answer.setText("8");
		shadowOf(screen.get()).clickMenuItem(R.id.action_submit);
		waitFor(5, () -> "[\"8\"]".equals(answer(intent)));

		screen = start(QuestionT1.class, open("ask 12345678 1 Name it|"));
		answer = (EditText) screen.get().findViewById(R.id.qT1AnswerText);
		assertEquals(InputType.TYPE_CLASS_TEXT, answer.getInputType());
	}

	@Test
	public void webPageAnswersThroughClicker() throws Exception {
		String page = "<button onclick=\"Clicker.Answer('7')\">7</button>";
		final Intent intent = open("ask 12345678 2 Press it|" + page);
		ActivityController<QuestionT2> screen = start(QuestionT2.class, intent);
		WebView webView = (WebView) screen.get().findViewById(R.id.q2WebView);
		assertEquals(page, shadowOf(webView).getLastLoadDataWithBaseURL().data);
		((WebAppInterface) shadowOf(webView).getJavascriptInterface("Clicker")).Answer("7");
		waitFor(5, () -> "[\"7\"]".equals(answer(intent)));
	}

	@Test
	public void checkboxesShowAndToggleTheServersLetters() throws Exception {
		final Intent intent = open("ask 12345678 3 Which are mammals?|A cat|B fish|C bat");
		String questionid = ((Question) intent.getSerializableExtra("question")).questionid + "";
		new ClickerHelper().submitAnswer("A", questionid, session.sessionid);
		ActivityController<QuestionT3> screen = start(QuestionT3.class, intent);
		final LinearLayout boxes = (LinearLayout) screen.get().findViewById(R.id.qT3CheckboxesLayout);
		waitFor(5, () -> boxes.getChildCount() == 3);
		assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked());
		assertFalse(((CheckBox) boxes.getChildAt(2)).isChecked());

		((CheckBox) boxes.getChildAt(2)).setChecked(true);
		waitFor(5, () -> "[\"A\",\"C\"]".equals(answer(intent)));
		((CheckBox) boxes.getChildAt(0)).setChecked(false);
		waitFor(5, () -> "[\"C\"]".equals(answer(intent)));
	}

	@Test
	public void checkboxScreenLeftBeforeItsAnswersComeDoesNotPoll() throws Exception {
		Intent intent = open("ask 12345678 3 Which?|A|B");
		idle.pause();
		// Holding the server keeps the answer fetch waiting until the screen has paused.
		synchronized (server) {
			Robolectric.buildActivity(QuestionT3.class, intent).setup().pause();
		}
		waitFor(5, () -> server.calls.contains("getAnswerFromQuestion"));
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		Thread.sleep(500);
		assertEquals("getAnswerFromQuestion", server.calls.get(server.calls.size() - 1));
		idle.resume();
	}

	@Test
	public void typeFourAnswersAsTypeZero() throws Exception {
		final Intent intent = open("ask 12345678 4 Which?|A one|B two");
		ActivityController<QuestionT4> screen = start(QuestionT4.class, intent);
		((RadioGroup) screen.get().findViewById(R.id.qT0RadioGroup)).getChildAt(0).performClick();
		waitFor(5, () -> "[\"A one\"]".equals(answer(intent)));
	}

	@Test
	public void laterPollsFinishOrOpenScreens() throws Exception {
		server.command("course 23456789 open Physics|Week two");
		Intent other = join("23456789", "u1", "Somchai", AlertDialog.BUTTON_NEGATIVE);
		server.command("ask 23456789 1 Name it|");
		ActivityController<QuesitonIdle> otherIdle = start(QuesitonIdle.class, other);
		waitFor(5, () -> shadowOf(otherIdle.get()).peekNextStartedActivity() != null);
		final QuestionT1 closed = start(QuestionT1.class, shadowOf(otherIdle.get()).getNextStartedActivity()).get();
		final QuestionT0 replaced = start(QuestionT0.class, open("ask 12345678 0 Which?|A|B")).get();
		Session unknown = new Session();
		unknown.courseid = "34567890";
		unknown.sessionid = "99";
		final TextView banner = (TextView) start(QuesitonIdle.class, new Intent().putExtra("session", unknown)).get().findViewById(R.id.qT0Question);

		// Lets each screen's first poll see its own question, so the change comes with a later poll.
		Thread.sleep(500);
		server.command("ask 12345678 0 And now?|A|B");
		server.command("close 23456789");
		// The course that the server did not know at the first poll picks at the next.
		server.command("course 34567890 open Chemistry|Lab");
		server.command("pick 34567890 99");
		waitFor(12, () -> replaced.isFinishing() && closed.isFinishing() && banner.getText().toString().startsWith("YOU ARE"));
	}

	@Test
	public void pickShowsTheDialogOnceAndTheBanner() throws Exception {
		final TextView banner = (TextView) idle.get().findViewById(R.id.qT0Question);
		server.command("pick 12345678 " + session.sessionid);
		for (int poll = 0; poll < 2; poll++) {
			final int calls = server.calls.size();
			idle.pause().resume();
			waitFor(5, () -> server.calls.size() > calls && banner.getText().toString().startsWith("YOU ARE THE CHOSEN ONE!"));
		}
		assertEquals(Typeface.BOLD, banner.getTypeface().getStyle());

		server.command("pick 12345678 0");
		idle.pause().resume();
		waitFor(5, () -> banner.getText().toString().equals(idle.get().getString(R.string.qIdleNoQuestion)));
		assertTrue(banner.getTypeface() == null || banner.getTypeface().getStyle() == Typeface.NORMAL);
		int selected = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			selected += dialog instanceof AlertDialog && title((AlertDialog) dialog).equals("YOU HAVE BEEN SELECTED!") ? 1 : 0;
		}
		assertEquals(1, selected);
	}

	@Test
	public void talkBackReachesTheServer() throws Exception {
		shadowOf(idle.get()).clickMenuItem(R.id.action_talkback);
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Talk back", title(dialog));
		((EditText) shadowOf(dialog).getView()).setText("Too fast");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(5, () -> "Submit\n\"Too fast\"".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(session.sessionid + ": Too fast", server.talkBacks.get(0));
	}
}
