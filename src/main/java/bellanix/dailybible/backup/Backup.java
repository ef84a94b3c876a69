/*
 * Passes backup requests to an IBackup implementation that a static initializer loads by class
 * name when Util.getVersion() returns 8 or more. If loading fails or the version is lower,
 * requestBackup does nothing.
 */
package bellanix.dailybible.backup;

import android.content.Context;

import bellanix.dailybible.Util;

public class Backup {

	/**
	 * This is the shared monitor that the backup agent holds while it backs up or restores.
	 */
	public static Object DB_LOCK = new Object();
	private static final String BACKUP_AGENT = "bellanix.dailybible.backup.DBBackupAgent";
    static IBackup backup = null;
    
    static {
        if (Util.getVersion() >= 8) {
            try {
                // Instantiate DBBackupAgent by name if it is available.
                backup = (IBackup) Class.forName(BACKUP_AGENT).newInstance();
            } catch (Exception e) {
                // Not available at runtime; backup stays disabled.
                e.printStackTrace();
            }
        }
    }
    
    public static void requestBackup(Context context) {
        if (backup!=null) {
        	backup.requestBackup(context);
        }
    }
}
