/*
 * Polls the server for a session's active question every 10 seconds on a java.util.Timer thread
 * and reports changes to an OnQuestionChange handler. questionTimerStart runs loadQuestion at once
 * and then repeatedly, and questionTimerStop cancels it. activeQuestion holds the last reported
 * question, and loadQuestion compares each poll against it.
 */
package th.ac.evbevo.clicker.helper;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class QuestionHelper implements Serializable{
	private static final long serialVersionUID = 1L;

	Timer questionTimer = null;
	private OnQuestionChange handler;
	private Question activeQuestion = new Question();
	private Session activeSession;
	
	public QuestionHelper(OnQuestionChange handler,Session session) {
		activeQuestion.questionid = 0;
		this.handler = handler;
		this.activeSession = session;
	}
	
	public void setOnQuestionChange(OnQuestionChange handler) {
		this.handler = handler;
	}
	
	public void questionTimerStart() {
		// Cancels any running timer first, so a second start does not leave two pollers.
		questionTimerStop();
		questionTimer = new Timer();
		TimerTask myTask = new TimerTask() {
			@Override
		    public void run() {
		        loadQuestion();
		    }
		};
		questionTimer.schedule(myTask, 0, 10*1000);
	}
	public void questionTimerStop() {
		if (questionTimer != null) {
			questionTimer.cancel();
			questionTimer.purge();
		}
	}

	private void loadQuestion() {
		if (activeSession != null) {
			String bookmarkSession="";
			// The session id goes out on one poll only; clearing the flag makes later polls send
			// an empty sessionid.
			if (activeSession.isBookmark) {
				bookmarkSession = activeSession.sessionid;
				activeSession.isBookmark = false;
			}
			ClickerHelper helper = new ClickerHelper();
			JSONObject obj = helper.activeQuestion(activeSession.courseid,bookmarkSession);
			Question question = new Question();
			JSONObject content = obj == null ? null : obj.optJSONObject("content");
			if (content != null) {
				question.questionid = content.optInt("questionid",0);
				question.question = content.optString("question","");
				question.qtype = content.optInt("qtype",0);
				question.choice = content.optString("choice","");
			}
			// Fires on a new question id, or on every poll while qtype is 255 even if the id is
			// unchanged. A null response, or one without content, leaves id 0, which also counts
			// as a change.
			if((activeQuestion.questionid != question.questionid)||(question.qtype==255)) {
					activeQuestion = question;
					// Runs on the timer thread, not the UI thread, so the handler must hand any UI
					// work to the main thread itself.
					handler.onQuestionChange(activeQuestion);
			}
		}
	}

}
