/*
 * Lets a student join a course by course id, optionally with a username and real name, then hands
 * the resulting Session to the question screen. Network calls through ClickerHelper run on plain
 * threads: device registration on every onResume, and the session lookup after login. Each worker
 * reports back by sending the handler a Message whose Bundle holds an "action" string. The
 * handler, created in onCreate on the main thread, hides the progress bar and shows the matching
 * dialog or starts the session. The Session built on the worker is stored in activeSession before
 * the "startSession" message is sent, so the UI side reads it afterwards.
 */
package th.ac.evbevo.clicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import th.ac.evbevo.clicker.helper.ClickerHelper;
import th.ac.evbevo.clicker.helper.DBHelper;
import th.ac.evbevo.clicker.helper.Session;

@SuppressLint("HandlerLeak")
public class MainActivity extends ActionBarActivity {
	private Session				activeSession;
	private ClickerHelper		apiHelper;
	private EditText			cid;
	/**
	 * Created in onCreate, so its messages are handled on the main thread, where dialogs and views
	 * may be touched.
	 */
	private Handler				handler;
	/**
	 * Holds whichever worker was started last; registration and login both overwrite it.
	 */
	private Thread				helperThread;
	private ProgressBar			progressbar;
	private EditText			realname;
	private EditText			username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// wired handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The progress bar is reset for every message, including a successful
				// registration, before the action is read.
				progressbar.setIndeterminate(false);
				progressbar.setProgress(0);
				progressbar.setVisibility(View.INVISIBLE);
				super.handleMessage(msg);
				// process incoming messages here
				String action = msg.getData().getString("action");
				// unknown responses carry no action
				if (action == null) {
					return;
				}
				// A successful registration needs no UI beyond hiding the progress bar above.
				if (action.equals("registerComplete")) {
					// nothing
				}
				if (action.equals("registerFail")) {
					noNetworkAccess();
				}

				if (action.equals("invalidCourseId")) {
					invalidCourseId();
				}

				if (action.equals("inputCredential")) {
					inputCredential();
				}

