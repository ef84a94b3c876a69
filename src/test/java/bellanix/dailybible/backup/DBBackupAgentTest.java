/*
 * Checks that saving a preference tells the platform there is backup data, and that the backup
 * agent registers two helpers. One helper backs up three preference groups and the other backs up
 * the database file. The helpers are reached by reflection on private fields of the platform's
 * helper classes, so these checks depend on those field names.
 */
package bellanix.dailybible.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.content.Context;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import bellanix.dailybible.util.Preferences;

/**
 * A plain Application replaces the app's own, so none of the app's start-up code runs before these
 * backup checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBBackupAgentTest {
    @Test
    public void backsUpThePreferencesAndTheDatabase() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // a saved preference asks the platform for a backup through the agent
        Preferences.saveString(ctx, "dailybible.version", "kjv");
        // The shadow BackupManager records dataChanged calls, so true here means the preference
        // save reached it.
        assertTrue(shadowOf(new BackupManager(ctx)).isDataChanged());

        // the platform's backup pass then runs the agent's two helpers: the preference files and the database file
        DBBackupAgent agent = BackupAgentController.of(new DBBackupAgent()).create().get();
        Map<String, Object> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        assertArrayEquals(new String[]{"dbindex", "dailybible", "don"},
                ReflectionHelpers.getField(helpers.get("DB_PREFS"), "mPrefGroups"));
        Object db = helpers.get("DB_DB");
        // The file helper keeps a directory and a list of names; joining the first name to that
        // directory gives the file it backs up.
        File file = new File((File) ReflectionHelpers.getField(db, "mFilesDir"), ((String[]) ReflectionHelpers.getField(db, "mFiles"))[0]);
        // Canonical paths are compared so that different spellings of the same database location
        // still match.
        assertEquals(ctx.getDatabasePath("BellanixDailyBible").getCanonicalPath(), file.getCanonicalPath());
    }
}
