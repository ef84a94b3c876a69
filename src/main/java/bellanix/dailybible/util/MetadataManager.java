/*
 * Stores named string values through JsMetDao and calls it directly on the caller's thread.
 * putMeta updates an existing record in place or inserts a new one. getMeta returns the stored
 * record, and deleteMeta removes by name.
 */
package bellanix.dailybible.util;

import android.content.Context;

import bellanix.dailybible.model.JsMet;
import bellanix.dailybible.room.AppDatabase;
import bellanix.dailybible.room.dao.JsMetDao;

public class MetadataManager {

    @SuppressWarnings("unused")
    public static final String META_DV_VERSION = "version_";
    @SuppressWarnings("unused")
    public static final String META_DV_LAST = "last_";

    private AppDatabase mDb;
    private JsMetDao mDao;

    public MetadataManager(Context c){
        mDb = AppDatabase.getInstance(c);
        mDao = mDb.jsMetDao();
    }

    public JsMet getMeta(String name){

        return mDao.getMeta(name);
    }

    /**
     * When the name exists, only its value changes on the stored record; otherwise a new record
     * with this name and value is inserted.
     */
    public void putMeta(String name, String value){
        JsMet met = mDao.getMeta(name);
        if (met != null){
            met.setValue(value);
            mDao.update(met);
        }else{
            met = new JsMet();
            met.setName(name);
            met.setValue(value);
            mDao.insert(met);

        }
    }

    public void deleteMeta(String name){
        mDao.deleteMeta(name);
    }
}
