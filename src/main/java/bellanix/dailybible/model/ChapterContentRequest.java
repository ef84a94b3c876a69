/*
 * Wrapper whose payload key holds the ChapterContent of a chapter response.
 */
package bellanix.dailybible.model;

import com.google.gson.annotations.SerializedName;

public class ChapterContentRequest {
    @SerializedName("payload")
    public ChapterContent mPayload;
}
