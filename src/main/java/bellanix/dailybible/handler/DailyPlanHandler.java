/*
 * Fetches one day's reading plan from a web service and saves plans to the local Room database.
 * getDailyPlan sends two GET requests for the same version and date: one for the page body and one
 * for its ".json" form. The raw page text goes to onGetDailyPlan and the Gson-parsed JSDailyPlan
 * goes to onResponse on the listener given to setListener. savePlanData writes a JsdPlan through
 * the DAO on a background task and shows a toast once an id comes back.
 */
package bellanix.dailybible.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import bellanix.dailybible.Util;
import bellanix.dailybible.model.JSDailyPlan;
import bellanix.dailybible.model.JsdPlan;
import bellanix.dailybible.room.AppDatabase;
import bellanix.dailybible.room.dao.JsdPlanDao;

public class DailyPlanHandler {

    /**
     * Each callback fires only on success, and their order depends on which response arrives
     * first.
     */
    public interface iDailyPlan{
        void onGetDailyPlan(String planData);
        void onResponse(JSDailyPlan plan);
    }

    private iDailyPlan mListener;
    private Context mContext;
    private JsdPlanDao planDao;
    private RequestQueue mQueue;
    private AppDatabase mDb;

    public DailyPlanHandler(Context c){
        // Only the application context is kept, so the handler holds no Activity reference.
        mContext = c.getApplicationContext();
        mQueue = Volley.newRequestQueue(mContext);
        mDb = AppDatabase.getInstance(c);
        planDao = mDb.jsdPlanDao();
    }

    /**
     * Replaces any earlier listener and returns this, so the call can be chained after the
     * constructor.
     */
    public DailyPlanHandler setListener(iDailyPlan l){
        if(mListener != null)
            mListener = null;
        mListener = l;
        return this;
    }

    public void getDailyPlan(String version, String date){
        // For version "v" and date "d" this gives ".../dp/esv/v/d", and the JSON URL below gives
        // ".../dp/esv/v/d.json".
        String pageUrl = "https://www.versefeed.example/dp/esv/" + version + "/" + date;
        String jsonUrl = "https://www.versefeed.example/dp/esv/" + version + "/" + date + ".json";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, jsonUrl, null, response -> {
            Gson gson = new Gson();
            JSDailyPlan plan = gson.fromJson(response.toString(), JSDailyPlan.class);
            if(mListener != null)
                mListener.onResponse(plan);
        }, error -> { });

        StringRequest stringRequest = new StringRequest(Request.Method.GET, pageUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mListener != null)
                    mListener.onGetDailyPlan(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The timeout is 10 seconds with the default retry count, and a backoff multiplier of 1.0
        // keeps every retry at 10 seconds. Only the page request gets this policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        mQueue.add(stringRequest);
        mQueue.add(request);
    }

    public void savePlanData(JsdPlan plan){
        new SavePlanDataAsync(planDao, mContext).execute(plan);
    }

    /**
     * A static nested class keeps no reference to the handler, and the context is held only
     * weakly.
     */
    private static class SavePlanDataAsync extends AsyncTask<JsdPlan, Void, Long> {

        private JsdPlanDao planDao;
        private String title = "";
        private final WeakReference<Context> weakContext;

        public SavePlanDataAsync(JsdPlanDao dao, Context c){
            this.planDao = dao;
            weakContext = new WeakReference<>(c);
        }

        @Override
        protected Long doInBackground(JsdPlan... plans) {
            // The result stays -1 for a null plan, and onPostExecute treats -1 as nothing saved.
            long result = -1;
            JsdPlan plan = plans[0];
            if(plan != null){
                // A plan saved without data (a chapter) is named by its own title in the toast.
                title = plan.getTitle();
                if(plan.getData() != null && !plan.getData().isEmpty()){
                    title = Util.getTitle(plan.getData());
                }
                result = planDao.savePlan(plan);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Long id) {
            // Any id other than -1 counts as a save and shows "<title> Saved".
            if(id != -1){
                String text = title + " Saved";
                Toast.makeText(weakContext.get(), text, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
