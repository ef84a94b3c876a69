/*
 * The contract through which Backup asks a reflectively loaded implementation to request a backup.
 */
package bellanix.dailybible.backup;

import android.content.Context;

public interface IBackup {
    void requestBackup(Context context);
}
