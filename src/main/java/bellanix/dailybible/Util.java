/*
 * Static helpers for a daily Bible reader: they pull a remote settings file into preferences and
 * metadata, reload cached daily verses, build share messages and share dialogs, show support and
 * purchase dialogs, and save notes. refresh reads the file line by line and dispatches on each
 * line's leading key; a matching DV line calls updateLocalVerse to reload a window of verses into
 * the database. Sharing runs through the static linkText: sendEmail and shortenAndShare set it,
 * getEmailText clears it, and doShare's click handler reads it when the user picks a target. The
 * rest are text, date, version and book lookup utilities.
 */
package bellanix.dailybible;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dorrerex.analytics.FirebaseSalemAnalytics;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;

import bellanix.dailybible.backup.Backup;
import bellanix.dailybible.handler.DailyVerseHandler;
import bellanix.dailybible.model.JsMet;
import bellanix.dailybible.model.JsdVerse;
import bellanix.dailybible.room.AppDatabase;
import bellanix.dailybible.util.MetadataManager;
import bellanix.dailybible.util.Preferences;

/**
 * Holds only static members; its mutable static fields (the share links, linkText, alertDialog and
 * the shortener cache) are shared by every caller in the process.
 */
public class Util {

	static final String STORE_URL = "https://www.scripture-app.example/biblestore/index.htm";

	//update preferences
	public static final int UPDATE_HOUR = 6;
	public static final int UPDATE_MIN = 30;

	/**
	 * Fallback reading page in the same h2 heading and esv-text markup that getTitle and
	 * getEmailText parse.
	 */
	static final String DEFAULT_INDEX = "<!DOCTYPE html><html><head><meta charset='utf-8'/><title>Daily Plan</title><STYLE type=\"text/css\"> body { font-family: Verdana, Helvetica, sans-serif;\tpadding: 10px; border-width: 10px; border-style: solid; border-color: #E7E7E7; }  .audio{visibility:hidden;} </STYLE></head><body> <div class=\"esv\"><h2>Genesis 1 <small class=\"audio\">(<a href=\"http://stream.esvmedia.org/mp3-play/hw/01001001-01001031\">Listen</a>)</small></h2> <div class=\"esv-text\"><h3 id=\"p01001001.01-1\">The Creation of the World</h3> <p class=\"chapter-first\" id=\"p01001001.06-1\"><span class=\"chapter-num\" id=\"v01001001-1\">1:1&nbsp;</span>In the beginning, God created the heavens and the earth. <span class=\"verse-num\" id=\"v01001002-1\">2&nbsp;</span>The earth was without form and void, and darkness was over the face of the deep. And the Spirit of God was hovering over the face of the waters.</p>  <p id=\"p01001003.01-1\"><span class=\"verse-num\" id=\"v01001003-1\">3&nbsp;</span>And God said, &#8220;Let there be light,&#8221; and there was light. <span class=\"verse-num\" id=\"v01001004-1\">4&nbsp;</span>And God saw that the light was good. And God separated the light from the darkness. <span class=\"verse-num\" id=\"v01001005-1\">5&nbsp;</span>God called the light Day, and the darkness he called Night. And there was evening and there was morning, the first day.</p>  <p id=\"p01001006.01-1\"><span class=\"verse-num\" id=\"v01001006-1\">6&nbsp;</span>And God said, &#8220;Let there be an expanse in the midst of the waters, and let it separate the waters from the waters.&#8221; <span class=\"verse-num\" id=\"v01001007-1\">7&nbsp;</span>And God made the expanse and separated the waters that were under the expanse from the waters that were above the expanse. And it was so. <span class=\"verse-num\" id=\"v01001008-1\">8&nbsp;</span>And God called the expanse Heaven. And there was evening and there was morning, the second day.</p>  <p id=\"p01001009.01-1\"><span class=\"verse-num\" id=\"v01001009-1\">9&nbsp;</span>And God said, &#8220;Let the waters under the heavens be gathered together into one place, and let the dry land appear.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001010-1\">10&nbsp;</span>God called the dry land Earth, and the waters that were gathered together he called Seas. And God saw that it was good.</p>  <p id=\"p01001011.01-1\"><span class=\"verse-num\" id=\"v01001011-1\">11&nbsp;</span>And God said, &#8220;Let the earth sprout vegetation, plants yielding seed, and fruit trees bearing fruit in which is their seed, each according to its kind, on the earth.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001012-1\">12&nbsp;</span>The earth brought forth vegetation, plants yielding seed according to their own kinds, and trees bearing fruit in which is their seed, each according to its kind. And God saw that it was good. <span class=\"verse-num\" id=\"v01001013-1\">13&nbsp;</span>And there was evening and there was morning, the third day.</p>  <p id=\"p01001014.01-1\"><span class=\"verse-num\" id=\"v01001014-1\">14&nbsp;</span>And God said, &#8220;Let there be lights in the expanse of the heavens to separate the day from the night. And let them be for signs and for seasons, and for days and years, <span class=\"verse-num\" id=\"v01001015-1\">15&nbsp;</span>and let them be lights in the expanse of the heavens to give light upon the earth.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001016-1\">16&nbsp;</span>And God made the two great lights&#8212;the greater light to rule the day and the lesser light to rule the night&#8212;and the stars. <span class=\"verse-num\" id=\"v01001017-1\">17&nbsp;</span>And God set them in the expanse of the heavens to give light on the earth, <span class=\"verse-num\" id=\"v01001018-1\">18&nbsp;</span>to rule over the day and over the night, and to separate the light from the darkness. And God saw that it was good. <span class=\"verse-num\" id=\"v01001019-1\">19&nbsp;</span>And there was evening and there was morning, the fourth day.</p>  <p id=\"p01001020.01-1\"><span class=\"verse-num\" id=\"v01001020-1\">20&nbsp;</span>And God said, &#8220;Let the waters swarm with swarms of living creatures, and let birds fly above the earth across the expanse of the heavens.&#8221; <span class=\"verse-num\" id=\"v01001021-1\">21&nbsp;</span>So God created the great sea creatures and every living creature that moves, with which the waters swarm, according to their kinds, and every winged bird according to its kind. And God saw that it was good. <span class=\"verse-num\" id=\"v01001022-1\">22&nbsp;</span>And God blessed them, saying, &#8220;Be fruitful and multiply and fill the waters in the seas, and let birds multiply on the earth.&#8221; <span class=\"verse-num\" id=\"v01001023-1\">23&nbsp;</span>And there was evening and there was morning, the fifth day.</p>  <p id=\"p01001024.01-1\"><span class=\"verse-num\" id=\"v01001024-1\">24&nbsp;</span>And God said, &#8220;Let the earth bring forth living creatures according to their kinds&#8212;livestock and creeping things and beasts of the earth according to their kinds.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001025-1\">25&nbsp;</span>And God made the beasts of the earth according to their kinds and the livestock according to their kinds, and everything that creeps on the ground according to its kind. And God saw that it was good.</p>  <p id=\"p01001026.01-1\"><span class=\"verse-num\" id=\"v01001026-1\">26&nbsp;</span>Then God said, &#8220;Let us make man in our image, after our likeness. And let them have dominion over the fish of the sea and over the birds of the heavens and over the livestock and over all the earth and over every creeping thing that creeps on the earth.&#8221;</p>  <div class=\"block-indent\"> <p class=\"line-group\" id=\"p01001027.01-1\"><span class=\"verse-num\" id=\"v01001027-1\">27&nbsp;</span>So God created man in his own image,<br /> <span class=\"indent\"></span>in the image of God he created him;<br /> <span class=\"indent\"></span>male and female he created them.</p> </div>  <p id=\"p01001028.01-1\"><span class=\"verse-num\" id=\"v01001028-1\">28&nbsp;</span>And God blessed them. And God said to them, &#8220;Be fruitful and multiply and fill the earth and subdue it and have dominion over the fish of the sea and over the birds of the heavens and over every living thing that moves on the earth.&#8221; <span class=\"verse-num\" id=\"v01001029-1\">29&nbsp;</span>And God said, &#8220;Behold, I have given you every plant yielding seed that is on the face of all the earth, and every tree with seed in its fruit. You shall have them for food. <span class=\"verse-num\" id=\"v01001030-1\">30&nbsp;</span>And to every beast of the earth and to every bird of the heavens and to everything that creeps on the earth, everything that has the breath of life, I have given every green plant for food.&#8221; And it was so. <span class=\"verse-num\" id=\"v01001031-1\">31&nbsp;</span>And God saw everything that he had made, and behold, it was very good. And there was evening and there was morning, the sixth day.</p> </div> </div> </body></html>";
	/**
	 * Fallback verse page in the same markup as DEFAULT_INDEX.
	 */
	static final String DEFAULT_VERSE = "<html><head><STYLE type=\"text/css\"> body { font-family: Verdana, Helvetica, sans-serif;\tpadding: 10px; border-width: 10px; border-style: solid; border-color: #E7E7E7; }  .audio{visibility:hidden;} </STYLE></head><body> <div class=\"esv\"><h2>John 3:16 <small class=\"audio\">(<a href=\"http://stream.esvmedia.org/mp3-play/hw/43003016\">Listen</a>)</small></h2> <div class=\"esv-text\"><h3 id=\"p43003016.01-1\">For God So Loved the World</h3> <p id=\"p43003016.07-1\"><span class=\"verse-num woc\" id=\"v43003016-1\">16&nbsp;</span><span class=\"woc\">&#8220;For God so loved the world, that he gave his only Son, that whoever believes in him should not perish but have eternal life.</span></p> </div> </div>  </body></html>";
	static final String IN_PROGRESS = "Download in progress";
	/**
	 * Preference key read by isPremiumAccount and written by setPremiumAccount.
	 */
	public static final String IS_PREMIUM_ACCOUNT_PREF = "daily_bible_is_premium_account1";
	public static final String DENIED_ASK_FOR_ALARMS = "denied_ask_for_alarms";
	/**
	 * SKU passed to the purchase listener by the remove-ads dialog.
	 */
	public static final String NO_ADS_SKU = "sup_no_ads_support";

