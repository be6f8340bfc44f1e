/*
 * Shows a multiple-choice question as one checkbox per choice and sends each check or uncheck to
 * the server as it happens. On each resume it resets the header, clears the saved answers and
 * starts a getAnswerAndQuestion task that fetches the student's earlier answers in the background.
 * When the task ends, processFinish builds the checkboxes, ticks those whose first letter is among
 * the saved answers, and only then starts the question timer. onPause cancels that task and stops
 * the timer. Answer and talkback calls run on their own threads and report back through toasts on
 * the UI thread, and a reported question with another id finishes the activity.
 */
package th.ac.evbevo.clicker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ac.evbevo.clicker.helper.AsyncResponse;
import th.ac.evbevo.clicker.helper.ClickerHelper;
import th.ac.evbevo.clicker.helper.OnQuestionChange;
import th.ac.evbevo.clicker.helper.Question;
import th.ac.evbevo.clicker.helper.QuestionHelper;
import th.ac.evbevo.clicker.helper.Session;

public class QuestionT3 extends ActionBarActivity implements AsyncResponse, OnQuestionChange, TalkBackDialogInterface {

    private TextView courseTitle, studentInfo;
    private TextView question;
    private LinearLayout checkboxesLayout;
    private Session activeSession;
    private Question activeQuestion;
    private QuestionHelper helper;
    /**
     * Answer keys the server has stored for this student; the background task fills the list and
     * processFinish reads it. onResume clears it, so repeated resumes do not stack earlier
     * fetches.
     */
    private final ArrayList<String> ans = new ArrayList<>();
    /**
     * Kept so onPause can cancel the fetch started by the latest onResume.
     */
    private getAnswerAndQuestion task;

    final ClickerHelper apiHelper = new ClickerHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questiont3_activity);

        courseTitle = (TextView) findViewById(R.id.qT3CourseTitle);
        studentInfo = (TextView) findViewById(R.id.qT3StudentInfo);
        question = (TextView) findViewById(R.id.qT3Question);
        checkboxesLayout = (LinearLayout) findViewById(R.id.qT3CheckboxesLayout);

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

        // Must run before the new task starts, since doInBackground appends to this same list.
        ans.clear();
        task = new getAnswerAndQuestion();
        // The task's onPostExecute calls processFinish on this activity.
        task.delegate = this;
        task.execute();
    }

    @Override
    public void processFinish() {
        // The choices come from the question itself; only the checked state comes from the server.
        ArrayList<String> choiceList = activeQuestion.choiceList();
        Log.i("getChoiceList", "Choice List: " + activeQuestion.choiceList().toString());
        Log.i("getAnswerFromQuestion", "Answer Array: " + ans.toString());

        // Rebuild the checkboxes so a resumed activity does not show them twice
        checkboxesLayout.removeAllViews();
        for (int i=0; i<choiceList.size(); i++) {
            final CheckBox cb = new CheckBox(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final String val = choiceList.get(i);
            cb.setText(val);
            cb.setLayoutParams(params);
            // Choices are matched by their first character, so a choice "B) Osmosis" starts
            // checked when ans holds "B".
            if (ans.contains(val.substring(0, 1))) {
                // The box is checked before its listener is attached, so restoring an earlier
                // answer does not send it again.
                cb.setChecked(true);
            }
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Uses the same first-character key as the matching above, so checking "C)
                    // Diffusion" sends "C".
                    String strAns = val.substring(0, 1);
                    submitAnswer(strAns, isChecked);
                    Log.i("qT3", "Answer: " + val);
                }
            });
            checkboxesLayout.addView(cb);
        }
        // The timer starts only once the choices exist; if onPause cancels the task first, this
        // method never runs for that resume.
        helper.questionTimerStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A cancelled AsyncTask delivers onCancelled instead of onPostExecute, so processFinish
        // does not rebuild views after the pause.
        task.cancel(true);
        helper.questionTimerStop();
    }

    private void submitAnswer(final String val, boolean isChecked){
        final String title;
        // isChecked picks only the toast wording; the request below sends val the same way in both
        // cases.
        if (isChecked){
            title = "Submit Answer";
        } else  {
            title = "Remove Answer";
        }
        Toast.makeText(getApplicationContext(), title+" "+val,Toast.LENGTH_LONG).show();

        Thread apiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                apiHelper.submitAnswer(val, activeQuestion.questionid+"", activeSession.sessionid);
                // title is carried through so the completion toast matches the start, e.g. "Remove
                // Answer B Complete".
                submitDone(val,title);
            }
        });
        apiThread.start();
    }

    private void submitDone(final String val, final String title){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), title+" "+val+" Complete",Toast.LENGTH_LONG).show();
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

    /**
     * Runs the answer fetch on a background thread and then calls the delegate on the UI thread.
     */
    private class getAnswerAndQuestion extends AsyncTask<String, Void, Void> {

        /**
         * Must be set before execute, because onPostExecute calls it without a null check.
         */
        public AsyncResponse delegate = null;

        @Override
        protected Void doInBackground(String... params) {

            ClickerHelper apiHelper = new ClickerHelper();
            JSONObject answerFromQuestion = apiHelper.getAnswerFromQuestion(activeQuestion.questionid + "", activeSession.studentid, activeSession.sessionid);

            try {
                // Expects the response to hold a content object that carries the answer field.
                JSONObject content = answerFromQuestion.getJSONObject("content");

                // A missing or null answer leaves ans empty, so no box starts checked.
                if (!content.isNull("answer")) {
                    // The answer field is itself a JSON-encoded string; for example
                    // "[\"A\",\"C\"]" yields ans = [A, C].
                    JSONArray realAnswer = new JSONArray(content.getString("answer"));

                    for (int i = 0; i < realAnswer.length(); i++) {
                        ans.add(realAnswer.getString(i));
                    }
                }

            } catch (JSONException e) {
                // Parse and other failures are only logged, so processFinish still runs with
                // whatever entries were added before the failure.
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so processFinish may create and add views.
            delegate.processFinish();
        }
    }
}
