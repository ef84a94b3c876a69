/*
 * Gson target for a translation, used inside ChapterContent: its link, region code, title and
 * translation code.
 */
package bellanix.dailybible.model;

import com.google.gson.annotations.SerializedName;

public class Translation {
    @SerializedName("href")
    public String mHref;

    @SerializedName("regionCode")
    public String mRegionCode;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("translationCode")
    public String mTranslationCode;
}
