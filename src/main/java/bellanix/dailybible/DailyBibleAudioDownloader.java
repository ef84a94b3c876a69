/*
 * Downloads audio over URL connections and writes it to files, either under fixed names in the
 * external storage root or at a path the caller gives. Each method opens the connection and copies
 * the stream in 16 KB chunks until read returns -1. It then reports the outcome through a
 * preferences editor, a boolean return value or a listener. All work blocks the calling thread, so
 * on Android these methods must be called off the main thread, where network access throws.
 */
package bellanix.dailybible;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DailyBibleAudioDownloader {

    /**
     * Saves to db_index.db in the external storage root. It returns saveAudio's result: true after
     * a full copy, false on any failure.
     */
    static boolean saveIndexAudio(String indexLink) {
        String storagePath = new File(Environment.getExternalStorageDirectory(), "db_index.db").getAbsolutePath();
        return saveAudio(indexLink, storagePath);
    }

    static void saveTodaysVerseAudio(String verseLink, SharedPreferences.Editor versionSharedPreferencesEditor) {

        // Only urls[0] is downloaded. A null or empty array makes that access throw inside the
        // try, so the catch logs it and no path is stored.
        String[] urls = DailyBibleFetcher.getAudioUrl(verseLink);

        try {

            URL audioUrl = new URL(urls[0]);
            URLConnection connection = audioUrl.openConnection();
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {

                byte[] buffer = new byte[16384];
                File file = new File(Environment.getExternalStorageDirectory(), "db_verse.db");
                if (!file.exists()) {
                    file.createNewFile();
                }

                // Opening the stream truncates any existing file, so each call overwrites the
                // previous verse audio.
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                int chunkSize = 0;
                while ((chunkSize = inputStream.read(buffer)) != -1) {

                    fileOutputStream.write(buffer, 0, chunkSize);
                }

                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
                // The path is recorded only after the whole copy has finished; commit writes
                // synchronously.
                versionSharedPreferencesEditor.putString("dailybible.today", file.getAbsolutePath());
                versionSharedPreferencesEditor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void saveTodaysPlanAudio(String planLink, SharedPreferences.Editor versionSharedPreferencesEditor) {

        String[] urls = DailyBibleFetcher.getAudioUrl(planLink);
        if (urls != null) {

            // i counts only completed downloads and names the next file, so the files are numbered
            // without gaps. With three URLs where the second fails, the first and third land in
            // db_plan0.db and db_plan1.db, and the count is 2. A failed download leaves i
            // unchanged, so its partial file is overwritten by the next one.
            int i = 0;

            for (String urlValue : urls) {

                try {

                    URL audioUrl = new URL(urlValue);
                    URLConnection connection = audioUrl.openConnection();
                    connection.connect();

                    InputStream inputStream = connection.getInputStream();
                    if (inputStream != null) {

                        byte[] buffer = new byte[16384];
                        File file = new File(Environment.getExternalStorageDirectory(), "db_plan" + i + ".db");
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);

                        int chunkSize = 0;
                        while ((chunkSize = inputStream.read(buffer)) != -1) {

                            fileOutputStream.write(buffer, 0, chunkSize);
                        }

                        fileOutputStream.flush();
                        fileOutputStream.close();
                        inputStream.close();
                        i++;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Written even when the count is 0. When getAudioUrl returns null this is skipped
            // entirely, so the stored count stays as it was.
            versionSharedPreferencesEditor.putInt("dailybible.plancount", i);
            versionSharedPreferencesEditor.commit();
        }

    }

    /**
     * Reports through the listener: onSavedAudio with the path after a full copy, or onError when
     * the connection gives no stream or any step throws. If onSavedAudio itself throws, the catch
     * also calls onError.
     */
    public static void saveAudioFile(String audioLink, final String storagePath, DownloaderListener downloaderListener) {

        try {

            URL audioUrl = new URL(audioLink);
            URLConnection connection = audioUrl.openConnection();
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {

                byte[] buffer = new byte[16384];
                File file = new File(storagePath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // The finally closes both streams even when a read or write fails midway. The
                // exception still reaches the outer catch, so a partial file can remain at
                // storagePath.
                try {

                    int chunkSize = 0;
                    while ((chunkSize = inputStream.read(buffer)) != -1) {

                        fileOutputStream.write(buffer, 0, chunkSize);
                    }

                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                    inputStream.close();
                }
                downloaderListener.onSavedAudio(storagePath);
            } else {
                downloaderListener.onError(storagePath);
            }

        } catch (Exception e) {

            e.printStackTrace();
            downloaderListener.onError(storagePath);
        }
    }

    /**
     * Does the same copy as saveAudioFile, but returns the outcome as a boolean instead of calling
     * a listener.
     */
    static boolean saveAudio(String audioLink, final String storagePath) {

        try {
            URL audioUrl = new URL(audioLink);
            URLConnection connection = audioUrl.openConnection();
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {

                byte[] buffer = new byte[16384];
                File file = new File(storagePath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    int chunkSize = 0;
                    while ((chunkSize = inputStream.read(buffer)) != -1) {

                        fileOutputStream.write(buffer, 0, chunkSize);
                    }

                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                    inputStream.close();
                }
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the connection gives no stream or any step throws.
        return false;

    }

    /**
     * Callback pair for saveAudioFile. Both methods receive the target path and run on the thread
     * that did the download.
     */
    public interface DownloaderListener {

        void onSavedAudio(String storagePath);

        void onError(String storagePath);
    }
}
