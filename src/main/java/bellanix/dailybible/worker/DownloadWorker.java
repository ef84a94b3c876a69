/*
 * Downloads one audio file described by the work input and keeps JsDev database rows in step with
 * the outcome. The caller supplies the source URL, output path and description under the three
 * keys below. The downloader reports back by file name. On success the matching row gets the
 * description. On error the matching row is deleted. Rows are only looked up, never created, so a
 * row must already exist for either callback to change anything.
 */
package bellanix.dailybible.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import bellanix.dailybible.DailyBibleAudioDownloader;
import bellanix.dailybible.model.JsDev;
import bellanix.dailybible.room.AppDatabase;
import bellanix.dailybible.room.dao.JsDevDao;

public class DownloadWorker extends Worker {
    public static final String URL_ARG = "url.arg";
    public static final String OUTPUT_ARG = "output.arg";
    public static final String DESCRIPTION_ARG = "description.arg";

    public DownloadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        JsDevDao dao = AppDatabase.getInstance(getApplicationContext()).jsDevDao();
        JsDev jsDev = new JsDev();
        // getString returns null for a missing key, and the value is passed on unchanged.
        String url = getInputData().getString(URL_ARG);
        String filePath = getInputData().getString(OUTPUT_ARG);
        String desc = getInputData().getString(DESCRIPTION_ARG);

        Log.d("DB_WORKER", "Executing...");
        DailyBibleAudioDownloader.saveAudioFile(url, filePath, new DailyBibleAudioDownloader.DownloaderListener() {
            @Override
            public void onSavedAudio(String fileName) {
                // The lookup uses the file name the downloader reports, not the output path from
                // the input.
                JsDev dev = dao.getDev(fileName);
                if (dev != null) {
                    dev.setDescription(desc);
                    dao.update(dev);
                }
            }

            @Override
            public void onError(String fileName) {
                JsDev dev = dao.getDev(fileName);
                if (dev != null) {
                    dao.delete(dev);
                }
            }
        });

        return Result.success();
    }
}
