/*
 * Builds reading pages by fetching a remote service through DailyPageFetcher and, for the plain
 * query paths, wrapping the returned fragment in a fixed HTML head and footer; it also scans a
 * fetched page for link targets. getTodaysPlan and the getChapter call without an encoding both
 * join head1, head2, the fragment and footer in that order, because the style block opened in
 * head1 is closed only by head2. Every fetch returns null when the page comes back null or empty,
 * so callers must check for null.
 */
package bellanix.dailybible;

import java.util.Vector;

public class DailyBibleFetcher {
	/**
	 * Opening of the page template; it leaves the style element open so head2 can add its rule and
	 * close the head.
	 */
	static String head1 = "<!DOCTYPE html><html><head><meta charset='utf-8'/>" +
			"<title>Bible Index</title>" +
			"<STYLE type=\"text/css\"> " +
			"body { font-family: Verdana, Helvetica, sans-serif;\tpadding: 10px; border-width: 10px; border-style: solid; border-color: #E7E7E7; }";
	
	static String head2 = " .audio{visibility:hidden;} </STYLE></head>" +
			"<body>";
	
	
	static String footer = "</body></html>";
	
	static String getTodaysPlan(String planName, String dateStr) {
		// The plan name and date are appended without encoding, so they must already be safe
		// inside a URL.
		String planUrl = "http://www.esvapi.org/v2/rest/readingPlanQuery?key=IP&" +
				"include-footnotes=false&include-short-copyright=false&" +
				"include-audio-link=true&audio-format=mp3&audio-version=hw&" +
				"reading-plan=" +
				planName + "&date=" + dateStr;
		
		DailyPageFetcher fetcher = new DailyPageFetcher();
		String html = fetcher.fetchPage(planUrl);
		String output = null;
		if(html != null && !html.equals(""))
			output = head1 + head2 + html + footer;
		return output;
	}
	
	// Today's verse page of a version (the page the share link names), kept in the verse table.
	static String getNewTodaysVerse(String date, int version, DBAdapter db) {
		String html = new DailyPageFetcher().fetchPage(Util.SHARE_LINK_BASE + Util.versionsBases[version] + date + ".htm");
		if (html == null || html.equals(""))
			return null;
		try {
			db.putVerse(date, Util.versionsLabels[version], html);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return html;
	}

	// A past day's verse: the stored page if there is one, else fetched.
	static String getTodaysVerse(int year, int month, int day, int version, DBAdapter db) {
		String date = year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
		String html = db.getVerse(Util.versionsLabels[version], date);
		return html != null ? html : getNewTodaysVerse(date, version, db);
	}

	static String getChapter(String book, int chapter, String encoding) {
		// Joins book and number with no separator, e.g. "John" and 3 become "John3".
		return getChapter(book + chapter, encoding);
	}
	
	static String getChapter(String chapter, String encoding) {
		
		String versionUrl = "http://www.biblestudytools.com/search/?s=bibles&c=all&t=" + encoding + "&q=";
		
		// without a version the ESV service is queried and its result is wrapped in the page template
		String baseUrl = encoding == null ?
				"http://www.esvapi.org/v2/rest/query?key=IP&include-footnotes=false" +
				"&include-short-copyright=false&include-audio-link=true" +
				"&audio-format=mp3&audio-version=hw&q=" : versionUrl;
		
		// Only spaces are escaped, e.g. "John 3" becomes "John%203".
		String url = baseUrl + chapter.replaceAll(" ", "%20");
		
		DailyPageFetcher fetcher = new DailyPageFetcher();
		String html = fetcher.fetchPage(url);
		String output = null;
		if(html != null && !html.equals("")) {
			if(encoding == null)
				output = head1 + head2 + html + footer;
			else {
			
				// With an encoding the page is returned without the template, with only one fixed
				// logo image tag removed.
				output = html.replaceAll("<img src=\"http://static.bgcdn.com/languages/en/images/logo_whitebg.png\" alt=\"BibleGateway.com\" border=\"0\" />", "");
			}
				 
		}
		return output;
	}
	
	
	// Collects the quoted http links of the page, leaving out social, site and image links.
	static String[] getAudioUrl(String response) {
		Vector<String> audio = new Vector<String>();
		if(response != null) {
			int cur = response.indexOf("http://");
			String link;
			int linkEnd;
			try {
				while(cur != -1) {
					linkEnd  = response.indexOf("\"", cur + 1);
					if(linkEnd != -1){
						link = response.substring(cur, linkEnd);
						
						if(link.indexOf("google.com") == -1 && link.indexOf("twitter.com") == -1 && link.indexOf("mydailybible.org") == -1)
								if(link.indexOf("facebook.com") == -1 && !link.endsWith(".png"))
									audio.add(link);
					}
					
					// The search resumes just past the current prefix, not past linkEnd, so a URL
					// nested inside another link is visited as well.
					cur = response.indexOf("http://", cur + "http://".length());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// Returns an empty array, never null, when the response is null or has no matching links.
		return audio.toArray(new String[0]);
	}
}
