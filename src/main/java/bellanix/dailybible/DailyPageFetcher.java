/*
 * Fetches a page over HTTP(S) with a plain GET and returns its body as text, or null when the
 * request fails or the server answers with an error status.
 */
package bellanix.dailybible;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DailyPageFetcher {

	public String fetchPage(String url) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			StringBuilder body = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				body.append(line).append('\n');
			}
			in.close();
			return body.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) c.disconnect();
		}
	}

	public static String getSermonPage(String url) {
		return new DailyPageFetcher().fetchPage(url);
	}
}
