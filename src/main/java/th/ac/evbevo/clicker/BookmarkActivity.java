/*
 * Lists the courses saved in the local database and either reopens or deletes one when a row is
 * tapped, depending on a mode flag toggled from the action bar. Each onResume reloads the list
 * from DBHelper and installs a new SessionAdapter, and a delete reloads the same way so the row
 * disappears at once. In mode 0 the tapped Session goes to QuesitonIdle marked as a bookmark; in
 * any other mode it is removed by its session id.
 */
package th.ac.evbevo.clicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import th.ac.evbevo.clicker.helper.DBHelper;
import th.ac.evbevo.clicker.helper.Session;

public class BookmarkActivity extends ActionBarActivity {
	private Session				activeSession;

	private SessionAdapter		adapter;

	private ListView			bookmarkList;

	/**
	 * 0 means tapping a row opens the course; 1, set by the edit action, means tapping deletes it.
	 */
	private int					mode	= 0;

	private ArrayList<Session>	sessionList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_activity);

		bookmarkList = (ListView) findViewById(R.id.bookmarkList);
		final Activity activity = this;

		bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				activeSession = (Session) parent.getItemAtPosition(position);

				if (getMode() == 0) {
					// Set on the tapped object before it is serialized into the intent, so the
					// question screen receives it flagged as a bookmark.
					activeSession.isBookmark = true;

					// wired intent for QuesitionIdle
					Intent intent = new Intent(activity, QuesitonIdle.class);
					intent.putExtra("session", activeSession);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					DBHelper helper = new DBHelper(activity);
					// The list is rebuilt from the database afterwards rather than the row being
					// removed from the adapter; if that was the last course, the empty-list dialog
					// appears.
					helper.delSession(activeSession.sessionid);
					loadSession();

				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bookmark, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_edit) {
			if (getMode() == 0) {
				setMode(1);

			} else {
				setMode(0);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		loadSession();
	}

	private void loadSession() {
		DBHelper helper = new DBHelper(this);
		sessionList = helper.loadSession();

		// An empty result still gets an adapter below, so the list is cleared; the dialog's only
		// button finishes the activity.
		if (sessionList.size() == 0) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle("No course");
			alertBuilder.setMessage("Please add course using the course identification number.");
			alertBuilder.setIcon(R.drawable.ic_launcher);
			final Activity activity = this;
			alertBuilder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			AlertDialog alert = alertBuilder.create();
			alert.show();
		}

		adapter = new SessionAdapter(this, R.layout.bookmark_row, sessionList);
		bookmarkList.setAdapter(adapter);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Redraws the existing rows after the mode flips; the data itself is not reloaded.
		adapter.notifyDataSetChanged();
	}

}
