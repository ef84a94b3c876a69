/*
 * Supplies the verse of the day for a date key and a version index, checking the cache first.
 * getDailyVerse(key, version) looks the verse up in Room on a background task. On a hit it stores
 * the JSON and the key in Preferences and passes the parsed DailyVerse to the listener; on a miss
 * it calls getVerse. getVerse downloads the JSON, notifies the listener and stores the result
 * through save, which inserts only when no row exists yet for that date and version. One shared
 * instance is handed out by get.
 */
package bellanix.dailybible.handler;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import bellanix.dailybible.Util;
import bellanix.dailybible.model.DVerse;
import bellanix.dailybible.model.DailyVerse;
import bellanix.dailybible.room.AppDatabase;
import bellanix.dailybible.room.dao.DVerseDao;
import bellanix.dailybible.util.Preferences;

import org.json.JSONObject;

public class DailyVerseHandler {

    private Context mContext;
    private RequestQueue mQueue;
    /**
     * Created lazily by the first call to get and reused afterwards; later calls ignore the
     * context they pass.
     */
    private static DailyVerseHandler sInstance;
    private AppDatabase mDb;
    private DVerseDao verseDao;
    private iDailyVerse mDailyVerseListener;
    public interface iDailyVerse{
        void onGetDailyVerse(DailyVerse verse);
    }

    /**
     * Preference keys for the last verse JSON and the date key it belongs to; the code always
     * writes the two together.
     */
    public static final String VERSE_JSON_KEY = "dailybible.verse.json";
    public static final String LAST_UPDATE_JSON_KEY = "lastupdate.json";

    private DailyVerseHandler(Context c){
        mContext = c.getApplicationContext();
        mDb = AppDatabase.getInstance(c);
        verseDao = mDb.dVerseDao();
        mQueue = Volley.newRequestQueue(mContext);
    }

    public static DailyVerseHandler get(Context c){
        if(sInstance == null){
            sInstance = new DailyVerseHandler(c);
        }
        return sInstance;
    }

    public DailyVerseHandler setListener(iDailyVerse listener){
        mDailyVerseListener = listener;
        return this;
    }

    /**
     * The task captures the listener at creation, so a later setListener does not reach a cache
     * hit, although the network fallback does use the current listener.
     */
    public void getDailyVerse(String key, int version){
        new GetVerseDataAsync(key, version, verseDao, this, mDailyVerseListener).execute();
    }

    /**
     * Skips the cache and always fetches from the network.
     */
    public void getDailyVerse(String key, int version, String alternativeEndpoint, boolean isNotification){
        getVerse(key, version, alternativeEndpoint, isNotification);
    }

    /**
     * alternativeEndPoint must not be null, because isEmpty is called on it; an empty string
     * selects the primary URL.
     */
    private void getVerse(final String key, final int version, final  String alternativeEndPoint, final boolean isNotification){
        String versionQ = Util.versionsBases[version];
        // The version base and the key are joined with no separator, so base B and key K give
        // ".../BK.json".
        String primaryEndPoint = "https://www.versefeed.example/"+versionQ+key+".json";
        String endPoint = !alternativeEndPoint.isEmpty() ? alternativeEndPoint : primaryEndPoint;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, endPoint, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                DailyVerse verse = gson.fromJson(response.toString(), DailyVerse.class);
                if(verse != null){
                    if(isNotification){
                        // Only requests marked as notifications update the stored verse and its
                        // key.
                        Preferences.saveString(mContext,VERSE_JSON_KEY, response.toString());
                        Preferences.saveString(mContext,LAST_UPDATE_JSON_KEY, key);
                    }
                    if(mDailyVerseListener != null)
                        mDailyVerseListener.onGetDailyVerse(verse);
                    // The verse is saved under versionsLabels[version], the same label
                    // GetVerseDataAsync looks up, so a later cache lookup finds this download.
                    save(key, Util.versionsLabels[version], response.toString());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        });
        // The timeout is 10 seconds per try with the default retry count, and a backoff multiplier
        // of 1 keeps it from growing.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        if(mQueue == null)
            mQueue = Volley.newRequestQueue(mContext);
        mQueue.add(request);
    }

    private void save(final String date, final String version, final String data){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This check keeps one row per date and version, so a second download of the same
                // pair is not stored. The DAO calls run on a new thread instead of the main
                // thread.
                DVerse verse = verseDao.getVerse(date,version);
                if( verse == null) {
                    verse = new DVerse();
                    verse.setData(data);
                    verse.setDataType("json");
                    verse.setDvDate(date);
                    verse.setDvVer(version);
                    verseDao.saveVerse(verse);
                }
            }
        }).start();
    }

    private  static class GetVerseDataAsync extends AsyncTask<Void, Void, DailyVerse>{

        private String date;
        private int version;
        private DVerseDao verseDao;
        private WeakReference<DailyVerseHandler> weakParent;
        private iDailyVerse listener;
        private String dailyVerseData;

        public GetVerseDataAsync(String date, int version, DVerseDao dao, DailyVerseHandler handler, iDailyVerse listener){
            this.date = date;
            this.version = version;
            this.verseDao = dao;
            this.listener = listener;
            weakParent = new WeakReference<>(handler);
        }

        @Override
        protected DailyVerse doInBackground(Void... voids) {
            DVerse data = verseDao.getVerse(date, Util.versionsLabels[version]);
            // A row whose data is null or empty counts as a miss.
            if(data != null && data.getData() != null && !data.getData().isEmpty()){
                Preferences.saveString(weakParent.get().mContext, VERSE_JSON_KEY, data.getData());
                Preferences.saveString(weakParent.get().mContext, LAST_UPDATE_JSON_KEY, date);
                dailyVerseData = data.getData();
                Gson gson = new Gson();
                return gson.fromJson(data.getData(), DailyVerse.class);
            }
            return null;
        }

        @Override
        protected void onPostExecute(DailyVerse data) {
            if(data != null){
                listener.onGetDailyVerse(data);
            }
            else{
                // On a miss the verse is fetched from the network with isNotification set to true,
                // so the result also updates Preferences.
                weakParent.get().getVerse(date, version, "", true);
            }
        }
    }
}
