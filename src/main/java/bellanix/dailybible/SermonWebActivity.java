/*
 * Sermon browser that shows a sermon list in a WebView and plays sermon audio through a separately
 * running media service. onCreate starts and binds DailyBibleMediaService. Once connected, the
 * player proxy gets playerListener, whose callbacks arrive on binder threads and post toolbar and
 * seek bar updates to the main thread through handler. play fetches a sermon detail page off the
 * main thread, pulls the mp3 link and title out of its HTML, and hands them to the player. The
 * topic or speaker mode indexes sermonLinks and is switched from a one-item slide-in drawer or the
 * options menu.
 */
package bellanix.dailybible;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.dorrerex.billing_android_sdk.SalemBillingViewModel;
import com.dorrerex.billing_android_sdk.SalemBillingViewModelFactory;

import bellanix.dailybible.qa.ActionItem;
import bellanix.dailybible.qa.QuickAction;

public class SermonWebActivity extends AppCompatActivity {
    /**
     * The mode values double as indexes into sermonLinks, so they must stay 0 and 1.
     */
    final private int TOPIC_MODE = 0;
    final private int SPEAKER_MODE = 1;
    private boolean drawerOpen;
    private Animation drawerOpenAnimation;
    private ListView mDrawerList;
    private ArrayAdapter<String> drawerAdapter;
    private View drawerIcon;
    private int sermonMode = TOPIC_MODE;
    /**
     * These are defaults only; onCreate may replace either entry with a value stored in
     * preferences.
     */
    String sermonLinks[] = new String[]{"http://www.sermonaudio.com/android/topiclist.asp",
            "http://www.sermonaudio.com/android/speakerlist.asp"};
    boolean isPlaying;
    WebView webView;
    DailyPlayer dailyPlayer;
    SeekBar seekbar;
    Handler handler;
    View toolbar;
    private SalemBillingViewModel billingViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web);

        // The billing view model is scoped to this activity and is used only when a donate product
        // is chosen.
        billingViewModel = new ViewModelProvider(this, new SalemBillingViewModelFactory(getApplication())).get(SalemBillingViewModel.class);

        // Starting the service as well as binding it keeps it running after this activity unbinds
        // in onDestroy.
        startService(new Intent(this, DailyBibleMediaService.class));
        bindService(new Intent(this, DailyBibleMediaService.class), mConnection,
                Context.BIND_AUTO_CREATE);

        SharedPreferences prefs = getSharedPreferences("dailybible", MODE_PRIVATE);

        // Stored "SerT" and "SerS" values override the topic and speaker list addresses. Keys that
        // are absent keep the defaults.
        sermonLinks[0] = prefs.getString("SerT", sermonLinks[0]);
        sermonLinks[1] = prefs.getString("SerS", sermonLinks[1]);

        // The handler is created on the main thread, so work posted from binder callbacks and
        // worker threads runs on the UI thread.
        handler = new Handler();

        toolbar = findViewById(R.id.ser_toolbar);

        seekbar = (SeekBar) findViewById(R.id.progressbar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Seeking is skipped before the service connects and after it disconnects.
                if (dailyPlayer == null)
                    return;
                //When play back is active set seekbar position if the tracking is on.
                Thread th = new Thread() {
                    public void run() {
                        try {
                            // The seek is a cross-process call, so it runs on a worker thread
                            // instead of blocking the UI. Failures are only printed.
                            dailyPlayer.seekTo(seekBar.getProgress());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                th.start();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        findViewById(R.id.serplay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops only if something is playing, but the toolbar is hidden either
                // way.
                if (dailyPlayer != null) {
                    try {
                        if (dailyPlayer.isPlaying())
                            dailyPlayer.stop(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                toolbar.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.sersupp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is refilled on every click, so its action list never grows.
                // mQuickAction is assigned later in onCreate, but clicks can only arrive after
                // onCreate has returned.
                mQuickAction.clearActions();
                mQuickAction.addActionItem(donateAction);
                mQuickAction.addActionItem(suppBibleAction);
                mQuickAction.show();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new DailyWebView(this));
        webView.getSettings().setJavaScriptEnabled(true);
        // The activity always opens in topic mode, whatever mode was used last.
        loadSermons(TOPIC_MODE);

        mQuickAction = new QuickAction(findViewById(R.id.sersupp));

        // create and add the donate action item
        donateAction = new ActionItem();
        donateAction.setTitle("Donate");
        donateAction.setIcon(getResources().getDrawable(R.drawable.donate));
        donateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen product id from Util.launchSupport goes to the billing view model,
                // which starts the purchase flow from this activity.
                Util.launchSupport(SermonWebActivity.this, new PurchaseResponse() {
                    @Override
                    public void onSkuSelected(String sku) {
                        billingViewModel.launchBillingFlow(SermonWebActivity.this, sku);
                    }
                });
                mQuickAction.dismiss();
            }
        });

        // create and add other apps action item
        suppBibleAction = new ActionItem();
        suppBibleAction.setTitle("Apps");
        suppBibleAction.setIcon(getResources().getDrawable(R.drawable.apps));
        suppBibleAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.apps-vendor.example/trymore.htm"));
                startActivity(i);
                mQuickAction.dismiss();
            }
        });

        mQuickAction.setAnimStyle(4);

        drawerOpenAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        drawerOpenAnimation.setDuration(250);

        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // use pre-definded listview item layout.
        drawerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mDrawerList.setAdapter(drawerAdapter);

        drawerIcon = findViewById(R.id.drawerIcon);
        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is hidden while the drawer is open, so in practice the drawer closes
                // through an item click or a touch outside it.
                if (!drawerOpen)
                    openDrawer();
                else
                    closeDrawer();
            }
        });
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View itemView, int position,
                                    long id) {
                closeDrawer();
                // The drawer holds a single entry, so any click switches to the other mode,
                // whatever the position.
                if (sermonMode != TOPIC_MODE)
                    loadSermons(TOPIC_MODE);
                else
                    loadSermons(SPEAKER_MODE);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only touch-down events are checked. The bounds test compares x against the drawer width,
        // treating the drawer as starting at the left edge. The event is still dispatched
        // afterwards, so a touch that closes the drawer also reaches the view beneath it.
        if (drawerOpen && event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean outside = (event.getX() > mDrawerList.getWidth())
                    || (event.getY() < mDrawerList.getTop())
                    || (event.getY() > mDrawerList.getTop()
                    + mDrawerList.getHeight());
            if (outside) {
                // user touched outside the drawer, close it
                closeDrawer();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void openDrawer() {
        drawerOpen = true;
        // The list is rebuilt on each opening so that it offers only the mode not currently shown.
        drawerAdapter.clear();
        if (sermonMode != TOPIC_MODE)
            drawerAdapter.add("Sort by Topic");
        else
            drawerAdapter.add("Sort by Speaker");

        drawerAdapter.notifyDataSetChanged();

        drawerIcon.setVisibility(View.GONE);
        mDrawerList.setVisibility(View.VISIBLE);
        mDrawerList.startAnimation(drawerOpenAnimation);
    }

    private void closeDrawer() {
        drawerOpen = false;
        drawerIcon.setVisibility(View.VISIBLE);
        mDrawerList.setVisibility(View.GONE);
    }


    private ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {

            // Turns the binder into the player interface. Every call on this proxy can throw,
            // which is why the calls are wrapped.
            dailyPlayer = DailyPlayer.Stub.asInterface(service);
            try {
                dailyPlayer.registerListener(playerListener);
                // When playback is already in progress on connect, the toolbar and bar appear at
                // once with the service's current duration and position.
                if (dailyPlayer.isPlaying()) {
                    toolbar.setVisibility(View.VISIBLE);
                    seekbar.setIndeterminate(false);
                    seekbar.setVisibility(View.VISIBLE);
                    seekbar.setMax(dailyPlayer.getDuration());
                    seekbar.setProgress(dailyPlayer.getProgress());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            // After this, every method that checks dailyPlayer for null becomes a no-op until the
            // service connects again.
            dailyPlayer = null;

        }
    };

    /**
     * These callbacks run on binder threads, so every view change is posted to handler rather than
     * done directly.
     */
    private DailyPlayerListener.Stub playerListener = new DailyPlayerListener.Stub() {
        public void onStart(final int duration) throws RemoteException {
            isPlaying = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    toolbar.setVisibility(View.VISIBLE);
                    seekbar.setVisibility(View.VISIBLE);
                    seekbar.setMax(duration);
                    seekbar.setProgress(0);
                }
            });
        }

        public void onProgress(final int position, final int duration) throws RemoteException {
            // If progress arrives without a prior start, for example after registering
            // mid-playback, onStart runs first so the bar gets its maximum.
            if (!isPlaying) {
                onStart(duration);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    toolbar.setVisibility(View.VISIBLE);
                    seekbar.setVisibility(View.VISIBLE);
                    seekbar.setProgress(position);
                }
            });
        }

        public void onFinish() throws RemoteException {
            isPlaying = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    toolbar.setVisibility(View.GONE);
                }
            });
        }

        public void onError() throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    seekbar.setVisibility(View.GONE);
                    Toast.makeText(SermonWebActivity.this, "Unable to play.\nPlease try later", Toast.LENGTH_LONG).show();
                }

            });
            // onFinish posts its runnable after the error toast's, so the toolbar is hidden after
            // the toast is shown, and isPlaying is cleared.
            onFinish();
        }

        public void onPrefetch() throws RemoteException {
        }
    };


    @Override
    protected void onDestroy() {
        // The listener is removed, when connected, before unbinding so the service stops calling
        // back into this activity. Playback itself continues because the service was also started.
        try {
            if (dailyPlayer != null) {
                dailyPlayer.removeListener(playerListener);
                dailyPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unbindService(mConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and leaves the activity only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void loadSermons(int mode) {
        // The user agent is set before every load. sermonMode is updated after loadUrl, which does
        // not wait for the page to load.
        webView.getSettings().setUserAgentString("Android SermonAudio.com 1.6.5");
        webView.loadUrl(sermonLinks[mode]);
        sermonMode = mode;
    }

    /**
     * These are created in onCreate before any click can reach them.
     */
    private QuickAction mQuickAction;
    ActionItem donateAction, suppBibleAction, otherAppsAction;

    // region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sermon_menu,
                menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the menu item for the other mode is shown.
        menu.findItem(R.id.topic).setVisible(sermonMode != TOPIC_MODE);
        menu.findItem(R.id.speaker).setVisible(sermonMode != SPEAKER_MODE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
            case R.id.back:
                finish();
                break;
            case R.id.speaker:
                loadSermons(SPEAKER_MODE);
                break;
            case R.id.topic:
                loadSermons(TOPIC_MODE);
                break;
        }
        // Returns true for every item, including ones not handled here.
        return true;
    }
    // endregion

    void play(final String detailPage) {
        // The page fetch and the player call are network and cross-process work, so they run on a
        // new thread. resetlist is then called in the page on the UI thread, whether or not
        // playback started.
        new Thread() {
            public void run() {
                String detailData = DailyPageFetcher.getSermonPage(detailPage);
                playSermon(detailData);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:resetlist()");
                    }
                });
            }
        }.start();
    }

    String getMp3(String detailData) {
        int index = detailData.indexOf("http://mp3");
        if (index != -1) {
            int end = detailData.indexOf("\"", index + 3);
            if (end != -1) {
                return detailData.substring(index, end).trim();
            }
        }
        return null;
    }

    String getTitle(String detailData) {
        String title = "Sermon : ";
        try {
            // The whole page is lowercased first, so the returned title is lowercase too. The
            // offset 7 is the length of "<title>", so "<TITLE> Grace </TITLE>" yields "Sermon :
            // grace". The site's domain text is then removed, and any exception leaves at least
            // "Sermon : ".
            detailData = detailData.toLowerCase();
            int index = detailData.indexOf("<title>");
            if (index != -1) {
                int end = detailData.indexOf("</title>");
                if (end != -1) {
                    title += detailData.substring(index + 7, end)
                            .trim();
                }
            }
            title = title.replaceAll("sermonaudio.com", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    String getVideo(String detailData) {
        int index = detailData.indexOf("http://video");
        if (index != -1) {
            int end = detailData.indexOf("\"", index + 3);
            if (end != -1) {
                return detailData.substring(index, end).trim();
            }
        }
        return null;
    }

    private void playSermon(String detailData) {
        // The player receives a one-element playlist plus the parsed title. Without a connection
        // the call is skipped.
        String mp3Link = getMp3(detailData);
        if (dailyPlayer != null) {
            try {
                dailyPlayer.play(new String[]{mp3Link}, getTitle(detailData));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
