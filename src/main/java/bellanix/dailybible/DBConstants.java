/*
 * Holds shared constant values: a log tag, data-type labels, two numeric IDs, index-page
 * addresses, parallel lookup tables for versions and reading plans, HTML prompts for each store
 * build, short support texts and labels, and the HTML pages and template shown in web views. Every
 * member of an interface is implicitly public, static and final, so implementing classes can use
 * these names unqualified. Several arrays only make sense when read by the same index, so their
 * lengths and order must be kept in step when entries are added or removed.
 */
package bellanix.dailybible;

public interface DBConstants {

	/**
	 * As a static final boolean with a constant value, this is inlined into each class that reads
	 * it when that class is compiled, so changing it means rebuilding those classes.
	 */
	public static final boolean FOR_GOOGLE_MARKET = true;
	public static final String TAG = "DB-MA";
	public static final String HTML_DATATYPE = "html";
	public static final String JSON_DATATYPE = "json";
	public static final int DAILYBIBLE_ID = 230281204;
    public static final int DAILYBIBLE_NOTIFY_ID = 230276204;
	public static final String googleIndexPage = "https://www.scripturefeed.example/db_6_8.txt";
	public static final String amazonIndexPage = "https://www.scripturefeed.example/db_6_8a.txt";
	/**
	 * Read in parallel with bibleVersionNameMapping: position i in both arrays describes the same
	 * version. Both hold 7 entries, so an index valid in one is valid in the other; for example,
	 * index 3 pairs 9 with "kjv".
	 */
	public static final int[] versionMapping = { 31, 49, 8, 9, 50, 45, 47 };
	public static final String[] bibleVersionNameMapping = { "niv", "nas",
			"asv", "kjv", "nkjv", "rvr", "esv" };

	/**
	 * Display labels in the same order as plans below. Both arrays hold 9 entries, so index 5
	 * gives the label "Chronological" and the key "chronological".
	 */
	public static final String[] planNames = { "ESV Study Bible",
			"Every Day in the Word", "One Year Tract", "Through the Bible",
			"Book of Common Prayer", "Chronological", "Literary Study Bible",
			"Outreach", "Outreach NT" };
	/**
	 * Lower-case, hyphenated keys that match planNames by position; keep both arrays the same
	 * length.
	 */
	public static final String[] plans = { "esv-study-bible",
			"every-day-in-the-word", "one-year-tract", "through-the-bible",
			"bcp", "chronological", "lsb", "outreach", "outreach-nt" };
	
	/**
	 * Five HTML fragments, each starting with two line breaks so it can be appended after page
	 * content. The last entry is plain text with no link.
	 */
	public static final String[] gMarketSuggestions = {
		"<br><br><small><div align=\"center\"><a href=\"http://market.android.com/details?id=bellanix.dailybible\">Please rate us</a> and <a href=\"mailto:?subject=I use DailyBible to read Bible on my mobile.&body=Get Bible on your Mobile! Daily verse, reading plan, devotional podcasts, and easy search. Read or just Listen!. Free. Get it from http://j.mp/dlyBible  \">Share us.</a></div></small>",
		"<br><br><small><div align=\"center\">Do you like DailyBible?<br><a href=\"http://market.android.com/details?id=bellanix.dailybible\">Please rate us</a> and <a href=\"mailto:?subject=I use DailyBible to read Bible on my mobile.&body=Get Bible on your Mobile! Daily verse, reading plan, devotional podcasts, and easy search. Read or just Listen!. Free. Get it from http://j.mp/dlyBible  \">Share us.</a></div></small>",
		"<br><br><small><div align=\"center\"><a href=\"mailto:?subject=I use DailyBible to read Bible on my mobile.&body=Get Bible on your Mobile! Daily verse, reading plan, devotional podcasts, and easy search. Read or just Listen!. Free. Get it from http://j.mp/dlyBible  \">Spread the Bible</a></div></small>",
		"<br><br><small><div align=\"center\"><a href=\"mailto:?subject=I use DailyBible to read Bible on my mobile.&body=Get Bible on your Mobile! Daily verse, reading plan, devotional podcasts, and easy search. Read or just Listen!. Free. Get it from http://j.mp/dlyBible  \">Share the Bible</a></div></small>",
		"<br><br><small><div align=\"center\">Add DailyBible as a widget to your home</div></small>",
		};
	