				if (action.equals("startSession")) {
					startSession();
				}
			}
		};

		apiHelper = new ClickerHelper();

		cid = (EditText) findViewById(R.id.main_CID);

		username = (EditText) findViewById(R.id.main_username);

		realname = (EditText) findViewById(R.id.main_realname);
		// Pressing Done on the keyboard in the last field starts the same login path as the
		// button; returning false lets the default editor handling continue.
		realname.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					startLogin();
				}
				return false;
			}
		});

		progressbar = (ProgressBar) findViewById(R.id.main_progressbar);
		progressbar.setIndeterminate(false);
		progressbar.setProgress(0);
		progressbar.setVisibility(View.INVISIBLE);

		TextView release = (TextView) findViewById(R.id.main_release);
		String versionName;
		try {
			versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// The version name is appended to the label's layout text; if the package lookup
			// fails, the exception is ignored and the label is left as it is.
			release.append(versionName);
		} catch (PackageManager.NameNotFoundException e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registration is retried on every return to this screen, and a failure shows the
		// no-network dialog.
		registerDevice();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_reset) {
			// Only clears the three inputs and consumes the item; no stored state is touched.
			this.cid.setText("");
			this.username.setText("");
			this.realname.setText("");
			return true;
		}

		if (id == R.id.action_bookmark) {
			Intent intent = new Intent(this, BookmarkActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Tapping outside the inputs hides the soft keyboard; returning true consumes every touch
		// that reaches the activity.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focus = this.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}

		return true;
	}

	private void processSession() {
		this.progressbar.setIndeterminate(true);
		this.progressbar.setProgress(0);
		this.progressbar.setVisibility(View.VISIBLE);

		// Text is read here on the UI thread and captured as finals, so the worker never reads the
		// EditTexts itself.
		final String cid = this.cid.getText().toString();
		final String username = this.username.getText().toString();
		final String realname = this.realname.getText().toString();

		final ClickerHelper helper = this.apiHelper;

		MainActivity.this.helperThread = new Thread() {
			@Override
			public void run() {
				JSONObject obj = helper.SessionWithCID(cid, username, realname);

				// optString gives "" for a missing key, and a failed call gives "" too. An unexpected
				// reply then matches no branch and sends a message with no action.
				String type = obj == null ? "" : obj.optString("type");

				Message msg = new Message();
				Bundle data = new Bundle();

				// Two error codes are mapped: "001" to the invalid course id dialog and "002" to
				// the credential prompt; any other code leaves the Bundle without an action.
				if (type.equalsIgnoreCase("error")) {
					String errcode = obj.optString("content");
					if (errcode.equalsIgnoreCase("001")) { // invalid cid
						data.putString("action", "invalidCourseId");
					}

					if (errcode.equalsIgnoreCase("002")) {// no username &
															// realname
						data.putString("action", "inputCredential");
					}
				}

				// Example: a reply of type "beanSession" whose content has an empty studentname
				// and studentid "5401" yields a Session that shows "5401" as the name.
				if (type.equalsIgnoreCase("beanSession")) { // correct
					Session session = new Session();
					JSONObject content = obj.optJSONObject("content");

					session.sessionid = content.optString("sessionid");
					session.courseid = content.optString("courseid");
					session.studentid = content.optString("studentid");
					session.studentname = content.optString("studentname");
					session.title = content.optString("title");
					session.description = content.optString("description");

					if (session.studentname.isEmpty()) {
						session.studentname = session.studentid;
					}

					session.isBookmark = false;
					// Written from the worker before the message is sent; startSession and
					// startQuestion read it later on the main thread.
					activeSession = session;
					data.putString("action", "startSession");
				}

				msg.setData(data);
				MainActivity.this.handler.sendMessage(msg);
			}
		};

		MainActivity.this.helperThread.start();
	}

	protected void inputCredential() {
		// Re-enables the name fields, since the server asked for them with error "002".
		this.username.setEnabled(true);
		this.realname.setEnabled(true);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("Please provide your credential");
		alertBuilder.setMessage("This class requires that you provide a valid credential.");
		alertBuilder.setIcon(R.drawable.ic_launcher);
		alertBuilder.setNegativeButton("Okay", null);
		AlertDialog alert = alertBuilder.create();
		alert.show();

	}

	protected void invalidCourseId() {

		final EditText courseid = this.cid;
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("Invalid courseid");
		alertBuilder.setMessage("Please verify the number.");
		alertBuilder.setIcon(R.drawable.ic_launcher);
		alertBuilder.setNegativeButton("Okay", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// Returns focus to the course id field when the dialog is dismissed, so the number
				// can be corrected.
				courseid.requestFocus();
			}
		});
		AlertDialog alert = alertBuilder.create();
		alert.show();

	}

	protected void noNetworkAccess() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("No Network InterConnection");
		alertBuilder.setMessage("We are unable to communicate with our server.\n" + "Service may not be available.");
		alertBuilder.setIcon(R.drawable.ic_launcher);
		alertBuilder.setNegativeButton("Okay", null);
		AlertDialog alert = alertBuilder.create();
		alert.show();
	}

	private void registerDevice() {
		final ClickerHelper helper = this.apiHelper;
		final Activity activity = this;
		MainActivity.this.helperThread = new Thread() {
			@Override
			public void run() {
				// The activity is passed so the helper has a Context; the boolean result picks
				// "registerComplete" or "registerFail".
				boolean valid = helper.registerDevice(activity);
				Message msg = new Message();
				Bundle data = new Bundle();
				if (valid) {
					data.putString("action", "registerComplete");
				} else {
					data.putString("action", "registerFail");
				}
				msg.setData(data);
				MainActivity.this.handler.sendMessage(msg);
			}
		};

		MainActivity.this.helperThread.start();
	}

	private void startSession() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("Welcome to Evbevo Clicker");
		alertBuilder.setMessage("Do you want to bookmark this course for further refrences?");
		alertBuilder.setIcon(R.drawable.ic_launcher);

		// TODO: check if class order (btn -1 : +1) need to fix

		alertBuilder.setPositiveButton("Skip Bookmark", new DialogInterface.OnClickListener() {
			// The positive button skips the bookmark and the negative one stores it; both continue
			// to the question screen.
			public void onClick(DialogInterface dialog, int which) {
				startQuestion(false);
			}
		});

		alertBuilder.setNegativeButton("Bookmark", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startQuestion(true);
			}
		});

		AlertDialog alert = alertBuilder.create();

		alert.show();

	}

	/**
	 * With addBookmark, the session is stored locally before the question screen opens. Either way
	 * it goes along as a serialized extra.
	 */
	private void startQuestion(boolean addBookmark) {
		if (addBookmark) {
			DBHelper db = new DBHelper(this);
			db.addSession(this.activeSession);
		}

		Intent intent = new Intent(this, QuesitonIdle.class);
		intent.putExtra("session", this.activeSession);
		// With FLAG_ACTIVITY_CLEAR_TOP, an instance of QuesitonIdle already in the task is brought
		// forward and the activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	private void startLogin() {
		String cidString = cid.getText().toString();

		// TODO Check actual CID length
		// if textview not empty
		if (!cidString.isEmpty()) {
			// Empty input does nothing; fewer than eight characters shows the invalid course id
			// dialog with no network call. Example: "1234567" has 7 characters and is rejected,
			// while "12345678" goes on to processSession.
			if (cidString.length() < 8) {
				invalidCourseId();
			} else {
				processSession();
			}
		}
	}

	public void login(View view) {
		// Takes a View so it can serve as a click handler; it runs the same checks as the keyboard
		// Done action.
		startLogin();
	}
}
