/*
 * Holds a list of devotions and a list of podcasts together. The getters return the stored lists
 * themselves, so changes made through them show up here.
 */
package bellanix.dailybible.model;

import java.util.List;

public class DevotionData {
    private List<Devotion> mDevotions;
    private List<Podcast> mPodCasts;

    public List<Devotion> getDevotions() {
        return mDevotions;
    }

    public void setDevotions(List<Devotion> devotions) {
        this.mDevotions = devotions;
    }

    public List<Podcast> getPodCasts() {
        return mPodCasts;
    }

    public void setPodCasts(List<Podcast> podCasts) {
        this.mPodCasts = podCasts;
    }
}
