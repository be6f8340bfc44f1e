/*
 * Shows one typed-answer question for a session and sends what the student types to the server,
 * with a side channel for free-text talkback messages. The session and question arrive as
 * serializable intent extras in onCreate; onResume fills the header and question text, picks a
 * keyboard from the question's choice field and starts the question timer, which onPause stops.
 * The keyboard Done action and the submit menu item both go through submitAnswer, which makes the
 * network call on a new thread and returns to the UI thread for the result toast. When the helper
 * reports a question whose id differs from the shown one, the activity closes itself.
 */
package th.ac.evbevo.clicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import th.ac.evbevo.clicker.helper.ClickerHelper;
import th.ac.evbevo.clicker.helper.OnQuestionChange;
import th.ac.evbevo.clicker.helper.Question;
import th.ac.evbevo.clicker.helper.QuestionHelper;
import th.ac.evbevo.clicker.helper.Session;

public class QuestionT1 extends ActionBarActivity implements OnQuestionChange , TalkBackDialogInterface{

    private TextView courseTitle, studentInfo;
    private TextView question;
    private EditText answer;
    /**
     * Read from the intent once in onCreate and dereferenced in onResume and every submit path, so
     * both extras must be present before the first resume.
     */
    private Session activeSession;
    private Question activeQuestion;
    /**
     * Replaced with a new instance on every onResume; onPause stops the timer of whichever
     * instance is current at that moment.
     */
    private QuestionHelper helper;

    /**
     * Shared by the answer worker threads and the UI-thread completion step that follows each
     * submit.
     */
    final ClickerHelper apiHelper = new ClickerHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questiont1_activity);

        courseTitle = (TextView) findViewById(R.id.qT1CourseTitle);
        studentInfo = (TextView) findViewById(R.id.qT1StudentInfo);
        question = (TextView) findViewById(R.id.qT1Question);
        answer = (EditText) findViewById(R.id.qT1AnswerText);
        answer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; returning false leaves the action unconsumed, so
                // the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitAnswer(answer.getText().toString());
                }
                return false;
            }
        });

        Intent intent = getIntent();
        activeSession = (Session)intent.getSerializableExtra("session");
        activeQuestion = (Question)intent.getSerializableExtra("question");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.question_t1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_submit) {
            submitAnswer(answer.getText().toString());
            return true;
        }
        if (id == R.id.action_talkback) {
            talkbackDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh helper per resume, with this activity as its OnQuestionChange listener, pairs
        // with questionTimerStop in onPause.
        helper = new QuestionHelper(this,activeSession);
        helper.setOnQuestionChange(this);

        courseTitle.setText(activeSession.title);
        studentInfo.setText(activeSession.studentname);
        question.setText(Html.fromHtml(activeQuestion.question));

        // The comparison ignores case, so "Number" or "NUMBER" also gets the numeric keyboard,
        // which accepts a sign and a decimal point such as -2.5; any other choice value gives
        // plain text input.
        if(activeQuestion.choice.equalsIgnoreCase("number")){
            answer.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        else{
            answer.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        helper.questionTimerStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        helper.questionTimerStop();
    }

    private void submitAnswer(final String val){
        // Shown on the UI thread before the worker starts, so the student gets feedback while the
        // request is still pending.
        Toast.makeText(getApplicationContext(), "Submitting Answer",Toast.LENGTH_LONG).show();

        // The network call runs off the UI thread; val is the text captured when submit was
        // triggered, so later edits to the field do not change what is sent.
        Thread apiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // questionid + "" turns the id into the string form the API call takes.
                apiHelper.submitAnswer(val, activeQuestion.questionid + "", activeSession.sessionid);
                submitDone(val);
            }
        });
        apiThread.start();
    }

    private void submitDone(final String val){
        // The caller here is the worker thread, so the toast and the post-submit notification are
        // posted back to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Submit Answer\n" + val, Toast.LENGTH_LONG).show();
                apiHelper.notifyAfterSubmitComplete(getApplicationContext());
            }
        });
    }

    @Override
    public void onQuestionChange(Question newq) {
        // Only a different id closes the screen; a report of the same question leaves it open.
        if(activeQuestion.questionid!=newq.questionid) {
            finish();
        }
    }

    private void talkbackDialog(){
        TalkBackDialogFragment talkbackFragment = new TalkBackDialogFragment();
        // The fragment calls TalkBackSubmit on this activity through the delegate set here.
        talkbackFragment.setDelegate(this);
        talkbackFragment.show(getSupportFragmentManager(), "talkback");
    }

    @Override
    public void TalkBackSubmit(final String message) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // This local ClickerHelper shadows the QuestionHelper field of the same name
                // inside the runnable.
                ClickerHelper helper = new ClickerHelper();
                helper.submitTalkBack(message,activeSession.sessionid);
                submitTalkbackDone(message);
            }});
        worker.start();
    }

    private void submitTalkbackDone(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Puts the message in quotes on a second line, so hi shows as Submit followed by
                // "hi".
                Toast toast = Toast.makeText(getBaseContext(), "Submit\n\"" + message + "\"", Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
