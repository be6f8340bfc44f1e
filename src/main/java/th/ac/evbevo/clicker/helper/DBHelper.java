/*
 * Local SQLite store of joined sessions. onCreate builds a one-row parm table and the session
 * table, and any version change drops both and rebuilds them, losing saved sessions. loadSession,
 * addSession and delSession read and write session rows keyed by sessionid.
 */
package th.ac.evbevo.clicker.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "EvbevoClicker.sqlite";
	public static final int DB_VER = 1;
	
	public DBHelper(Context context) {
		
			super(context, DB_NAME, null, DB_VER);
				
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		sql = "CREATE TABLE parm (id INTEGER PRIMARY KEY, ver TEXT);";
		db.execSQL(sql);
		sql = "INSERT INTO `parm` VALUES(1,'20140701');";
		db.execSQL(sql);
		
		// sessionid is an INTEGER PRIMARY KEY, so SQLite accepts only integer values there and the
		// Session's string id must hold digits.
		sql = "CREATE TABLE session(sessionid INTEGER PRIMARY KEY,title text, description text,courseid text,studentid text,studentname text);";
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		db.execSQL("DROP TABLE IF EXISTS parm");
		db.execSQL("DROP TABLE IF EXISTS session");
		this.onCreate(db);
	}
	
	public ArrayList<Session> loadSession() {
		ArrayList<Session> list = new ArrayList<Session>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Highest id first; an empty table gives an empty list.
		String sql = "SELECT sessionid,courseid,studentid,studentname,title,description FROM session ORDER BY sessionid DESC";
		Cursor sqlList = db.rawQuery(sql, null);
		if(sqlList.moveToFirst()) {
			do {
				Session session = new Session();
				// Column indexes follow the SELECT order above, not the table's column order.
				session.sessionid = sqlList.getString(0);
				session.courseid = sqlList.getString(1);
				session.studentid = sqlList.getString(2);
				session.studentname = sqlList.getString(3);
				session.title = sqlList.getString(4);
				session.description = sqlList.getString(5);
				list.add(session);
			} while (sqlList.moveToNext());
		}
		sqlList.close();
		db.close();
		return list;
	}

	public void addSession(Session session) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deleting first makes this an upsert: a repeated sessionid replaces the stored row
		// instead of breaking the primary key.
		String sql = "DELETE FROM session WHERE sessionid=?";
		db.execSQL(sql,new String[]{session.sessionid});
		sql = "INSERT INTO session (sessionid,courseid,studentid,studentname,title,description) VALUES(?,?,?,?,?,?)";
		db.execSQL(sql,new String[]{session.sessionid,session.courseid,session.studentid,session.studentname,session.title,session.description});
	}
	
	public void delSession(String sessionid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM session WHERE sessionid=?";
		db.execSQL(sql,new String[]{sessionid});
	}
}
