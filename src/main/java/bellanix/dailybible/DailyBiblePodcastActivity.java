/*
 * Shows an RSS or podcast feed as a list and opens the chosen entry in a detail screen. onCreate
 * takes the feed url and mode from the saved state or the intent, shows a progress dialog and
 * calls loadRssContent, whose Volley response is handed to XmlParser, which calls back onStartTag,
 * onText and onEndTag to build DevotionItem objects in devotionItems. onFinish sizes the read
 * flags, and RefreshHandler then sorts the list newest first, refills the adapter and dismisses
 * the dialog on the main thread. Returning from a detail screen sets a one-time security provider
 * retry and triggers another redraw.
 */
package bellanix.dailybible;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.dorrerex.analytics.FirebaseSalemAnalytics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Locale;

import bellanix.dailybible.util.DevotionManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DailyBiblePodcastActivity extends ListActivity
implements AdapterView.OnItemClickListener, XmlListener, ProviderInstaller.ProviderInstallListener {
	/**
	 * Feed address from the intent or saved state; redirects are followed without changing it, so
	 * a reload from onProviderInstalled starts from this address again.
	 */
	String url = "";
	/**
	 * True between an item's start and end tags; onText uses it to route text into newsItem rather
	 * than the channel title.
	 */
	boolean inItem;
	ProgressDialog dialog;
	Context mContext;
	/**
	 * Item being built; created by the first title text inside an item and cleared at the item's
	 * end tag, so fields that arrive before the title are dropped.
	 */
	DevotionItem newsItem;
	private boolean inChannel;
	/**
	 * First title seen inside the channel but outside any item; later titles never replace it.
	 */
	private CharSequence podcastTitle;
	String devoName = "";
	/**
	 * Parsed entries; cleared before each successful parse and shown only after RefreshHandler
	 * copies them into the adapter.
	 */
	private ArrayList<DevotionItem> devotionItems = new ArrayList<DevotionItem>();
	SimpleAdapter summaryAdapter;
	/**
	 * Selects podcast mode: enclosure urls instead of links, date and duration summaries, pdf
	 * filtering and the podcast detail screen.
	 */
	private boolean isPodcast;
	private static boolean paid;
	private String sourceDet = "";
	
	private FirebaseSalemAnalytics mAnalytics;
	
	/**
	 * Created with the activity, so its messages are handled on the main thread where the adapter
	 * and views may be touched.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	/**
	 * Identifies the stored feed whose url is rewritten after a 307 redirect.
	 */
	private int mItemId;
	/**
	 * One flag per parsed item, indexed by list position; null until onFinish runs.
	 */
	boolean[] read;
	
	private static final int ERROR_DIALOG_REQUEST_CODE = 1;
	/**
	 * Set when a detail screen returns; onPostResume then retries the provider install once and
	 * clears it.
	 */
	private boolean mRetryProviderInstall;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        updateSecurityProvider();
        mContext = this;
        
        mAnalytics = FirebaseSalemAnalytics.getInstance(this);
        
        summaryAdapter = new SimpleAdapter(this, R.layout.choice_row);
        setListAdapter(summaryAdapter);
        getListView().setOnItemClickListener(this);
        
        if(savedInstanceState != null) {
        	url = savedInstanceState.getString("url");
    		isPodcast = savedInstanceState.getBoolean("podcast");
    		sourceDet = savedInstanceState.getString("source");
    		// Saved state holds the item id as a string, so it is parsed back here, while the
    		// intent carries it as an int.
    		mItemId = Integer.parseInt(savedInstanceState.getString("ItemId"));
    		devoName = savedInstanceState.getString("devoName");
        } else {
        	// The intent must carry extras; url and source keep their empty defaults when those
        	// keys are absent.
        	if(getIntent().getExtras().getString("url") != null)
        		url = getIntent().getExtras().getString("url");
    		isPodcast = getIntent().getExtras().getBoolean("podcast");
    		devoName = getIntent().getExtras().getString("devoName");
    		if(getIntent().getExtras().getString("source") != null)
    			sourceDet = getIntent().getExtras().getString("source");
    		
    		mItemId = getIntent().getIntExtra("ItemId", 0);
        }
        // Stays up until onFinish, RefreshHandler or onStop dismisses it.
        dialog = ProgressDialog.show(this, "", getString(R.string.fetching), true);
        
        loadRssContent(url);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("url", url);
    	outState.putString("source", sourceDet);
    	outState.putBoolean("podcast", isPodcast);
    	outState.putBoolean("paid", paid);
    	// Stored as a string to match the parse in onCreate.
    	outState.putString("ItemId", String.valueOf(mItemId));
    	outState.putString("devoName", devoName);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	if(savedInstanceState != null) {
    		// paid is static, so the restored value is shared with every instance of this
    		// activity.
    		paid = savedInstanceState.getBoolean("paid");
    	}
    }
 
    @Override
	protected void onStart() {
		super.onStart();
		
		((DailyBibleApplication) getApplicationContext()).onActivityStarted(this);
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	if(mAnalytics != null)
		{
			mAnalytics.logView(getString(R.string.analytics_daily_bible_podcast));
			mAnalytics.logEvent("PodcastList_open", Util.getBundle());
		}
    }
	@Override
	protected void onStop() {
		// Dismissed here so a load still running leaves no dialog showing after the activity
		// stops.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		((DailyBibleApplication)getApplicationContext()).onActivityStopped(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bk__det_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
	 
		case R.id.bookmark:
			Intent intent = new Intent(this, BookmarkActivity.class);
			intent.putExtra("paid", Util.paid);
			intent.putExtra("tab", 2);
			startActivity(intent);
			break;
			
		case R.id.detback:
			finish();
			break;
			
		case R.id.detshare:
			spread();
			break;
			
		case R.id.adfree:
			Util.launchSupport(DailyBiblePodcastActivity.this, null);
			break;
	 
		}
	 
		// Every selection reports as handled, including ids not listed above.
		return true;
	}
	
	
	private void spread() {
		String message = Util.commonMessage;
		Util.sendEmail(this, message, Util.homelink, "Daily Bible on Mobile. ", false, false);
	}
	
	/**
	 * Adapter over DevotionItem rows; each row inflates a fresh layout and ignores convertView.
	 */
	private class SimpleAdapter extends ArrayAdapter<DevotionItem> {
		public SimpleAdapter(Context context, int textViewResourceId) {
	        super(context, textViewResourceId);
	    }
		
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            DevotionItem item = getItem(position);
            if (item != null) {
                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.choice_row, null);
                    TextView titleView = (TextView) v.findViewById(R.id.text);
                    titleView.setText(item.title);

                    // Opened rows switch to the default typeface; the length check covers
                    // positions that read does not yet cover.
                    if(read != null && read.length > position && read[position])
                    	titleView.setTypeface(Typeface.DEFAULT);
                    
                    TextView summary = (TextView) v.findViewById(R.id.about);
                    String summaryStr = "";
                    // podcasts and items without a description show date and duration instead
                    if(isPodcast || item.strippedDesc == "") {
	                    // Example: pubDate D and duration 12:30 give "D [12:30]"; with neither,
	                    // the summary view is hidden.
	                    if(item.pubDate != "")
	                    	summaryStr = item.pubDate;
	                    if(item.duration != "")
	                    	summaryStr += " [" + item.duration + "]";
	                    if(summaryStr != "")
	                        summary.setText(summaryStr);
	                    else
	                    	summary.setVisibility(View.GONE);
                    } else {
                    	summary.setText(item.strippedDesc);
                    }
            }
            return v;
        }
	}

	@Override
	public void onProviderInstalled() {
		// Reloads the feed once the security provider is ready.
		loadRssContent(url);
	}

	@Override
	public void onProviderInstallFailed(int errorCode, Intent intent) {
		if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
			// Recoverable error. Show a dialog prompting the user to
			// install/update/enable Google Play services.
			GooglePlayServicesUtil.showErrorDialogFragment(
					errorCode,
					this,
					ERROR_DIALOG_REQUEST_CODE,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// The user chose not to take the recovery action
							onProviderInstallerNotAvailable();
						}
					});
		} else {
			// Google Play services is not available.
			onProviderInstallerNotAvailable();
		}
		
	}
	
	@Override
    protected void onPostResume() {
        super.onPostResume();
        if (mRetryProviderInstall) {
            // We can now safely retry installation.
            ProviderInstaller.installIfNeededAsync(this, this);
        }
        // Cleared on every resume so the retry runs at most once per return from a detail screen.
        mRetryProviderInstall = false;
    }
	
	private void onProviderInstallerNotAvailable() {
		
		Log.e("PROVIDER", "error not available");
	}
	
	/**
	 * Closes an item and keeps it only when it has a url; in podcast mode the text after the last
	 * dot must not begin with pdf, so "a.pdf?x" is dropped, and a url with no dot at all is
	 * dropped too.
	 */
	public void onEndTag(String localName) {
		if (localName.equalsIgnoreCase("item")) {
			if(newsItem != null && newsItem.url != null) {
				if(!isPodcast) {
					devotionItems.add(newsItem);
				} else {
					// podcast items linking to pdf files are skipped
					int lastDot = newsItem.url.lastIndexOf(".");
					if(lastDot != -1) {
						String endStr = newsItem.url.substring(lastDot + 1);
						if(!endStr.startsWith("pdf"))
							devotionItems.add(newsItem);
					}
				}}
			// Reset even when the item was rejected, so the next item starts empty.
			newsItem = null;
			inItem = false;
		}
	}
	
	public void onFinish() {
		
	    if(dialog != null && dialog.isShowing()) {
	    	dialog.dismiss();
	    }
		// Sized to the final item count, keeping the flags of a reload; flags are set by list
		// position in onItemClick after RefreshHandler has sorted the list.
		read = read == null ? new boolean[devotionItems.size()] : Arrays.copyOf(read, devotionItems.size());
	}
	
	public void onStartTag(String localName, String body) {
		if(isPodcast){
			if(localName.equalsIgnoreCase("enclosure")) {
				// reads the quoted value of the url attribute
				try {
					int urlLoc = body.indexOf("url");
					if(urlLoc != -1 && newsItem != null) {
						int quoteStart = body.indexOf('"', urlLoc);
						
						// A single quote is tried only when no double quote follows the attribute
						// name.
						if(quoteStart == -1)
							quoteStart = body.indexOf('\'', urlLoc);
						if(quoteStart != -1) {
							// The pre-increment moves quoteStart past the opening quote so the substring
							// leaves out both quotes.
							int quoteEnd = body.indexOf('"', ++quoteStart);
							if(quoteEnd == -1)
								quoteEnd = body.indexOf('\'', quoteStart);
							if(quoteEnd != -1)
								newsItem.url = body.substring(quoteStart, quoteEnd);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Only sets flags; item fields are filled by onText and the item is closed in onEndTag.
	 */
	public void onStartTag(String localName) {
		if (localName.equalsIgnoreCase("channel")) {
			inChannel = true;
		} else if(localName.equalsIgnoreCase("item")) {
			inItem = true;
		}
	}
	
	/**
	 * Dispatches element text by name; most branches need an existing newsItem, which only a title
	 * creates.
	 */
	public void onText(String result, String localName) {
		try {
				if(inItem) {
					if (localName.equalsIgnoreCase("title")){
							if(newsItem == null)
								newsItem = new DevotionItem();
							// XML entities are decoded first, then HTML 4.0 entities on the
							// result.
							newsItem.title = Entities.HTML40.unescape(
									Entities.XML.unescape(result));
					} else if (localName.equalsIgnoreCase("description") || localName.equalsIgnoreCase("itunes:summary")) {
						if(newsItem != null) {
							newsItem.description = Entities.XML.unescape(result);
							newsItem.strippedDesc = newsItem.description;
							// Markup is stripped only when a '<' is present; otherwise the text is
							// used as it is.
							if(newsItem.description.indexOf('<') != -1)
								newsItem.strippedDesc = XmlStripper.getText(newsItem.description);
						}
					} else if (localName.equalsIgnoreCase("link") && newsItem != null && !isPodcast){
						 	// Outside podcast mode the link text is the item url; podcasts take
						 	// theirs from the enclosure tag.
						 	newsItem.url = result;
	            	} else if (localName.equalsIgnoreCase("pubDate") && newsItem != null){
				   	  		// keeps only the date, dropping the time of day
				   	  		int indexOfColon = result.indexOf(":");
				   	  		// Text up to the first colon is cut back to its last space, so "D
				   	  		// HH:MM:SS Z" keeps only "D"; text without a colon is kept whole.
				   	  		if(indexOfColon != -1) {
				   	  			result = result.substring(0, indexOfColon);
				   	  			
				   	  			int lastSpace = result.lastIndexOf(' ');
				   	  			if(lastSpace != -1)
				   	  				result = result.substring(0, lastSpace);
				   	  		}
				   	  		newsItem.pubDate = result;
				   	  } else if (localName.contains("duration")){
			   	  			// Any element whose name contains duration matches, such as the
			   	  			// prefixed itunes:duration.
			   	  			if(newsItem != null)
			   	  				newsItem.duration = result;
			   	  	}
				}
				else if(inChannel && localName.equalsIgnoreCase("title") && podcastTitle == null) {
						podcastTitle = result;
					}
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Publishes devotionItems into the adapter on the main thread; refresh replaces any pending
	 * message, so several quick calls lead to one redraw.
	 */
	class RefreshHandler extends Handler {
		
			@Override
			public void handleMessage(Message msg) {
				
				if(devotionItems != null && devotionItems.size() > 0) {
					try {
						// newest items first
						Collections.sort(devotionItems, new Comparator<DevotionItem>() {
							
							@Override
							public int compare(DevotionItem d1, DevotionItem d2) {
								// Matches the date left by onText after the time is cut; if either
								// date fails to parse the pair compares equal.
								SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
								Date date1 = new Date();
								Date date2 = new Date();
								try {
									date1 = dateFormat.parse(d1.pubDate);
									date2 = dateFormat.parse(d2.pubDate);
								} catch (Exception e) {
									e.printStackTrace();
									return 0;
								}
							    // Arguments are reversed to give descending order, newest first.
							    return date2.compareTo(date1);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					// Cleared before adding so repeated refreshes do not duplicate rows.
					summaryAdapter.clear();
					summaryAdapter.notifyDataSetChanged();
					for(DevotionItem item : devotionItems)
						summaryAdapter.add(item);
				} catch (ConcurrentModificationException e ) {
					e.printStackTrace();
				}
			
			if(podcastTitle != null) {
				// Html.fromHtml decodes any markup or entities left in the channel title.
				String podTitle = Html.fromHtml(podcastTitle.toString()).toString();
				TextView tv = (TextView) (findViewById(R.id.podTitle));
				tv.setText(podTitle);
			}
			
			summaryAdapter.notifyDataSetChanged();
				
				if(dialog != null)
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			
			/**
			 * Drops any pending redraw and schedules one after delayMillis; every caller here
			 * passes 10.
			 */
			public void refresh(long delayMillis) {
				this.removeMessages(0);
				sendMessageDelayed(obtainMessage(0), delayMillis);
			}
	}
	
	 private void updateSecurityProvider() {
	    }
	 
	/** One queue for the feed loads, stopped when the activity is destroyed. */
	private RequestQueue mQueue;

	/**
	 * Queues a GET for path on the activity's Volley queue; Volley delivers the response on the
	 * main thread, where it is parsed through this activity's listener methods and followed by a
	 * redraw.
	 */
	private void loadRssContent(String path) {
		
		try {
			if (mQueue == null)
				mQueue = Volley.newRequestQueue(mContext.getApplicationContext());
			StringRequest request = new StringRequest(Request.Method.GET, path,new Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	            	// Cleared only once a response arrives, so a failed load keeps the earlier
	            	// items.
	            	if(!devotionItems.isEmpty())
						devotionItems.clear();
	            	XmlParser.parse(response, DailyBiblePodcastActivity.this);
	            	mRedrawHandler.refresh(10);
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	NetworkResponse response = error.networkResponse;
	            	// follow redirects; a temporary redirect also updates the stored feed url
	            	if (response != null && (response.statusCode == 302
	                        || response.statusCode == 301
	                        || response.statusCode == 307)) {
	            		String newUrl = response.headers.get("Location");
	            		// Only a 307 rewrites the stored url; 301 and 302 are followed without
	            		// storing the new address.
	            		if(response.statusCode == 307 && newUrl != null) {
							DevotionManager.get(mContext).updateObjectUrl(mItemId, newUrl);
						}
	            		loadRssContent(newUrl);
	            	}
	            	error.printStackTrace();
	            	// A redraw is scheduled even after a failure, so the handler still dismisses
	            	// the progress dialog.
	            	mRedrawHandler.refresh(10);
	            }
	        });
			// 10 second timeout with one retry.
			request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	        mQueue.add(request);
		} catch (Exception e ) {
			mRedrawHandler.refresh(10);
			e.printStackTrace();
		}
		
	}
	
   String getContent(String url) {
		String xml = "";
		try {
			xml = fetchPage(url);
		} catch (Exception e) {
			try
			{
				BufferedInputStream input = new BufferedInputStream(new URL(url).openConnection().getInputStream(), 1024);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
				byte[] buffer = new byte[512];
				// Copies the stream in 512-byte chunks until read returns -1.
				while (true)
				{
					int current = input.read(buffer);
					if (current == -1)
						break;
					bytes.write(buffer, 0, current);
				}
				try
				{
					// Decoded as UTF-8, falling back to the platform default charset if that
					// decoding throws.
					xml = bytes.toString("utf-8");
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
					xml = bytes.toString();
				}
		
				input.close();
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return xml;
	}
	
	String fetchPage(String url) throws Exception {
		String html = "";
		try {
			HttpClient httpclient = getNewHttpClient();
			HttpGet httpget = new HttpGet(url);
			
			// BasicResponseHandler returns the body as a string and throws for statuses of 300 and
			// above, which the catch turns into an empty result.
			html = httpclient.execute(httpget, new BasicResponseHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return html;
	}
	
	/**
	 * Builds an HTTP/1.1 client with a UTF-8 content charset, plain sockets on port 80 and the
	 * default SSL factory on 443, pooled by a thread-safe connection manager; any setup error
	 * falls back to a default client.
	 */
	public HttpClient getNewHttpClient() {
	    try {
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

	        BasicHttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8"); 
	        
	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

	        return new DefaultHttpClient(ccm, params);
	    } catch (Exception e) {
	        return new DefaultHttpClient();
	    }
	
	}
	
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Ignores positions outside the parsed list, such as a click before the list matches
		// devotionItems.
		if(position < 0 || position >= devotionItems.size())
			return;
        DevotionItem item = (DevotionItem) parent.getItemAtPosition(position);
		Intent browserIntent = null;
		if(isPodcast ) {
			browserIntent = new Intent(this, DailyBiblePodcastDisplayActivity.class);
		} else {
			browserIntent = new Intent(this, BookmarkDisplayActivity.class);
		}
		browserIntent.putExtra("url", item.url);
		browserIntent.putExtra("source", sourceDet);
		browserIntent.putExtra("title", item.title);
		browserIntent.putExtra("duration", item.duration);
		browserIntent.putExtra("date", item.pubDate);
		browserIntent.putExtra("title", item.title);
		browserIntent.putExtra("details", item.description);
		browserIntent.putExtra("paid", paid);
		// Marks the row as opened; the typeface change shows when onActivityResult redraws the
		// list.
		read[position] = true;
		
		// Request code 1 is the one onActivityResult checks before it schedules the provider retry
		// and the redraw.
		startActivityForResult(browserIntent, 1);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Redraws the rows so a row opened in onItemClick shows its new typeface.
    	summaryAdapter.notifyDataSetChanged();
    	if(requestCode == 1) {
    		mRetryProviderInstall = true;
    		mRedrawHandler.refresh(10);
		}
	}
}
