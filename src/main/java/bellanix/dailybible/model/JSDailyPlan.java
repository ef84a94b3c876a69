/*
 * Gson target for the ".json" daily plan response, which DailyPlanHandler passes to
 * iDailyPlan.onResponse. It names the date, the plan and the translation and carries audio and
 * sharing links.
 */
package bellanix.dailybible.model;

import com.google.gson.annotations.SerializedName;

public class JSDailyPlan {

    @SerializedName("date")
    public String date;

    @SerializedName("planCode")
    public String planCode;

    @SerializedName("planName")
    public String planName;

    @SerializedName("translation")
    public String translation;

    @SerializedName("audioUrl")
    public String audioUrl;

    @SerializedName("shareLink")
    public String shareLink;

    @SerializedName("facebookShareUrl")
    public String facebookShareUrl;

    @SerializedName("twitterShareUrl")
    public String twitterShareUrl;

    @SerializedName("facebookAppId")
    public String facebookAppId;

    /**
     * The passage itself, as an HTML string.
     */
    @SerializedName("passageHtml")
    public String passageHtml;

}