	//variable for refresh and updates
	static String homeName = " #Bible ";
	/**
	 * Link used in share messages when linkText is null at click time, and by shortenAndShare when
	 * no link is given.
	 */
	static String homelink = " https://scripture-app.example";
	static String commonMessage = " Daily verse, reading plans, fast search, simple sharing, and daily devotions ";
	/**
	 * Default share bases; refresh replaces fbLink, twLink and gpLink from FB, TW and G1 lines for
	 * this process and also stores them in preferences.
	 */
	static String fbLink = "http://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=touch&redirect_uri=https://scripture-app.example/forum&caption=DailyBible&name=shared&picture=https://scripture-app.example/app_logo.png&link=";
	static String twLink = "http://twitter.com/home?status=";
	static String gpLink = "https://plus.google.com/share?url=";
	/**
	 * Maps each long link to its shortened form, filled by shorten; Hashtable's methods are
	 * synchronized, and shorten can run on the worker thread started by shortenAndShare.
	 */
	static Hashtable<String, String> shorts = new Hashtable<String, String>();
	static String SHARE_LINK_BASE = "https://scripture-app.example/" ;

	/**
	 * The share dialog last shown by doShare; the item click handler dismisses it after acting.
	 */
	static AlertDialog alertDialog;
	static boolean paid = false;

	//misc
	static int[] chapters = new int[]{50,40,27,36,34,24,21,4,31,24,22,25,29,36,10,13,10,42,150,31,12,8,66,52,5,48,12,14,3,9,1,4,7,3,3,3,2,14,4,28,16,24,21,28,16,16,13,6,6,4,4,5,3,6,4,3,1,13,5,5,3,5,1,1,1,22};
	static String supportUrl = "https://www.scripture-app.example/support_app.htm";
	static String helpUrl = "https://www.scripture-app.example/help.htm";

	/**
	 * versionsBases, versionsLabels and versionsNames are parallel by index, 7 entries each; the
	 * index stored under CURRENT_DAILY_VERSE_VERSION_KEY selects a position in them.
	 */
	public static String [] versionsBases = {"dv/esv/", "dv/kjv/", "dv/nkjv/", "dv/nas/", "dv/asv/","dv/niv/","dv/rvr/"};
	public static String [] versionsLabels =    {"esv", "kjv", "nkjv", "nas", "asv", "niv", "rvr"};
	static String[] versionsNames = {"ESV", "KJV", "NKJV", "NAS", "ASV", "NIV", "RVR"};
	/**
	 * Mutable copy of versionsLabels; updateLocalVerse maps a label to its index with indexOf, so
	 * both lists must keep the same order.
	 */
	public static ArrayList<String> bibleVersions = new ArrayList<>(Arrays.asList(versionsLabels));

	//advertising
	static ArrayList<DBAds> ad1List = new ArrayList<DBAds>();
	static ArrayList<DBAds> ad2List = new ArrayList<DBAds>();
	static ArrayList<DBAds> ad3List = new ArrayList<DBAds>();

