/*
 * An Android backup agent that backs up three SharedPreferences files and one database file, and
 * that also acts as the IBackup Backup loads to report changed data. onCreate registers both
 * helpers, and onBackup and onRestore run the helper logic while holding Backup.DB_LOCK, so they
 * don't overlap other code that takes the same lock.
 */
package bellanix.dailybible.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class DBBackupAgent extends BackupAgentHelper implements IBackup {
	// The names of the SharedPreferences files
	private String[] prefs = {"dbindex", "dailybible", "don"};
 
    // Allocate the helpers and add them to the backup agent
    @Override
    public void onCreate() {
    	try {
    		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, prefs);
			addHelper("DB_PREFS", helper);
			// FileBackupHelper resolves names against the app's files directory, so this relative
			// path reaches the sibling databases folder.
			addHelper("DB_DB", new FileBackupHelper(this, "../databases/BellanixDailyBible"));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void requestBackup(Context context) {
    	try {
    		BackupManager bm = new BackupManager(context);
    		// dataChanged only schedules a backup; the system later calls onBackup on the agent.
    		bm.dataChanged();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
    	try {
			synchronized (Backup.DB_LOCK) {
				// Any exception is printed and not rethrown, so a failed backup or restore ends
				// quietly.
				super.onBackup(oldState, data, newState);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
    	try {
			synchronized (Backup.DB_LOCK) {
		    	super.onRestore(data, appVersionCode, newState);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
