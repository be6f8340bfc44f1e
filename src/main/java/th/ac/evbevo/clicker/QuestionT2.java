/*
 * Shows a question whose answer choices are an HTML page in a WebView, and sends the answer that
 * page's script reports. The session and question come from intent extras. onCreate enables
 * JavaScript and exposes a WebAppInterface under the name "Clicker"; onResume loads the question's
 * choice HTML and starts the question timer that onPause stops. Page script that calls
 * Clicker.Answer reaches submitAnswer, which posts the answer on a worker thread and shows the
 * result on the UI thread. A talkback dialog sends free text the same way, and a reported question
 * with another id finishes the activity.
 */
package th.ac.evbevo.clicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import th.ac.evbevo.clicker.helper.ClickerHelper;
import th.ac.evbevo.clicker.helper.OnQuestionChange;
import th.ac.evbevo.clicker.helper.Question;
import th.ac.evbevo.clicker.helper.QuestionHelper;
import th.ac.evbevo.clicker.helper.Session;

public class QuestionT2 extends ActionBarActivity implements OnQuestionChange, TalkBackDialogInterface{

    private TextView courseTitle, studentInfo;
    private TextView question;
    private WebView webView;
    private Session activeSession;
    private Question activeQuestion;
    private QuestionHelper helper;

    final ClickerHelper apiHelper = new ClickerHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questiont2_activity);

        courseTitle = (TextView) findViewById(R.id.qT1CourseTitle);
        studentInfo = (TextView) findViewById(R.id.qT1StudentInfo);
        question = (TextView) findViewById(R.id.qT1Question);
        webView = (WebView) findViewById(R.id.q2WebView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and the bridge are set up here, before onResume loads any page, so the choice
        // HTML can reach the bridge from its first script.
        webSettings.setJavaScriptEnabled(true);
        // Page script sees this object as the global Clicker, and its Answer method forwards to
        // submitAnswer.
        webView.addJavascriptInterface(new WebAppInterface(this), "Clicker");

        Intent intent = getIntent();
        activeSession = (Session)intent.getSerializableExtra("session");
        activeQuestion = (Question)intent.getSerializableExtra("question");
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

        // The idle menu has no submit item; answers only come from the page.
        if (id == R.id.action_talkback) {
            talkbackDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        helper = new QuestionHelper(this,activeSession);
        helper.setOnQuestionChange(this);

        courseTitle.setText(activeSession.title);
        studentInfo.setText(activeSession.studentname);
        question.setText(Html.fromHtml(activeQuestion.question));
        // The choice field is loaded as UTF-8 HTML text with empty base and history URLs; it is
        // reloaded on every resume, so any selection made in the page before a pause is gone.
        webView.loadDataWithBaseURL("", activeQuestion.choice, "text/html", "UTF-8", "");

        helper.questionTimerStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        helper.questionTimerStop();
    }

    /**
     * Public so WebAppInterface can call it with the value the page passes in.
     */
    public void submitAnswer(final String val){
        Toast.makeText(getApplicationContext(), "Submitting Answer",Toast.LENGTH_LONG).show();

        Thread apiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // questionid + "" gives the id in the string form the API call takes.
                apiHelper.submitAnswer(val, activeQuestion.questionid + "", activeSession.sessionid);
                submitDone(val);
            }
        });
        apiThread.start();
    }

    private void submitDone(final String val){
        // Runs on the worker thread, so the toast and notification are posted back to the UI
        // thread.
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
        // Only a different id closes the screen; the same question leaves it open.
        if(activeQuestion.questionid!=newq.questionid) {
            finish();
        }
    }

    private void talkbackDialog(){
        TalkBackDialogFragment talkbackFragment = new TalkBackDialogFragment();
        talkbackFragment.setDelegate(this);
        talkbackFragment.show(getSupportFragmentManager(), "talkback");
    }

    @Override
    public void TalkBackSubmit(final String message) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // This local ClickerHelper shadows the QuestionHelper field inside the runnable.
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
                Toast toast = Toast.makeText(getBaseContext(), "Submit\n\"" + message + "\"", Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
