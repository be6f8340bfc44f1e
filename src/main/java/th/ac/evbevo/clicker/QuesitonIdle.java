/*
 * Keeps a course's idle screen open while a QuestionHelper reports the current question, then
 * sends the user to the screen for that question's type. The helper is created and its timer
 * started in each onResume and stopped in onPause. It reports through onQuestionChange, which
 * moves the work onto the UI thread. A question with a non-zero id and type 0 to 4 opens
 * QuestionT0 to QuestionT4 with the session and question attached; type 255 instead announces
 * whether this student was picked. Talkback messages are sent from a worker thread and confirmed
 * with a toast.
 */
package th.ac.evbevo.clicker;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import th.ac.evbevo.clicker.helper.ClickerHelper;
import th.ac.evbevo.clicker.helper.OnQuestionChange;
import th.ac.evbevo.clicker.helper.Question;
import th.ac.evbevo.clicker.helper.QuestionHelper;
import th.ac.evbevo.clicker.helper.Session;

public class QuesitonIdle extends ActionBarActivity implements OnQuestionChange, TalkBackDialogInterface {
	private Question		activeQuestion;
	private Session			activeSession;
	private TextView		annouceText;
	private TextView		courseTitle;
	private QuestionHelper	helper;
	private String			normalText;
	/**
	 * Choice from the last type 255 question, kept so the selection alert is shown once rather
	 * than on every report.
	 */
	private String			oldSession;
	private TextView		studentInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setup activity
		setContentView(R.layout.quesitonidle_activity);

		Intent intent = getIntent();
		this.activeSession = (Session) intent.getSerializableExtra("session");
		// Without a question extra, a default Question is used until the helper reports one.
		if (intent.hasExtra("question")) {
			this.activeQuestion = (Question) intent.getSerializableExtra("question");
		} else {
			this.activeQuestion = new Question();
		}

		this.courseTitle = (TextView) findViewById(R.id.qIdleCourseTitle);
		this.studentInfo = (TextView) findViewById(R.id.qIdleStudentInfo);
		this.annouceText = (TextView) findViewById(R.id.qT0Question);
		this.normalText = getString(R.string.qIdleNoQuestion);
		this.oldSession = "";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.question_idle, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_talkback) {
			talkbackDialog();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// create helper
		this.helper = new QuestionHelper(this, this.activeSession);
		// A new helper is made on every resume with the current session; onPause stops its timer.
		this.helper.setOnQuestionChange(this);
		this.helper.questionTimerStart();

		this.courseTitle.setText(this.activeSession.title);
		this.studentInfo.setText(this.activeSession.studentname);

	}

	@Override
	protected void onPause() {
		// stop loop
		super.onPause();
		this.helper.questionTimerStop();
	}

	public void onQuestionChange(Question activeQuestion) {
		this.activeQuestion = activeQuestion;
		// The callback may arrive on any thread; processQuestion starts activities and shows
		// dialogs, so it is posted to the UI thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				processQuestion();
			}
		});
	}

	public void processQuestion() {
		// A question id of 0 means there is no question, so nothing is opened or announced.
		if (this.activeQuestion.questionid != 0) {

			if (this.activeQuestion.qtype == 0) {
				Intent intent = new Intent(this, QuestionT0.class);
				intent.putExtra("session", this.activeSession);
				intent.putExtra("question", this.activeQuestion);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			if (this.activeQuestion.qtype == 1) {
				Intent intent = new Intent(this, QuestionT1.class);
				intent.putExtra("session", this.activeSession);
				intent.putExtra("question", this.activeQuestion);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			if (this.activeQuestion.qtype == 2) {
				Intent intent = new Intent(this, QuestionT2.class);
				intent.putExtra("session", this.activeSession);
				intent.putExtra("question", this.activeQuestion);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			if (this.activeQuestion.qtype == 3) {
				Intent intent = new Intent(this, QuestionT3.class);
				intent.putExtra("session", this.activeSession);
				intent.putExtra("question", this.activeQuestion);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			if (this.activeQuestion.qtype == 4) {
				Intent intent = new Intent(this, QuestionT4.class);
				intent.putExtra("session", this.activeSession);
				intent.putExtra("question", this.activeQuestion);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			// Random message
			if (this.activeQuestion.qtype == 255) {
				// For type 255 the choice field carries the selected session id, which is compared
				// with this student's session id.
				if (this.activeQuestion.choice.equals(this.activeSession.sessionid)) {
					Log.i("Random", "Random Student");
					Log.i("Random Selected", this.activeQuestion.choice);

					// Example: a first report with choice "S1" and sessionid "S1" finds oldSession
					// "" and shows the alert; the next report with the same choice finds
					// oldSession "S1" and only keeps the bold text.
					if (this.oldSession.equals(this.activeSession.sessionid)) {

					} else {
						// Alert
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
						alertBuilder.setTitle("YOU HAVE BEEN SELECTED!");
						alertBuilder.setMessage("The instructor has selected you!");
						alertBuilder.setIcon(R.drawable.ic_launcher);
						alertBuilder.setNegativeButton("Okay", null);
						AlertDialog alert = alertBuilder.create();
						alert.show();
					}

					// Text
					this.annouceText.setText("YOU ARE THE CHOSEN ONE!\n" + "คุณคือผู้ถูกเลือก!");
					this.annouceText.setTypeface(null, Typeface.BOLD);

				} else {
					// When anyone else is chosen, the normal idle text and weight are restored.
					this.annouceText.setText(getString(R.string.qIdleNoQuestion));
					this.annouceText.setTypeface(null, Typeface.NORMAL);
				}
				// Updated on both branches, so being chosen again after someone else was picked
				// shows the alert again.
				this.oldSession = this.activeQuestion.choice;

			}

		}
	}

	private void talkbackDialog() {
		TalkBackDialogFragment talkbackFragment = new TalkBackDialogFragment();
		talkbackFragment.setDelegate(this);
		talkbackFragment.show(getSupportFragmentManager(), "talkback");
	}

	public void TalkBackSubmit(final String message) {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				final ClickerHelper helper = new ClickerHelper();
				// The network call runs off the UI thread; the toast comes only after it returns.
				helper.submitTalkBack(message, QuesitonIdle.this.activeSession.sessionid);
				submitDone(message);
			}
		});
		worker.start();
	}

	private void submitDone(final String message) {
		QuesitonIdle.this.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getBaseContext(), "Submit\n\"" + message + "\"", Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
}
