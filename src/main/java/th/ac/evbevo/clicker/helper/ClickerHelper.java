/*
 * Client for the clicker web API: each public call builds a parameter map, posts it to the single
 * endpoint with the API name in the query string, and returns the parsed JSON reply.
 * registerDevice creates or reuses a per-activity random UUID and keeps it in deviceUUID, which
 * SessionWithCID then sends, so registration must come first on the same instance. A separate
 * method posts a sound-and-vibration notification after a submit.
 */
package th.ac.evbevo.clicker.helper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

import th.ac.evbevo.clicker.R;
import th.ac.evbevo.util.HTTPHelper;

public class ClickerHelper {
	/**
	 * Every API call goes to this one endpoint, and the API name travels in the q query parameter.
	 * The system property clicker.baseURL points it at another server.
	 */
	private String baseURL = System.getProperty("clicker.baseURL", "https://clicker.example/clicker/api/");

	/**
	 * Set only by registerDevice; it is null until then, so SessionWithCID sends a null uuid on an
	 * instance that never registered.
	 */
	private String deviceUUID;
	
	/**
	 * Appends the encoded name as q, so "activeQuestion" gives baseURL followed by
	 * "?q=activeQuestion".
	 */
	public String serviceURLWithAPIName(String apiName) {
		String url = baseURL + "?q=" + urlEncode(apiName);
		return url;
	}
	
	public String urlEncode(String value) {
		// If encoding fails the value is returned unencoded; UTF-8 is always supported by the
		// platform, so the catch does not run in practice.
		try {
			value = URLEncoder.encode(value,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}
	@SuppressWarnings("deprecation")
	public boolean registerDevice(Activity activity) {
		boolean registered = false;
		String sUUID = getUUIDString(activity);
		deviceUUID = sUUID;
		String model = android.os.Build.MODEL;
		// The product name and OS release joined by a single space.
		String system = android.os.Build.PRODUCT + " " + android.os.Build.VERSION.RELEASE;
		// Stays empty if the package lookup fails, so registration still goes ahead without an app
		// version.
		String version="";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("uuid", sUUID);
		parms.put("model", model);
		parms.put("system", system);
		parms.put("appversion", version);
		HTTPHelper helper = new HTTPHelper();
		String serviceURL = serviceURLWithAPIName("registerDevice");
		String res = helper.POST(serviceURL, parms);
		// Any non-null reply counts as success; its content is only logged, not checked.
		if(res!=null) {
			Log.i(getClass().getSimpleName(), res);
			registered = true;
		}
		return registered;
		
	}
	private String getUUIDString(Activity activity) {
		// getPreferences is scoped to this activity, so calling with a different activity would
		// create and keep a separate UUID.
		SharedPreferences preference = activity.getPreferences(Context.MODE_PRIVATE);
		String sUUID = preference.getString("UUID", "");
	    if (sUUID == "") {
	    	sUUID = UUID.randomUUID().toString();
	      	SharedPreferences.Editor edit = preference.edit();
	      	edit.putString("UUID", sUUID);
	      	// commit writes synchronously, so the UUID is saved before registerDevice sends it.
	      	edit.commit();
	    }
		return sUUID;
	}
	
	/**
	 * Joins the class session named by cid for this device, using the deviceUUID that
	 * registerDevice set.
	 */
	public JSONObject SessionWithCID(String cid,String username,String realname) {
		HTTPHelper helper = new HTTPHelper();
		String serviceURL = serviceURLWithAPIName("sessionWithCID");
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("cid", cid);
		parms.put("uuid", deviceUUID);
		parms.put("username", username);
		parms.put("realname", realname);
		
		JSONObject obj = helper.POSTJson(serviceURL, parms);
		return obj;
	}

	/**
	 * sessionid may be empty; QuestionHelper passes the real session id only on a bookmarked
	 * session's first poll.
	 */
	public JSONObject activeQuestion(String courseid,String sessionid) {
		HTTPHelper helper = new HTTPHelper();
		String serviceURL = serviceURLWithAPIName("activeQuestion");
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("courseid", courseid);
		parms.put("sessionid", sessionid);
		parms.put("client", "android");
		
		JSONObject obj = helper.POSTJson(serviceURL, parms);
		return obj;
	}
	
	public JSONObject getAnswerFromQuestion(String questionid,String studentid,String sessionid) {
		HTTPHelper helper = new HTTPHelper();
		String serviceURL = serviceURLWithAPIName("getAnswerFromQuestion");
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("questionid", questionid);
		parms.put("studentid", studentid);
		parms.put("sessionid", sessionid);
		
		JSONObject obj = helper.POSTJson(serviceURL, parms);
		return obj;
	}
	
	public JSONObject submitAnswer(String answerText,String questionid,String sessionid) {
		HTTPHelper helper = new HTTPHelper();
		String serviceURL = serviceURLWithAPIName("submitAnswer");
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("questionid", questionid);
		parms.put("sessionid", sessionid);
		parms.put("answer", answerText);
		
		JSONObject obj = helper.POSTJson(serviceURL, parms);
		return obj;
	}
	public void notifyAfterSubmitComplete(Context context) {
	    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    // No title or text is set; the pattern waits 1 s, then vibrates twice for 1 s with 1 s
	    // gaps.
	    Notification myNotification = new NotificationCompat.Builder(context)
	            .setSmallIcon(R.drawable.ic_launcher)
	            .setSound(soundUri)
	            .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000})
	            .build();
	    // The fixed id 0 means each call replaces the previous notification rather than adding
	    // another.
	    mNotificationManager.notify(0 /* ID of notification */, myNotification);
	}

	public void submitTalkBack(String talkbackText, String sessionid) {
		HTTPHelper helper = new HTTPHelper();
		String serviceURL = serviceURLWithAPIName("talkBack");
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("sessionid", sessionid);
		parms.put("posttext", talkbackText);

		// The reply is discarded, so the caller cannot tell whether the post succeeded.
		helper.POSTJson(serviceURL, parms);
		
	}
	
}
