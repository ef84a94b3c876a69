/*
 * Fetches the content of one Bible chapter from a remote JSON endpoint and publishes it through
 * one LiveData that lasts as long as the view model. getChapter creates that LiveData on first
 * use, starts a Volley GET built from version, book and chapter, and returns the same holder at
 * once. The result arrives later. The response is mapped with Gson through the ChapterRequest
 * wrapper, and its "payload" field becomes the published value. Network and parse errors are only
 * printed.
 */
package bellanix.dailybible.viewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import bellanix.dailybible.model.ChapterContent;

import org.json.JSONObject;

public class ChapterViewModel extends AndroidViewModel {

    private final String TAG = "ChapterViewModel";

    /**
     * Created on the first getChapter call and then reused, so every caller observes the same
     * object and each newly loaded chapter replaces the previous value.
     */
    private MutableLiveData<ChapterContent> data;
    private RequestQueue mQueue;
    /**
     * Filled by position: the first and second placeholders take strings, and the third takes the
     * chapter as a decimal integer.
     */
    private static final String BASE_URL = "https://bst-api.dorrerex.com/chapters/%1$s/%2$s/%3$d";

    public ChapterViewModel(@NonNull Application application) {
        super(application); // Pass the Application instance
    }

    public LiveData<ChapterContent> getChapter(String version, String book, int chapter) {
        if (data == null) {
            data = new MutableLiveData<>();
        }

        // Every call starts a new request, even for a chapter already loaded, and cancels the one
        // before it.
        loadChapter(version, book, chapter);
        return data;
    }

    private void loadChapter(String version, String book, int chapter) {
        String url = getRequestUrl(version, book, chapter);

        if (mQueue == null) mQueue = Volley.newRequestQueue(getApplication().getApplicationContext());
        // A chapter asked for earlier must not answer after this one.
        mQueue.cancelAll(TAG);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                this::parseResponseData, this::parseResponseError);

        // Ten-second timeout with one retry. The backoff multiplier is 1.0, so the retry also
        // waits ten seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        request.setTag(TAG);
        mQueue.add(request);
    }

    @Override
    protected void onCleared() {
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
    }

    // Parse the response data
    private void parseResponseData(JSONObject jsonObject) {
        Gson gson = new Gson();
        try {
            ChapterRequest payload = gson.fromJson(jsonObject.toString(), ChapterRequest.class);
            // A null mapping leaves the current value as it is.
            if (payload != null) {
                // setValue works here because Volley delivers listener callbacks on the main
                // thread.
                data.setValue(payload.data);
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    // Handle error from volley
    private void parseResponseError(VolleyError error) {
        error.printStackTrace();
    }

    // Generate url based on translation, book and chapter
    private String getRequestUrl(String version, String book, int chapter) {
        // Any empty part or a chapter of zero or less gives an empty string instead of a formatted
        // address.
        if (!version.isEmpty() && !book.isEmpty() && chapter > 0) {
            return String.format(BASE_URL, version, book, chapter);
        }

        return "";
    }

    // Convert to https protocol
    private String convertToHttpsProtocol(String url) {
        if (url != null && url.contains("http:")) {
            url = url.replace("http", "https");
        }

        return url;
    }

    /**
     * Mirrors the response shape: the chapter content sits under the "payload" key.
     */
    public class ChapterRequest {
        @SerializedName("payload")
        public ChapterContent data;
    }

}
