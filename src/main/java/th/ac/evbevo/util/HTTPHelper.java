package th.ac.evbevo.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPHelper {
	/**
	 * Sends the parameters form-encoded in a POST. Returns the reply body, or null when the call
	 * fails or the server answers with an error status.
	 */
	public String POST(String url, HashMap<String, String> parms) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> parm : parms.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(parm.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(parm.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The reply of POST parsed as JSON, or null when the call fails or the reply is not a JSON
	 * object.
	 */
	public JSONObject POSTJson(String url, HashMap<String, String> parms) {
		String res = POST(url, parms);
		if (res == null) {
			return null;
		}
		try {
			return new JSONObject(res);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
