/*
 * Keeps the database's devotion and podcast rows in step with incoming lists and hands back their
 * rows as LiveData. One shared instance is built lazily from the application context and takes
 * both DAOs from the AppDatabase instance. Every write method starts a new thread and returns at
 * once, giving the caller no completion signal. Reads go straight to the DAOs and pick a full or
 * default query by a flag.
 */
package bellanix.dailybible.util;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import bellanix.dailybible.model.Devotion;
import bellanix.dailybible.model.Podcast;
import bellanix.dailybible.room.AppDatabase;
import bellanix.dailybible.room.dao.DevotionDao;
import bellanix.dailybible.room.dao.PodcastDao;

public class DevotionManager {

    private Context  mContext;
    private AppDatabase mDb;
    private DevotionDao mDevotionDao;
    private PodcastDao mPodcastDao;
    private static DevotionManager sInstance = null;
    private ArrayList<Devotion> mDevotions;
    private ArrayList<Podcast> mPodcasts;

   private DevotionManager(Context c) {
        // The application context is kept instead of the passed one, so the long-lived instance
        // does not hold an Activity.
        mContext = c.getApplicationContext();

        mDevotions = new ArrayList<>();
        mPodcasts = new ArrayList<>();
        mDb = AppDatabase.getInstance(c.getApplicationContext());
        mDevotionDao = mDb.devotionDao();
        mPodcastDao = mDb.podcastDao();

    }
    /**
     * Only the first call builds the instance; later calls return it and ignore their context
     * argument.
     */
    public static DevotionManager get(Context c){
        if (sInstance == null) {
            sInstance = new DevotionManager(c);
        }
        return sInstance;

    }

    /**
     * For each incoming devotion the stored row with the same id is looked up. If it exists, only
     * feed URL, host name and name are copied onto it, so its other fields survive. If it does not
     * exist, the incoming object is queued for insert. Then updates, inserts and deleteDifferent
     * run in that order. Example: stored ids 1 and 2 with incoming 2 and 3 gives an update for 2,
     * an insert for 3, and deleteDifferent([2,3]). A null or empty list does nothing.
     */
    public void setDevotions(final ArrayList<Devotion> devotions){

        new Thread(() -> {
            if(devotions != null && devotions.size() > 0) {
                List<Devotion> toInsert = new ArrayList<>();
                List<Devotion> toUpdate = new ArrayList<>();
                // The array is sized to the incoming count, and i advances once per item, so every
                // slot holds an incoming id.
                int[] idList = new int[devotions.size()];
                int i = 0;
                for (Devotion devo : devotions) {

                    idList[i] = devo.getId();
                    i++;
                    Devotion stored = mDevotionDao.getDevotionById(devo.getId());
                    if (stored != null) {

                        stored.setFeedUrl(devo.getFeedUrl());
                        stored.setHostName(devo.getHostName());
                        stored.setDevotionName(devo.getDevotionName());
                        toUpdate.add(stored);
                    } else {
                        toInsert.add(devo);

                    }
                }
                mDevotionDao.updateDevotion(toUpdate);
                mDevotionDao.setDevotions(toInsert);
                // This runs last, after the inserts, with the ids of every incoming devotion.
                mDevotionDao.deleteDifferent(idList);
            }

        }).start();
    }

    /**
     * True selects getDevotions and false selects getDefaultDevotions.
     */
    public LiveData<List<Devotion>> getDevotions(boolean showAll){
        if (showAll)
            return mDevotionDao.getDevotions();
        else
            return mDevotionDao.getDefaultDevotions();
    }


    public LiveData<List<Podcast>> getPodcasts(boolean showAll){
        if (showAll)
            return mPodcastDao.getPodcasts();
        else
            return mPodcastDao.getDefaultPodcasts();
    }


    /**
     * Uses the same merge as setDevotions, by podcast id: update, then insert, then
     * deleteDifferent with all incoming ids. A null or empty list does nothing.
     */
    public void setPodcasts(final ArrayList<Podcast> podcasts){
        new Thread(() -> {
            if (podcasts != null && podcasts.size() > 0) {
                List<Podcast> toInsert = new ArrayList<>();
                List<Podcast> toUpdate = new ArrayList<>();
                int[] idList = new int[podcasts.size()];
                int i = 0;
                for (Podcast podcast : podcasts) {

                    idList[i] = podcast.getId();
                    i++;
                    Podcast stored = mPodcastDao.getPodcastById(podcast.getId());
                    if (stored != null) {

                        stored.setFeedUrl(podcast.getFeedUrl());
                        stored.setHostName(podcast.getHostName());
                        stored.setPodcastName(podcast.getPodcastName());
                        toUpdate.add(stored);
                    } else {
                        toInsert.add(podcast);

                    }
                }
                mPodcastDao.updatePodCast(toUpdate);
                mPodcastDao.setPodcasts(toInsert);
                mPodcastDao.deleteDifferent(idList);
            }
        }).start();
    }

    /**
     * The list is handed to the DAO unchanged on a new thread.
     */
    public void updateDevotion(final List<Devotion> devotions){
        new Thread(() -> mDevotionDao.updateDevotion(devotions)).start();
    }

    public void updatePodcast(final List<Podcast> podcasts){
        new Thread(() -> mPodcastDao.updatePodCast(podcasts)).start();
    }




    /**
     * Only the podcast with this id is looked up; if none exists nothing is written.
     */
    public void updateObjectUrl(final int objectId, String url){

        new Thread(() -> {
            Log.d("DEVOS","Update devo");
            Podcast podcast = mPodcastDao.getPodcastById(objectId);
            if (podcast != null) {
                podcast.setFeedUrl(url);
                mPodcastDao.updatePodCast(podcast);
            }

        }).start();
    }
}