	//share
	static void shortenAndShare(final Activity act, final String body, final String title, final String link) {
		// Shortening makes network requests, so it runs on a new thread; linkText is set before
		// ShareHandler is called, so the share sees the shortened link, or homelink when link is
		// null. Errors are only printed.
		final ShareHandler sh = ShareHandler.getInstance();
		new Thread() {
			public void run() {
				try {
					linkText =  (link != null) ? shorten(link) : homelink;
					sh.share(act, body, title);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Preference key holding an int index into versionsLabels; refresh reads it with a default of
	 * 0, the first label.
	 */
	public static String CURRENT_DAILY_VERSE_VERSION_KEY = "CURRENT_DAILY_VERSE_VERSION_KEY";

	/**
	 * Downloads the update file and applies it line by line: lines split on CR or LF with empty
	 * lines dropped, fields split on ':' by StringTokenizer, which also drops empty fields, so
	 * "A::B" reads as two fields. Each key's handler has its own try, so a line with too few
	 * fields throws NoSuchElementException and only that line is skipped. Returns the title of the
	 * last PALERT accepted in this run, or null when none was.
	 */
	public static String refresh(SharedPreferences pref, final Context context) {

		MetadataManager mm = new MetadataManager(context);
		String strLine;
		String title = null;

		//get updates from the text file
		DailyPageFetcher pageFetcher = new DailyPageFetcher();
		String updateUrl = "https://www.scripture-app.example/db_6_8.txt";
		String body = pageFetcher.fetchPage(updateUrl);
		// A null or empty page skips all parsing but still reaches the backup request at the end.
		if (body != null && body.length() > 0) {
			try {
				// each line is KEY:field:field..., lines starting with # are skipped
				StringTokenizer st = new StringTokenizer(body, "\r\n");
				while (st.hasMoreTokens()) {
					strLine = st.nextToken();
					if (!strLine.startsWith("#")){
						StringTokenizer fields = new StringTokenizer(strLine, ":");
						if (fields.hasMoreTokens()) {
							String key = fields.nextToken();
							if (key.equals("DV")){
								try {
									String tver = fields.nextToken();
									String nv = fields.nextToken();
									String ndstr = fields.nextToken();
									String doPage = fields.nextToken();
									// Both values were written by an earlier updateLocalVerse for
									// this label; they are null when this label was never loaded.
									String cv = getMetaValue(mm, "version_" + tver);
									String curdateStr = getMetaValue(mm, "last_" + tver);
									int ver = pref.getInt(CURRENT_DAILY_VERSE_VERSION_KEY, 0);
									// Only the version chosen in preferences is reloaded, matched
									// ignoring case; a stored index outside 0..6 throws and the
									// catch below drops the line.
									if (versionsLabels[ver].equalsIgnoreCase(tver)){
										boolean updatePage = true;
										// All three comparisons must hold to skip the reload;
										// missing stored values, or any value that fails to parse,
										// leave updatePage true and the verses are reloaded.
										if (cv != null && curdateStr != null){
											try {
												if (Integer.parseInt(cv) >= Integer.parseInt(nv) && Long.parseLong(curdateStr) < Long.parseLong(ndstr) && Long.parseLong(curdateStr)-System.currentTimeMillis() > (1000l*60*60*240)){
													updatePage = false;
												}
											} catch (Exception e){
												e.printStackTrace();
											}
										}
										if (updatePage){
											// updateLocalVerse deletes every stored daily verse
											// before fetching, not only those of this version.
											updateLocalVerse(context, tver, nv, ndstr, doPage);
										}
									}
								} catch (Exception e){
									e.printStackTrace();
								}
							} else if (key.equals("PDN")){
								try {
									String ver = fields.nextToken();
									String dayR = fields.nextToken();
									String daysShow = fields.nextToken();
									String t1img = fields.nextToken();
									String t1url = fields.nextToken();
									String t2img = fields.nextToken();
									DBase.saveOptions(context, ver, dayR, daysShow, t1img, t1url, t2img);
								} catch (Exception e){
									e.printStackTrace();
								}
							} else if (key.equals("PALERT")){
								try {
									String aid = fields.nextToken();
									String adt = fields.nextToken();
									String txt = fields.nextToken();
									String html = fields.nextToken();
									System.out.println("Date "+adt);
									if (adt.equals(getDate())){
										String prevAlertAdds = getMetaValue(mm, "ALT.DONE");
										if (prevAlertAdds == null)
											prevAlertAdds = "";
										// Each accepted alert overwrites ALT.ID, ALT.TEXT and
										// ALT.TITLE, so when several lines match only the last
										// stays stored and is returned.
										if (isAddShown(prevAlertAdds, aid) == false){
											mm.putMeta("ALT.ID", aid);
											mm.putMeta("ALT.TEXT", html);
											mm.putMeta("ALT.TITLE", txt);
											title = txt;
										}
									}
								} catch (Exception e){
									try {
										System.out.println(e.getMessage());
									} catch (Exception e1){
									}
								}
							} else if (key.equals("PFD")){
								try {
									String sdate = fields.nextToken();
									String edate = fields.nextToken();
									String ssc = fields.nextToken();
									String text = fields.nextToken();
									mm.putMeta("PDADStart", sdate);
									mm.putMeta("PDADEnd", edate);
									mm.putMeta("PDAdMin", ssc);
									mm.putMeta("PDAdText", text);
								} catch (Exception e){
									try {
										e.printStackTrace();
									} catch (Exception e1){
									}
								}
							} else if (key.equals("PFH")){
								try {
									String aid = fields.nextToken();
									String sdate = fields.nextToken();
									String edate = fields.nextToken();
									String ssc = fields.nextToken();
									String htdate = fields.nextToken();
									String mcd = fields.nextToken();
									String text = fields.nextToken();
									// A new id resets PADShown and PADClick to "1"; the same id
									// again leaves both as they are.
									if (aid.equals(getMetaValue(mm, "PADID")) == false){
										mm.putMeta("PADShown", "1");
										mm.putMeta("PADClick", "1");
									}
									mm.putMeta("PADID", aid);
									mm.putMeta("PADStart", sdate);
									mm.putMeta("PADEnd", edate);
									mm.putMeta("PAdMin", ssc);
									mm.putMeta("PAdMax", htdate);
									mm.putMeta("PAdMaxClick", mcd);
									mm.putMeta("PAdText", text);
								} catch (Exception e){
									try {
										e.printStackTrace();
									} catch (Exception e1){
									}
								}
							} else if (key.equals("PFHDD")){
								try {
									mm.deleteMeta("PADID");
									mm.deleteMeta("PADStart");
									mm.deleteMeta("PADEnd");
									mm.deleteMeta("PAdMin");
									mm.deleteMeta("PAdMax");
									mm.deleteMeta("PAdText");
									mm.deleteMeta("PAdMaxClick");
								} catch (Exception e){
									try {
										e.printStackTrace();
									} catch (Exception e1){
									}
								}
							} else if (key.equals("PR")){
								try {
									String aid = fields.nextToken();
									String sdate = fields.nextToken();
									String edate = fields.nextToken();
									String ssc = fields.nextToken();
									String htdate = fields.nextToken();
									String mcd = fields.nextToken();
									String text = fields.nextToken();
									// Empty segments between two ':' were dropped by the
									// tokenizer, so the join below does not restore them.
									String html = fields.nextToken();

									// the url may itself contain ':'
									while (fields.hasMoreTokens()){
										html = html + ":" + fields.nextToken();
									}
									// As with PADID: a new ADID resets ADShown and ADClick to "1",
									// and a repeated one keeps them.
									if (aid.equals(getMetaValue(mm, "ADID")) == false){
										mm.putMeta("ADShown", "1");
										mm.putMeta("ADClick", "1");
									}
									mm.putMeta("ADID", aid);
									mm.putMeta("ADStart", sdate);
									mm.putMeta("ADEnd", edate);
									mm.putMeta("AdMin", ssc);
									mm.putMeta("AdMax", htdate);
									mm.putMeta("AdMaxClick", mcd);
									mm.putMeta("AdText", text);
									mm.putMeta("AdUrl", html);

								} catch (Exception e){
									try {
										e.printStackTrace();
									} catch (Exception e1){
									}
								}
							} else if (key.equals("PD")){
								try {
									mm.deleteMeta("ADID");
									mm.deleteMeta("ADStart");
									mm.deleteMeta("ADEnd");
									mm.deleteMeta("AdMin");
									mm.deleteMeta("AdMax");
									mm.deleteMeta("AdText");
									mm.deleteMeta("AdUrl");
									mm.deleteMeta("AdMaxClick");
								} catch (Exception e){
									try {
										e.printStackTrace();
									} catch (Exception e1){
									}
								}
							} else if (key.equals("APSH")){
								{
									try {
										// APSH sets "air" from its first field; only the exact
										// text "true" turns it on, and the write is skipped when
										// the value is unchanged.
										String onStr = fields.nextToken();
										SharedPreferences.Editor edt = pref.edit();
										boolean on = "true".equals(onStr);
										boolean was = pref.getBoolean("air", false);
										if (on != was){
											edt.putBoolean("air", on);
											edt.commit();
										}
									} catch (Exception e){
										try {
											e.printStackTrace();
										} catch (Exception e1){
										}
									}
								}
							} else if (key.equals("FB")){
								{
									try {
										// Everything after "FB:" is kept, since the URL itself
										// contains ':'; the static field applies in this process
										// and the FBLINK preference keeps it.
										fbLink = strLine.substring("FB:".length()).trim();
										SharedPreferences.Editor edt = pref.edit();
										edt.putString("FBLINK", fbLink);
										edt.commit();
									} catch (Exception e){
										try {
											e.printStackTrace();
										} catch (Exception e1){
										}
									}
								}
							} else if (key.equals("TW")){
								{
									try {
										// Same as FB, for the base that share messages are
										// URL-encoded onto.
										twLink = strLine.substring("TW:".length()).trim();
										SharedPreferences.Editor edt = pref.edit();
										edt.putString("TWLINK", twLink);
										edt.commit();
									} catch (Exception e){
										try {
											e.printStackTrace();
										} catch (Exception e1){
										}
									}
								}
							} else if (key.equals("G1")){
								{
									try {
										// Same again for gpLink, which getUpdatedVerse uses for
										// one of its buttons.
										gpLink = strLine.substring("G1:".length()).trim();
										SharedPreferences.Editor edt = pref.edit();
										edt.putString("GPLINK", gpLink);
										edt.commit();
									} catch (Exception e){
										try {
											e.printStackTrace();
										} catch (Exception e1){
										}
									}
								}
							} else if (key.equals("AR")){
								{
									try {
										SharedPreferences.Editor edt = pref.edit();
										// AR and ARV switch "showads" on and off; neither reads
										// any field.
										edt.putBoolean("showads", true);
										edt.commit();
									} catch (Exception e){
										try {
											e.printStackTrace();
										} catch (Exception e1){
										}
									}
								}
							} else if (key.equals("ARV")){
								{
									try {
										SharedPreferences.Editor edt = pref.edit();
										edt.putBoolean("showads", false);
										edt.commit();
									} catch (Exception e){
										try {
											e.printStackTrace();
										} catch (Exception e1){
										}
									}
								}
							} else if (key.equals("SUPD")){
								{
									try {
										SharedPreferences.Editor edt = pref.edit();
										// SUPD and SUPA set "SuppDirect" to true and false; SUPIAP
										// below only ever sets its flag to true, and no key in
										// this parser clears it.
										edt.putBoolean("SuppDirect", true);
										edt.commit();
									} catch (Exception e){
										try {
											e.printStackTrace();
										} catch (Exception e1){
										}
									}
								}
							} else if (key.equals("SUPIAP")){
								{
									try {
										SharedPreferences.Editor edt = pref.edit();
										edt.putBoolean("SUPIAP", true);
										edt.commit();
									} catch (Exception e){
										try {
											e.printStackTrace();
										} catch (Exception e1){
										}
									}
								}
							} else if (key.equals("SUPA")){
								{
									try {
										SharedPreferences.Editor edt = pref.edit();
										edt.putBoolean("SuppDirect", false);
										edt.commit();
									} catch (Exception e){
										try {
											e.printStackTrace();
										} catch (Exception e1){
										}
									}
								}
							} else if (key.equals("SUPPL")){
								{
									try {
										SharedPreferences.Editor edt = pref.edit();
										// SUPPL and SUPPR set "SuppPP" to true and false.
										edt.putBoolean("SuppPP", true);
										edt.commit();
									} catch (Exception e){
										try {
											e.printStackTrace();
										} catch (Exception e1){
										}
									}
								}
							} else if (key.equals("SUPPR")){
								{
									try {
										SharedPreferences.Editor edt = pref.edit();
										edt.putBoolean("SuppPP", false);
										edt.commit();
									} catch (Exception e){
										try {
											e.printStackTrace();
										} catch (Exception e1){
										}
									}
								}
							} else if (key.equals("SERT")){
								{
									try {
										// The rest of the line, as for FB: the URL holds ':'.
										String val = strLine.substring("SERT:".length()).trim();
										SharedPreferences.Editor edt = pref.edit();
										edt.putString("SerT", val);
										edt.commit();
									} catch (Exception e){
										try {
											e.printStackTrace();
										} catch (Exception e1){
										}
									}
								}
							} else if (key.equals("SERS")){
								{
									try {
										// The rest of the line, as for FB: the URL holds ':'.
										String val = strLine.substring("SERS:".length()).trim();
										SharedPreferences.Editor edt = pref.edit();
										edt.putString("SerS", val);
										edt.commit();
									} catch (Exception e){
										try {
											e.printStackTrace();
										} catch (Exception e1){
										}
									}
								}
							}else if (key.equals("PFDD")){
								try {
									mm.deleteMeta("PDADStart");
									mm.deleteMeta("PDADEnd");
									mm.deleteMeta("PDAdMin");
									mm.deleteMeta("PDAdText");
								} catch (Exception e){
									try {
										e.printStackTrace();
									} catch (Exception e1){
									}
								}
							}
						}
					}
				}
			} catch (Exception e1){
				try {
					e1.printStackTrace();
				} catch (Exception e2){
				}
			}
		}
		// Runs whether or not the download succeeded, after all metadata and preference writes.
		Backup.requestBackup(context);
		return title;
	}

	// A missing row reads as null, as the checks on the values above expect.
	static String getMetaValue(MetadataManager mm, String name) {
		JsMet met = mm.getMeta(name);
		return met == null ? null : met.getValue();
	}

	/**
	 * Exact match against comma-separated ids: with "a1,a2", the id "a2" matches but "a" does not.
	 * Null on either side counts as not shown.
	 */
	static boolean isAddShown(String prevAlertAdds, String aid) {
		if (prevAlertAdds == null || aid == null){
			return false;
		} else {
			StringTokenizer st = new StringTokenizer(prevAlertAdds, ",");
			while(st.hasMoreTokens()){
				if (st.nextToken().equals(aid)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clears the stored daily verses, then fetches one JSON page per day starting seven days back,
	 * each day pinned at 20:01:01.001 GMT, and records the version number and the last fetched day
	 * under version_ and last_ keys for refresh to compare.
	 */
	static  void updateLocalVerse(final Context context, final String tver, final String nv, final String ndstr, final String doPage) {
		try {
			final long endDate = Long.parseLong(ndstr);
			GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			gc.add(Calendar.DAY_OF_YEAR, -7);
			gc.set(Calendar.HOUR_OF_DAY, 20);
			gc.set(Calendar.MINUTE, 01);
			gc.set(Calendar.SECOND, 01);
			gc.set(Calendar.MILLISECOND, 01);
			AppDatabase db = AppDatabase.getInstance(context);
			// Deletion happens before any fetch, so a failing fetch leaves fewer verses than
			// before.
			db.dVerseDao().deleteAllVerse();
			long lastDone = gc.getTimeInMillis();
			try {
				int count = 0;
				// Runs at most 36 times, for count 0 through 35, and stops earlier once the next
				// day's pinned time passes endDate. Example: an endDate at the pinned time three
				// days ahead gives 11 fetches, days -7 through +3.
				do {
					String datestr = getDate(gc);
					String url = "https://" + doPage + datestr + ".json";
					// Looked up in bibleVersions, not in the preference index, in lower case as the
					// DV line's label is matched above. An unknown label gives -1.
					int ver = bibleVersions.indexOf(tver.toLowerCase());
					DailyVerseHandler.get(context).getDailyVerse(datestr, ver, url, false);
					// If getDailyVerse throws, the catch below ends the loop and last_ records the
					// previous day's time, or the start day when the first fetch fails.
					lastDone = gc.getTimeInMillis();
                    gc.add(Calendar.DAY_OF_YEAR, 1);
                    gc.set(Calendar.HOUR_OF_DAY, 20);
                    gc.set(Calendar.MINUTE, 01);
                    gc.set(Calendar.SECOND, 01);
                    gc.set(Calendar.MILLISECOND, 01);
					long nextDay = gc.getTimeInMillis();
					if (nextDay > endDate) {
						break;
					}
					count++;
				} while (count <= 35);
			} catch (Exception e){
				//no problem
			}
			MetadataManager mm = new MetadataManager(context);
			mm.putMeta("version_" + tver, nv);
			mm.putMeta("last_" + tver, String.valueOf(lastDone));
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shares body through the doShare chooser; with clean it is first flattened to plain text by
	 * getEmailText, and a non-null link becomes the link appended to the message.
	 */
	static void sendEmail(Activity act, String body, String link, String title, boolean clean, boolean fullText) {
		linkText = null;
		if (clean) body = getEmailText(body);
		// Must follow getEmailText, which sets linkText to null as a side effect.
		if (link != null) linkText = link;
		doShare(act, body, title);
	}

	/**
	 * Follows 301 and 302 responses by hand, reading the Location header in either spelling:
	 * called with depth 0 it makes at most four requests and returns the fourth hop's target
	 * unchecked. Other status codes return the current URL, and any failure returns this call's
	 * URL.
	 */
	static String getRedirectUrl(final String httpUrl, int depth) {
		if (depth >= 4) return httpUrl;
		String url = httpUrl;
		try {
			URL u = new URL(url);
			// setFollowRedirects is static and applies to every HttpURLConnection created
			// afterwards in the process, not only this one.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			HttpURLConnection.setFollowRedirects(false);
			c.connect();
			int responseCode = c.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
				|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				Map<String, List<String>> headers = c.getHeaderFields();
				if (headers != null && (headers.containsKey("Location") || headers.containsKey("location"))) {
					List<String> values = headers.get("Location");
					if (values == null) values = headers.get("location");
					if (values != null && values.size() > 0) {
						url = values.get(0);
						c.disconnect();
						c = null;
						url = getRedirectUrl(url, depth+1);
					}
				}
			}
			if (c != null) c.disconnect();
		} catch (Exception e){
			//let fail
		}
		return url;
	}
	/**
	 * Link appended to the next share; written by sendEmail and shortenAndShare, cleared by
	 * getEmailText, and read by doShare's click handler only when a target is picked, so it holds
	 * whatever was set last by then.
	 */
	private static String linkText = null;
	/**
	 * Shows a chooser listing every activity that accepts plain-text ACTION_SEND, sorted by
	 * display label, plus a name-only Twitter entry when linkText is set; the click handler builds
	 * the message and starts the chosen target.
	 */
	static void doShare(final Activity act, final String body, final String title) {
		final PackageManager pm = act.getPackageManager();
		Intent iShare = new Intent(Intent.ACTION_SEND, null);
		iShare.addCategory(Intent.CATEGORY_DEFAULT);
		iShare.setType("text/plain");
		final List<ResolveInfo> ls = pm.queryIntentActivities(iShare, 0);
		Collections.sort(ls,new ResolveInfo.DisplayNameComparator(pm));
		final List<ResolverWrapper> rs = new ArrayList<ResolverWrapper>();
		for (ResolveInfo rInfo: ls) {
			rs.add(new ResolverWrapper(rInfo));
		}
		// The click handler routes entries whose rInfo is null by their name; this one is matched
		// by "Twitter".
		if (linkText != null) rs.add(new ResolverWrapper("Twitter"));
		final AppAdapter adapter = new AppAdapter(act, pm, rs);
		AlertDialog.Builder dialog = new AlertDialog.Builder(act);
		LayoutInflater li = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.share_list, null);
		dialog.setView(view);
		ListView l = view.findViewById(R.id.shareList);
		l.setAdapter(adapter);
		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					ResolveInfo ri = ((ResolverWrapper) adapter.getItem(pos)).rInfo;
					// Message form is body + homeName + link; a null linkText falls back to
					// homelink, which is stored back into linkText.
					if (linkText == null) linkText = homelink;
					String link = linkText;
					String msg = body + homeName + link;
					if (ri == null) {
						String selectedTarget = ((ResolverWrapper) adapter.getItem(pos)).name;
						map.put("Target", selectedTarget);
						if (selectedTarget.equals("Twitter")) {
							String newmsg = body;
							// Example: with a 20-character link count is 28, as homeName is 8
							// characters; a text under 111 characters goes whole, a longer one is
							// cut to 109 so the result is 137 characters.
							int count = link.length() + homeName.length();
							// The title is prefixed except for "Bible Verse" and titles starting
							// "Quote for ", and before the length check, so it counts toward the
							// limit.
							if (title.equals("Bible Verse") == false && title.startsWith("Quote for ") == false) newmsg = title + newmsg;
							if (newmsg.length() + count < 139) {
								newmsg = newmsg + homeName + link;
							} else {
								newmsg = newmsg.substring(0, 137-count) +  homeName + link;
							}
							// Single-argument URLEncoder.encode uses the platform default charset.
							String url = URLEncoder.encode(newmsg);
							url = twLink + url;

							Intent tw = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							tw.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							act.startActivity(tw);
						}
						if (alertDialog != null) {
							try { alertDialog.dismiss();
							} catch (Exception e){e.printStackTrace();}
						}
						return;
					}
					ActivityInfo a = ri.activityInfo;
					ComponentName compName= new ComponentName(a.applicationInfo.packageName, a.name);
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					// Facebook targets are picked by their activity class name and go through the
					// SDK share dialog; a msg over 500 characters keeps its first 500, then
					// homeName and link are appended.
					if (a.name.toLowerCase().contains("facebook")) {
						if (title.equals("Bible Verse") == false && title.startsWith("Quote for ") == false) msg = title + msg;
						if (msg.length() > 500) msg = msg.substring(0, 500) + homeName + link;
						facebookShareAction(act, title, msg, link);
					} else {
						// Other targets get an explicit-component ACTION_SEND with the title as
						// subject.
						Intent email = new Intent(Intent.ACTION_SEND);
						email.addCategory(Intent.CATEGORY_LAUNCHER);
						email.setType("text/plain");
						email.setComponent(compName);
						email.putExtra(Intent.EXTRA_SUBJECT, title);
						email.putExtra(Intent.EXTRA_TEXT, msg);
						act.startActivity(email);
					}
					// Logged only after a target was started without an exception; the name-only
					// path returned above and is not logged.
					FirebaseSalemAnalytics.getInstance(act).logEvent("Share", getBundle());
				} catch (Exception e1){
					e1.printStackTrace();
				}
				if (alertDialog != null) {
					try { alertDialog.dismiss();
					} catch (Exception e){e.printStackTrace();}
				}
			}
		});
		dialog.setTitle("Share using");
		try {
			// If show() throws, alertDialog keeps its previous value.
			alertDialog = dialog.show();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Initialises the Facebook SDK with the application context and shows a link share with the
	 * message as quote; when the dialog cannot show link content, nothing happens.
	 */
	private static void facebookShareAction(Activity mActivity, String title, String content, String link) {
		FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
		CallbackManager callbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(mActivity);

		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setQuote(content)
					.setContentUrl(Uri.parse(link))
					.build();

			shareDialog.show(linkContent);
		}
	}

	interface MenuListener {
		void onMenuSelected(int featureId, CharSequence title);
	}

	/**
	 * Two modes: with sku, title and body all non-null, the dialog shows those texts, hides both
	 * spinners and the button sends that sku; otherwise it shows a random message pair and the
	 * button picks a SKU from optionSKUArrays by the spinner positions.
	 */
	static void showSupport(final Activity act, final String sku, String title, String body, PurchaseResponse purchaseListener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Type", "Google");
		final Dialog dialog = new Dialog(act);
		dialog.setContentView(R.layout.suppdlg);
		dialog.setCancelable(true);
		TextView txt1 = dialog.findViewById(R.id.donTxt1);
		TextView txt2 = dialog.findViewById(R.id.donTxt2);
		String[] donMsgsA = {
			"Your support of DailyBible brings God's word to everyone, everywhere, whenever they need it.", 
			"God is talking to someone right now through DailyBible", 
			"Help spread the Word of God", 
			"Proclaim the Gospel to the whole creation"
		};
		String[] donMsgsB = {
			"Together we can spread The Word", 
			"Your support makes this happen",
			"Would you help?", 
			"Would you help?"
		};
		Random rand = new Random();
		// One index serves both arrays, so the two lines shown come from the same pair; both
		// arrays need the same length.
		int i = rand.nextInt(donMsgsA.length);
		txt1.setText(donMsgsA[i]);
		txt2.setText(donMsgsB[i]);
		int msgsNo;
		// About 70% of calls use msgsNo 0; the same msgsNo picks the amount list here and, through
		// option, the SKU table.
		if (Math.random() > 0.3) {
			msgsNo = 0;
		} else msgsNo = 1;
		int[] donPullAB = { R.array.don_amts, R.array.don_amts2}; 
		Spinner amt = dialog.findViewById(R.id.donAmt);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(act, donPullAB[msgsNo], android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		amt.setAdapter(adapter);
		Spinner freq = dialog.findViewById(R.id.donFreq);
		// Frequency starts at position 1, the middle column of each SKU row.
		freq.setSelection(1);
		Button supBtn = dialog.findViewById(R.id.supdlgBtn);
		final int option = msgsNo;
		supBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (sku != null && title != null && body != null){
					Log.d("DONATE", "donate sku: " + sku);
					try {
						if (purchaseListener != null) {
							purchaseListener.onSkuSelected(sku);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						dialog.dismiss();
					}
				} else {
					Spinner amt = dialog.findViewById(R.id.donAmt);
					Spinner freq = dialog.findViewById(R.id.donFreq);
					int amts = amt.getSelectedItemPosition();
					int freqs = freq.getSelectedItemPosition();
					// Rows are amount positions, columns frequency positions; for example table 0
					// with amount 0 and frequency 1 gives "db_sup_m3".
					String [][] billAbs = optionSKUArrays[option];
					Log.d("DONATE", "donate sku: " + billAbs[amts][freqs]);
					try {
						if (purchaseListener != null) {
							purchaseListener.onSkuSelected(billAbs[amts][freqs]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						dialog.dismiss();
					}
				}
			}
		});
		// Runs after the random texts were set above, so these replace them.
		if (sku != null && title != null && body != null) {
			txt1.setText(title);
			txt2.setText(body);
			TextView txt3 = dialog.findViewById(R.id.donTxt3);
			txt3.setText("Support DailyBible");
			amt.setVisibility(View.INVISIBLE);
			freq.setVisibility(View.INVISIBLE);
		}
		dialog.show();
		// Logged when the dialog is shown, not when a purchase is made.
		FirebaseSalemAnalytics.getInstance(act).logEvent("Support", getBundle());
	}

	/**
	 * The button passes NO_ADS_SKU to the listener; a null listener throws inside the try, which
	 * logs and still dismisses the dialog in finally.
	 */
	private static void showNoAdsSupport(final Activity act, PurchaseResponse purchaseListener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Type", "Google");
		final Dialog dialog = new Dialog(act);
		dialog.setContentView(R.layout.no_ad_support_dlg);
		dialog.setCancelable(true);
		Button removeAdsButton = dialog.findViewById(R.id.remove_ads_Button);
		removeAdsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					purchaseListener.onSkuSelected(NO_ADS_SKU);
				} catch (Exception e) {
					Log.i("REMOVE_ADS_TEST", "remove ads test");
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
		FirebaseSalemAnalytics.getInstance(act).logEvent("Support_remove_ads", getBundle());
	}

	/**
	 * Nulls select the spinner mode of showSupport.
	 */
	static void launchSupport(final Activity act, PurchaseResponse purchaseListener) {
		showSupport(act, null, null, null, purchaseListener);
	}

	static void launchNoAdsSupport(final Activity act, PurchaseResponse purchaseListener) {
		showNoAdsSupport(act, purchaseListener);
	}

	static void showHelp(final Activity act) {
		act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl)));
	}

	/**
	 * Opens a note editor prefilled with text; the button saves title and text through saveData
	 * and then dismisses. Nothing is shown for null text.
	 */
	static void saveNote(final String text, final Activity act) {
		if (text != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(act);
			LayoutInflater li = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.note, null);
			dialog.setTitle(R.string.app_name);
			dialog.setView(view);
			final EditText noteTitle = view.findViewById(R.id.noteTitle);
			final EditText noteText = view.findViewById(R.id.noteText);
			noteText.setText(text);
			// Created before the click listener is set, so the lambda can capture ad and dismiss
			// it.
			AlertDialog ad = dialog.create();
			Button btn = view.findViewById(R.id.noteBtn);
			btn.setOnClickListener(view1 -> {
				saveData(noteText.getText().toString(), noteTitle.getText().toString(), act);
				if (ad != null && ad.isShowing()){
					ad.dismiss();
				}
			});
			ad.show();
		}
	}

	/**
	 * Stores the note as a JsdVerse with data type "html"; the task gets the application context,
	 * so it does not hold the activity while the database write runs.
	 */
	static void  saveData(String noteText, String noteTitle, Activity act) {
		JsdVerse verse = new JsdVerse();
		verse.setTitle(noteTitle);
		verse.setData(noteText);
		verse.setDataType("html");
		new SaveNoteAsync(act.getApplication().getApplicationContext()).execute(verse);
	}

	/**
	 * Returns the text between the first <h2>, found in any case, and the next '<'; the index from
	 * the lowercase copy is used on the original. For DEFAULT_VERSE this gives "John 3:16 " with
	 * its trailing space; null input or a missing marker gives null.
	 */
	public static String getTitle(String today) {
		String title = null;
		if (today != null) {
			try {
				int index = today.toLowerCase().indexOf("<h2>");
				if (index != -1) {
					index+=4;
					int endIndex = today.indexOf('<', index);
					if (endIndex != -1) {
						title = today.substring(index, endIndex);
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return title;
	}

	/**
	 * Inserts share buttons before DailyBibleFetcher.footer: the page is flattened by
	 * getEmailText, blank-line pairs collapsed, parentheses blanked and entities simplified by
	 * encode, then URL-encoded into the link targets. Without the footer the text is returned
	 * unchanged, and any exception also returns the input.
	 */
	public static String getUpdatedVerse(String txt, String slink) {
		try {
			int idx = txt.indexOf(DailyBibleFetcher.footer);
			// getEmailText also sets linkText to null, so this call clears any pending share link.
			String plain = getEmailText(txt);
			plain = plain.replaceAll("\n\n", "\n");
			plain = plain.replace('(', ' ');
			plain = plain.replace(')', ' ');
			plain = encode(plain);
			// Same budget as in doShare: text plus homeName plus slink stays under 139 characters,
			// or is cut to 137 in total.
			int count = homeName.length() + slink.length();
			String shortTxt;
			if (plain.length() + count < 139){
				shortTxt = plain + homeName + slink;
			} else {
				shortTxt = plain.substring(0, 137 - count) + homeName + slink;
			}
			String msg = plain + homeName + slink;
			String enMsg = URLEncoder.encode(msg);
			String twMsg = URLEncoder.encode(shortTxt);

			if (idx != -1) {
				txt = (txt.substring(0, idx)
						+ "<br><div align=\"center\">"
								+ (fbLink.startsWith("http://") ? 
									("<a href=\"" + fbLink + slink + "\"><img src=\"file:///android_asset/fb.png\" /></a> &nbsp; &nbsp; &nbsp; ") : "")
								+ "<a href=\"" + gpLink + slink + enMsg + "\"><img src=\"file:///android_asset/bz.png\" /></a> &nbsp; &nbsp; &nbsp; " +
									"<a href=\"" + twLink + twMsg + "\"><img src=\"file:///android_asset/tw.png\" /></a> " 
							+ "</div>" + DailyBibleFetcher.footer
						);
			}
		} catch (Exception e){
		}

		return txt;
	}

	/**
	 * Turns HTML into plain text: from <body> (or index 0) it skips every character from '<'
	 * through '>' and every entity starting "&#" or "&n" through ';'. Lines are trimmed, empty
	 * ones dropped, and each kept line ends with "\n \n". Null gives "".
	 */
	private static String getEmailText(String dailyBible) {
		if (dailyBible == null) return "";
		StringBuilder content = new StringBuilder();
		StringBuffer out = new StringBuffer();
		// Side effect: clears the shared share link; sendEmail sets its link only after this runs.
		linkText = null;
		try {
			dailyBible = dailyBible.replaceAll("&nbsp;", " ");
			// Removes the audio link's label, not the same word inside the verse text.
			dailyBible = dailyBible.replaceAll(">Listen</a>", "></a>");
			int start = dailyBible.indexOf("<body>");
			if (start == -1) start = 0;
			int len = dailyBible.length();
			boolean copy = false;
			boolean entity = false;
			for (int i = start; i < len; i++) {
				if (dailyBible.charAt(i) == '<') {
					// A newline goes before any tag whose name starts with p or P. Example:
					// "<p>In</p><p>the" yields "\nIn\nthe", which the split below turns into "In\n
					// \nthe\n \n".
					if (i < (len - 1) && (dailyBible.charAt(i+1) == 'p' || dailyBible.charAt(i+1) == 'P')) out.append("\n");
					copy= true;
				}
				if (dailyBible.charAt(i) == '&') {
					// Any '&' followed by 'n' starts skipping up to the next ';'; other entities
					// such as &amp; stay in the text.
					if (i < (len - 1) && (dailyBible.charAt(i+1) == '#' || dailyBible.charAt(i+1) == 'n')) entity = true;
				}
				if (copy == false && entity == false) {
					out.append(dailyBible.charAt(i));
				}
				if (dailyBible.charAt(i) == '>') copy = false;
				if (entity == true && dailyBible.charAt(i) == ';')  entity = false;
			}
			String[] lines = TextUtils.split(out.toString().trim(), "\n");
			for (String line : lines) {
				if (line.trim().length() > 0) content.append(line.trim() + "\n \n");
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return content.toString();		
	}

	public static String shorten(final String line) {

		String out = shorts.get(line);
		if (out != null) return out;

		String[] shorteners = {
			"http://api.bit.ly/v3/shorten?login=YOUR_BITLY_LOGIN&apiKey=YOUR_BITLY_API_KEY&format=txt&domain=j.mp&longUrl=",
			"http://j.mp/api?url=",
			"http://is.gd/api.php?longurl=",
			"http://u.nu/unu-api-simple?url="
		};

		for (int i=0; i<shorteners.length; i++) {
			try {
				DailyPageFetcher pageFetcher = new DailyPageFetcher();
				// The input is trimmed before encoding but cached under its untrimmed form.
				String url = shorteners[i] + URLEncoder.encode(line.trim());
				String page = pageFetcher.fetchPage(url);
				if (page != null && page.startsWith("http://")) {
					out = page.trim();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (out == null) out = line;
		shorts.put(line, out);
		return out;
	}

	/**
	 * Reads Build.VERSION.SDK_INT by reflection and returns 9 if the field cannot be read.
	 */
	public static int getVersion() {
		int version = 9;
		try {
			Field field = Build.VERSION.class.getField("SDK_INT");
			version = field.getInt(null);
		} catch (Exception e) {
		}

		return version;
	}

	/**
	 * "&amp;" is decoded before the remaining '&' become ',', so decoded ampersands end up as
	 * commas too. '#' and '?' become spaces so they cannot break the share URLs these strings are
	 * put into.
	 */
	static String encode(String msg) {
		String encoded = "";
		if (msg != null) {
			encoded = msg.replaceAll("&nbsp;", " ");
			encoded = encoded.replaceAll("&quot;", "\"");
			encoded = encoded.replaceAll("&amp;", "&");
			encoded = encoded.replaceAll("&#8212;", "-");
			encoded = encoded.replaceAll("&lsquo;", "'");
			encoded = encoded.replaceAll("&rsquo;", "\'");
			encoded = encoded.replaceAll("&ldquo;", "\"");
			encoded = encoded.replaceAll("&rdquo;", "\"");
			encoded = encoded.replace('#', ' ');
			encoded = encoded.replace('?', ' ');
			encoded = encoded.replace('&', ',');
			encoded = encoded.trim();
		}

		return encoded;
	}

	/**
	 * Same length as the input; each element is true only for "true" in any letter case, and a
	 * null element gives false.
	 */
	static boolean[] toBooleanArray(String[] b) {
		boolean[] bl_out = new boolean[b.length];
		for (int i = 0; i<bl_out.length; i+=1) {
			bl_out[i] = Boolean.parseBoolean(b[i]);
		}
		return bl_out;
	}

	/**
	 * Local date as yyyy-MM-dd with month and day zero-padded, e.g. month 3 and day 5 become "03"
	 * and "05"; refresh compares PALERT dates against this exact text.
	 */
	public static String getDate() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		String mon = String.valueOf(c.get(Calendar.MONTH)+1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		return year + "-" + ((mon.length() == 1) ? ("0" + mon) : mon) + "-" + ((day.length() == 1) ? ("0" + day) : day);
	}
	/**
	 * Sets the day of month to the value just read from the same calendar, so the result equals
	 * the current date and time in the default zone.
	 */
	public static Calendar getStartPlanDate(){
		Calendar currentCalendar = Calendar.getInstance();
		Date initDate = currentCalendar.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.US);
		String dd = dateFormat.format(initDate);
		currentCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dd));
		return currentCalendar;
	}
	/**
	 * Same format as getDate(), in the calendar's own time zone; updateLocalVerse passes a GMT
	 * calendar, so its dates are GMT dates.
	 */
	static String getDate(Calendar c) {
		int year = c.get(Calendar.YEAR);
		String mon = String.valueOf(c.get(Calendar.MONTH)+1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		return year + "-" + ((mon.length() == 1) ? ("0" + mon) : mon) + "-" + ((day.length() == 1) ? ("0" + day) : day);
	}

	/**
	 * Decodes the URL, takes its query as the tweet and the part after '#' as the hashtag, keeping
	 * only what follows "Bible " in it. When both together exceed 130 characters, the tweet is
	 * taken after "status=" and cut to leave room for "... " and the hashtag; otherwise the input
	 * is returned unchanged, and any failure, such as a missing '#', also returns the input.
	 */
	static String parseTwitterUrl(String line) {
		String url_out = line;
		try {
			String url = URLDecoder.decode(line, "UTF-8");

			URL urlInfo = new URL(url);
			String tweet = urlInfo.getQuery();
			String hashTag = urlInfo.getRef();
			if (hashTag.contains("Bible ")) hashTag = hashTag.split("Bible ")[1];
			if (tweet.length() + hashTag.length() > 130) {
				tweet = tweet.split("status=")[1];
				// Example: a 10-character hashtag gives stop 120, so the tweet keeps 119
				// characters before "... " and the hashtag. A tweet already shorter than stop is
				// used as decoded, without re-encoding.
				int stop = 130-hashTag.length();
				if (stop < tweet.length()) {
					tweet = tweet.substring(0, stop-1) + "... " + hashTag;
					tweet = URLEncoder.encode(tweet, "UTF-8");
				}
				url_out = "http://twitter.com/home?status=" + tweet;
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		return url_out;
	}

	/**
	 * On API 19 and later, sets the page body width to 90% of the window width when cur is smaller
	 * than old, otherwise to 70%; earlier versions get no change.
	 */
	public static void textReflow(WebView verse, float old, float cur) {
		if (Util.getVersion() >= 19) verse.evaluateJavascript((cur < old) ? "javascript:document.getElementsByTagName('body')[0].style.width=Math.ceil((window.innerWidth*0.9)) + 'px';" :
			"javascript:document.getElementsByTagName('body')[0].style.width=Math.ceil((window.innerWidth*0.7)) + 'px';", null);
	}

	public static boolean isKindleFire() {
		return (Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || (Build.MODEL.startsWith("KF") )));
	}

	/**
	 * Counts calls in a stored preference: a call that finds 4 or more resets it to 0 and opens
	 * PromotionalActivity, any other call adds one. Starting from 0, the fifth call opens it.
	 */
	public static void showPromotional(Context context){
		int closingEvent = Preferences.getInteger(context, "promotional_closing_event");
		if (closingEvent >= 4){
			Preferences.saveInteger(context, "promotional_closing_event", 0);
			context.startActivity(new Intent(context, PromotionalActivity.class));
		} else {
			closingEvent++;
			Preferences.saveInteger(context, "promotional_closing_event", closingEvent);
		}
	}

	/**
	 * 66 lowercase keys, the same keys getBibleBookAbbr returns, each mapped to a display name; a
	 * new map is built per call, so callers may change it.
	 */
	public static HashMap<String, String> getBibleBookMap(){// <Key, value> key are all lowercase
		HashMap<String, String> bibleBookMap = new HashMap<String, String>();
		bibleBookMap.put("ge", "Genesis");
		bibleBookMap.put("ex", "Exodus");
		bibleBookMap.put("le", "Leviticus");
		bibleBookMap.put("nu", "Numbers");
		bibleBookMap.put("de", "Deuteronomy");
		bibleBookMap.put("jos", "Joshua");
		bibleBookMap.put("jud", "Judges");
		bibleBookMap.put("ru", "Ruth");
		bibleBookMap.put("1sa", "1 Samuel");
		bibleBookMap.put("2sa", "2 Samuel");
		bibleBookMap.put("1ki", "1 Kings");
		bibleBookMap.put("2ki", "2 Kings");
		bibleBookMap.put("1ch", "1 Chronicles");
		bibleBookMap.put("2ch", "2 Chronicles");
		bibleBookMap.put("ezr", "Ezra");
		bibleBookMap.put("ne", "Nehemiah");
		bibleBookMap.put("es", "Esther");
		bibleBookMap.put("job", "Job");
		bibleBookMap.put("ps", "Psalms");
		bibleBookMap.put("pr", "Proverbs");
		bibleBookMap.put("ec", "Ecclesiastes");
		bibleBookMap.put("so", "Song of Solomon");
		bibleBookMap.put("isa", "Isaiah");
		bibleBookMap.put("jer", "Jeremiah");
		bibleBookMap.put("la", "Lamentations");
		bibleBookMap.put("eze", "Ezekiel");
		bibleBookMap.put("da", "Daniel");
		bibleBookMap.put("ho", "Hosea");
		bibleBookMap.put("joe", "Joel");
		bibleBookMap.put("am", "Amos");
		bibleBookMap.put("ob", "Obadiah");
		bibleBookMap.put("jon", "Jonah");
		bibleBookMap.put("mic", "Micah");
		bibleBookMap.put("na", "Nahum");
		bibleBookMap.put("hab", "Habakkuk");
		bibleBookMap.put("zep", "Zephaniah");
		bibleBookMap.put("hag", "Haggai");
		bibleBookMap.put("zec", "Zechariah");
		bibleBookMap.put("mal", "Malachi");

		bibleBookMap.put("mt", "Matthew");
		bibleBookMap.put("mr", "Mark");
		bibleBookMap.put("lu", "Luke");
		bibleBookMap.put("joh", "John");
		bibleBookMap.put("ac", "Acts");
		bibleBookMap.put("ro", "Romans");
		bibleBookMap.put("1co", "1 Corinthians");
		bibleBookMap.put("2co", "2 Corinthians");
		bibleBookMap.put("ga", "Galatians");
		bibleBookMap.put("eph", "Ephesians");
		bibleBookMap.put("php", "Philippians");
		bibleBookMap.put("col", "Colossians");
		bibleBookMap.put("1th", "1 Thessalonians");
		bibleBookMap.put("2th", "2 Thessalonians");
		bibleBookMap.put("1ti", "1 Timothy");
		bibleBookMap.put("2ti", "2 Timothy");
		bibleBookMap.put("tit", "Titus");
		bibleBookMap.put("phm", "Philemon");
		bibleBookMap.put("heb", "Hebrews");
		bibleBookMap.put("jas", "James");
		bibleBookMap.put("1pe", "1 Peter");
		bibleBookMap.put("2pe", "2 Peter");
		bibleBookMap.put("1jo", "1 John");
		bibleBookMap.put("2jo", "2 John");
		bibleBookMap.put("3jo", "3 John");
		bibleBookMap.put("jude", "Jude");
		bibleBookMap.put("re", "Revelation");

		return bibleBookMap;
	}

	/**
	 * The same 66 keys as the map in book order, matching the count of the chapters array; a new
	 * list is built per call.
	 */
	public static ArrayList<String> getBibleBookAbbr(){
		ArrayList<String> bAbbr = new ArrayList<String>();
		bAbbr.add("ge");
		bAbbr.add("ex");
		bAbbr.add("le");
		bAbbr.add("nu");
		bAbbr.add("de");
		bAbbr.add("jos");
		bAbbr.add("jud");
		bAbbr.add("ru");
		bAbbr.add("1sa");
		bAbbr.add("2sa");
		bAbbr.add("1ki");
		bAbbr.add("2ki");
		bAbbr.add("1ch");
		bAbbr.add("2ch");
		bAbbr.add("ezr");
		bAbbr.add("ne");
		bAbbr.add("es");
		bAbbr.add("job");
		bAbbr.add("ps");
		bAbbr.add("pr");
		bAbbr.add("ec");
		bAbbr.add("so");
		bAbbr.add("isa");
		bAbbr.add("jer");
		bAbbr.add("la");
		bAbbr.add("eze");
		bAbbr.add("da");
		bAbbr.add("ho");
		bAbbr.add("joe");
		bAbbr.add("am");
		bAbbr.add("ob");
		bAbbr.add("jon");
		bAbbr.add("mic");
		bAbbr.add("na");
		bAbbr.add("hab");
		bAbbr.add("zep");
		bAbbr.add("hag");
		bAbbr.add("zec");
		bAbbr.add("mal");

		bAbbr.add("mt");
		bAbbr.add("mr");
		bAbbr.add("lu");
		bAbbr.add("joh");
		bAbbr.add("ac");
		bAbbr.add("ro");
		bAbbr.add("1co");
		bAbbr.add("2co");
		bAbbr.add("ga");
		bAbbr.add("eph");
		bAbbr.add("php");
		bAbbr.add("col");
		bAbbr.add("1th");
		bAbbr.add("2th");
		bAbbr.add("1ti");
		bAbbr.add("2ti");
		bAbbr.add("tit");
		bAbbr.add("phm");
		bAbbr.add("heb");
		bAbbr.add("jas");
		bAbbr.add("1pe");
		bAbbr.add("2pe");
		bAbbr.add("1jo");
		bAbbr.add("2jo");
		bAbbr.add("3jo");
		bAbbr.add("jude");
		bAbbr.add("re");
		return bAbbr;
	}

	/**
	 * Indexed [table][amount position][frequency position]: 2 tables of 4 rows by 3 columns,
	 * differing only in their first row; showSupport picks the table at random and the indices
	 * from its spinners.
	 */
	public static final String[][][] optionSKUArrays = {
			{{ "db_sup_3", "db_sup_m3", "db_supp_y3" },
					{ "db_sup_2", "db_sup_m2", "db_sup_y2" },
					{ "db_sup_4", "db_sup_m4", "db_sup_y4" },
					{ "db_sup_100", "db_sup_m100", "db_sup_y100" } },
			{{ "db_sup_1", "db_sup_m1", "db_sub_y1" },
					{ "db_sup_2", "db_sup_m2", "db_sup_y2" },
					{ "db_sup_4", "db_sup_m4", "db_sup_y4" },
					{ "db_sup_100", "db_sup_m100", "db_sup_y100" } },
	};
	/**
	 * Consumable donation SKUs.
	 */
	public static final String[] consumableDonationsSKUArray = {
			"dailybible_support",
			"db_sup_1",
			"db_sup_2",
			"db_sup_3",
			"db_sup_4",
			"db_sup_100",
	};
	/**
	 * Writes one note on a background thread and shows "<title> Saved" when the returned row id is
	 * positive; the context is held weakly so the task does not keep it alive.
	 */
	static class SaveNoteAsync extends AsyncTask<JsdVerse, Void, Long> {
		private WeakReference<Context> weakContext;
		private String title;

		public SaveNoteAsync(Context context) {
			this.weakContext = new WeakReference<>(context);
		}

		@Override
		protected Long doInBackground(JsdVerse... jsdVerses) {
			JsdVerse jsdVerse = jsdVerses[0];
			// Only the first argument is saved; a null one returns -1, which onPostExecute treats
			// as not saved.
			if (jsdVerse == null){
				return -1l;
			}
			title = jsdVerse.getTitle();
			return AppDatabase.getInstance(weakContext.get()).jsdVerseDao().saveVerse(jsdVerse);
		}

		@Override
		protected void onPostExecute(Long rowId) {
			if (rowId > 0){
				String show = title + " Saved";
				try {
					// The context may be gone by now; a NullPointerException from that case is
					// caught and printed.
					Toast.makeText(weakContext.get(), show, Toast.LENGTH_SHORT).show();
				} catch (NullPointerException e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A new empty Bundle per call, so every analytics event logged in this class carries no
	 * parameters.
	 */
	public static Bundle getBundle() {
		return new Bundle();
	}

	/**
	 * Reads the flag that setPremiumAccount writes under IS_PREMIUM_ACCOUNT_PREF.
	 */
	public static boolean isPremiumAccount(Context context) {
		return Preferences.getBoolean(context, IS_PREMIUM_ACCOUNT_PREF);
	}

	public static void setPremiumAccount(Context context, boolean premium) {
		Preferences.saveBoolean(context, IS_PREMIUM_ACCOUNT_PREF, premium);
	}
}
