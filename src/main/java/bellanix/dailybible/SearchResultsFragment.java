/*
 * Shows one chapter fetched from the URL stored under URL_EXTRA in the fragment arguments. An
 * http: prefix on that URL is switched to https: before the request is made. Volley fetches the
 * URL as JSON, and Gson maps the object under payload into ChapterContent. That content fills the
 * title view and an HTML-formatted verse list in which each verse number is bold. The request
 * queue is created on the first load and stopped and cleared when the view is destroyed.
 */
package bellanix.dailybible;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import bellanix.dailybible.model.ChapterContent;

import org.json.JSONObject;

public class SearchResultsFragment extends Fragment {

    public static final String TAG = "CHAPTER_CONTENT";
    /**
     * Key under which callers place the chapter URL in the fragment arguments.
     */
    public static final String URL_EXTRA = "bellanix.dailybible.dailybible_chapter.url_extra";

    /**
     * Gson target whose single field receives the JSON object found under payload.
     */
    public class ChapterRequest {
        @SerializedName("payload")
        public ChapterContent data;
    }

    private View mView;
    private TextView mTitleTextView;
    private TextView mContentTextView;
    /** One queue for the view's requests, stopped when the view is destroyed. */
    private RequestQueue mQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search_results, container,false);
        mTitleTextView = (TextView)mView.findViewById(R.id.title_textView);
        mContentTextView = (TextView)mView.findViewById(R.id.content_textView);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String url = getArguments().getString(URL_EXTRA);
        Log.d(TAG, url);

        try{
            if(url.startsWith("http:")){
                url = url.replaceFirst("http:","https:");
            }
        }catch (NullPointerException err){
            err.printStackTrace();
        }
        Log.d(TAG, url);
        // An empty URL skips the request, leaving both views as they were inflated.
        if(!url.isEmpty()) loadChapterRequest(url);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // Nulling the queue after stopping it lets loadChapterRequest build a new one if the view
        // is created again.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadChapterRequest(String url) {
        if (mQueue == null)
            mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        Gson gson = new Gson();
                        try {
                            Log.d(TAG, response.toString());
                            // The response is turned back into a string so Gson can map it.
                            // Malformed content is only logged, and the views stay unchanged.
                            ChapterRequest content = gson.fromJson(response.toString(), ChapterRequest.class);
                            if (content != null) {
                                updateUI(content.data);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP failure that remains after the retries replaces the
                        // content with the default error message.
                        mContentTextView.setText(R.string.search_error_msg_default);
                    }
                });
        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * Builds one HTML string from all verses and renders it with Html.fromHtml. For example, a
     * verse with id 3 and text Text adds <b>3</b>. Text followed by a space, so the number shows
     * in bold.
     */
    private void updateUI(ChapterContent data) {
        mTitleTextView.setText(data.mTitle);
        StringBuilder versesText = new StringBuilder();
        for(ChapterContent.ChapterVerse v : data.mVerses){
            versesText.append("<b>").append(String.valueOf(v.mId)).append("</b>");
            versesText.append(". ");
            versesText.append(v.mText).append(" ");
        }
        mContentTextView.setText(Html.fromHtml(versesText.toString()));
    }
}