	/**
	 * The same five prompts in the same order as the array above, with the other store's links, so
	 * one index picks the matching prompt in either array.
	 */
	public static final String[] amazonMarketSuggestions = {
		"<br><br><small><div align=\"center\"><a href=\"http://www.amazon.com/gp/mas/dl/android?p=bellanix.dailybible\">Please rate us</a> and <a href=\"mailto:?subject=I use DailyBible to read Bible on my mobile.&body=Get Bible on your Mobile! Daily verse, reading plan, devotional podcasts, and easy search. Read or just Listen!. Free. Get it from http://amzn.com/B004AHBBPW  \">Share us.</a></div></small>",
		"<br><br><small><div align=\"center\">Do you like DailyBible?<br><a href=\"http://amzn.com/B004AHBBPW\">Please rate us</a> and <a href=\"mailto:?subject=I use DailyBible to read Bible on my mobile.&body=Get Bible on your Mobile! Daily verse, reading plan, devotional podcasts, and easy search. Read or just Listen!. Free. Get it from http://amzn.com/B004AHBBPW  \">Share us.</a></div></small>",
		"<br><br><small><div align=\"center\"><a href=\"mailto:?subject=I use DailyBible to read Bible on my mobile.&body=Get Bible on your Mobile! Daily verse, reading plan, devotional podcasts, and easy search. Read or just Listen!. Free. Get it from http://amzn.com/B004AHBBPW  \">Spread the Bible</a></div></small>",
		"<br><br><small><div align=\"center\"><a href=\"mailto:?subject=I use DailyBible to read Bible on my mobile.&body=Get Bible on your Mobile! Daily verse, reading plan, devotional podcasts, and easy search. Read or just Listen!. Free. Get it from http://amzn.com/B004AHBBPW  \">Share the Bible</a></div></small>",
		"<br><br><small><div align=\"center\">Add DailyBible as a widget to your home</div></small>",
		};
	
	/**
	 * These embed <br>, which only breaks the line where the text is rendered as HTML.
	 */
	public static final String[] dSuggestions = {
		"Support DailyBible<br>Press Menu for Support",
		"Help us to spread Bible<br>Press Menu for Support",
		"Spread The Bible<br>Share DailyBible"
		};
	
	public static final String[] devFirstItem = {
		"Bible Store",
		"Bible Forum",
		"Discuss about Devotions",
		"Share your Prayer Requests",
		"Share your Devotions"
		};
	
	/**
	 * A complete HTML page with the same bordered body style as the other templates. It shows
	 * search hints and takes no formatting arguments.
	 */
	public static final String searchInit = "<html><head><STYLE type=\"text/css\"> body { font-family: Verdana, Helvetica, sans-serif;	padding: 10px; border-width: 10px; border-style: solid; border-color: #E7E7E7; } </STYLE></head><body><table align=\"center\"> <tr><td align=\"center\" valign=\"middle\"><font color=\"#37B70A\">Press menu for versions</font><br><h4>Search for any verse or passage</h4> eg: John 3:16<br><h4>Search any term</h4>eg: Jesus</td></tr></table></body></html>";
	/**
	 * A placeholder page in the same style that shows only a loading message.
	 */
	public static final String allInit = "<html><head><STYLE type=\"text/css\"> body { font-family: Verdana, Helvetica, sans-serif;	padding: 10px; border-width: 10px; border-style: solid; border-color: #E7E7E7; } </STYLE></head><body><table align=\"center\"> <tr><td align=\"center\" valign=\"middle\"><h4>Loading<br>Please wait...</h4></td></tr></table></body></html>";
	/**
	 * A String.format pattern: %1$s fills the title and %2$s the body, so callers pass the title
	 * first and the body second. The audio and footnote classes get hidden visibility, which hides
	 * them but, unlike display none, still reserves their space on the page.
	 */
	public static final String dailyPlanBHtmlBodyFormat = "<html>"
		    + "<head><title>%1$s</title> <style type=\"text/css\">"
		    + "        body {"
		    + "            font-family: Verdana, Helvetica, sans-serif;"
		    + "            padding: 10px;"
		    + "            border-width: 10px;"
		    + "            border-style: solid;"
		    + "            border-color: #E7E7E7;"
		    + "        }"
		    + "        .audio {"
		    + "            visibility: hidden;"
		    + "        }"
		    + "        .footnote {"
		    + "            visibility: hidden;"
		    + "        }"
		    + "        .footnotes {"
		    + "            visibility: hidden;"
		    + "        }"
		    + "    </style></head><body>%2$s</body></html>";
}
