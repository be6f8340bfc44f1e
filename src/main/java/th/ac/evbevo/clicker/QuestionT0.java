/*
 * Shows a type 0 question as one button per choice and sends the tapped choice to the server for
 * the current session. The session and question arrive as intent extras. Each onResume rebuilds
 * the buttons from the question's choice list, creates a QuestionHelper and starts its timer,
 * which onPause stops. When the helper reports a question with a different id, the screen closes.
 * Answer and talkback requests run on worker threads and report back with toasts on the UI thread.
 */
package th.ac.evbevo.clicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import th.ac.evbevo.clicker.helper.ClickerHelper;
import th.ac.evbevo.clicker.helper.OnQuestionChange;
import th.ac.evbevo.clicker.helper.Question;
import th.ac.evbevo.clicker.helper.QuestionHelper;
import th.ac.evbevo.clicker.helper.Session;

public class QuestionT0 extends ActionBarActivity implements OnQuestionChange, TalkBackDialogInterface {
	private Question		activeQuestion;
	/**
	 * One shared helper handles answers and the post-submit notification; talkback uses a fresh
	 * one each time.
	 */
	final ClickerHelper		apiHelper	= new ClickerHelper();
	private RadioGroup		choices;
	private TextView		courseTitle;
	private QuestionHelper	helper;
	private TextView		question;
	private TextView		studentInfo;

	private Session			activeSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setup activity
		setContentView(R.layout.questiont0_activity);

		// wired view
		this.courseTitle = (TextView) findViewById(R.id.qT0CourseTitle);
		this.studentInfo = (TextView) findViewById(R.id.qT0StudentInfo);
		this.question = (TextView) findViewById(R.id.qT0Question);

		Intent intent = getIntent();
		this.activeSession = (Session) intent.getSerializableExtra("session");
		this.activeQuestion = (Question) intent.getSerializableExtra("question");

		this.choices = (RadioGroup) findViewById(R.id.qT0RadioGroup);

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
		this.helper.setOnQuestionChange(this);

		// set value
		this.courseTitle.setText(this.activeSession.title);
		this.studentInfo.setText(this.activeSession.studentname);
		// The question text is rendered as HTML, so tags in it appear as formatting.
		this.question.setText(Html.fromHtml(this.activeQuestion.question));

		// wired0 choice
		ArrayList<String> choiceList = this.activeQuestion.choiceList();
		// Clearing first keeps a resume from adding a second set of buttons.
		this.choices.removeAllViews();
		for (int i = 0; i < choiceList.size(); i++) {
			final Button button = new Button(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Captured per iteration, so each button submits its own choice text.
			final String val = choiceList.get(i);

			button.setText(val);
			button.setLayoutParams(params);

			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Button btn = (Button) v;
					submitAnswer(val);
					Log.i("qT0", (String) btn.getText());
				}
			});
			// Plain Buttons go into the RadioGroup, which only lays them out; a tap submits at
			// once.
			choices.addView(button);
		}
		// The timer starts only after the screen is filled in, and onPause stops it.
		this.helper.questionTimerStart();
	}

	@Override
	protected void onPause() {
		// stop loop
		super.onPause();
		this.helper.questionTimerStop();
	}

	private void submitAnswer(final String val) {
		// Shown right away on the UI thread, before the request has begun.
		Toast.makeText(getApplicationContext(), "Submitting Answer", Toast.LENGTH_LONG).show();
		Thread apiThread = new Thread(new Runnable() {
			public void run() {

				// The question id is turned into a string by concatenation. The request runs off the
				// UI thread.
				QuestionT0.this.apiHelper.submitAnswer(val, QuestionT0.this.activeQuestion.questionid + "",
						QuestionT0.this.activeSession.sessionid);

				submitDone(val);

			}
		});
		apiThread.start();
	}

	private void submitDone(final String val) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), "Submit Answer\n" + val, Toast.LENGTH_LONG).show();
				// Runs on the UI thread after the request returns, using the application context.
				QuestionT0.this.apiHelper.notifyAfterSubmitComplete(QuestionT0.this.getApplicationContext());
			}
		});
	}

	public void onQuestionChange(Question activeQuestion) {
		// Only a change of question id closes the screen; a repeated report of the same question
		// leaves it open.
		if (this.activeQuestion.questionid != activeQuestion.questionid) {
			finish();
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
				// Sent off the UI thread; the toast follows once the call returns.
				helper.submitTalkBack(message, QuestionT0.this.activeSession.sessionid);
				submitTalkbackDone(message);
			}
		});
		worker.start();
	}

	private void submitTalkbackDone(final String message) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getBaseContext(), "Submit\n\"" + message + "\"", Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
}
