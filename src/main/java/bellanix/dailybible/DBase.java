/*
 * Writes a set of option values into the private "don" preferences file, then requests a backup of
 * the changed data.
 */
package bellanix.dailybible;

import android.content.Context;
import android.content.SharedPreferences;

import bellanix.dailybible.backup.Backup;

public class DBase {

	/**
	 * The keys used and lastshown append this number, so raising it creates new key names ("Usd55"
	 * now), and values saved under the old names are no longer read through these fields.
	 */
	static int version = 55;
	static String used = "Usd" + version;

	static String days = "days";
	static String interval = "interval";
	static String sku = "sku";
	static String details = "details";
	static String btn1 = "yes";
	static String btn2 = "no";
	static String lastshown = "lastshown" + version;

	/**
	 * sdays and sint must be decimal integers. Integer.parseInt throws NumberFormatException
	 * before commit, so on bad input nothing is saved and no backup is requested.
	 */
	public static void saveOptions(Context context, String sdays, String sint,
			String sksu, String sbtn1, String sbtn2, String sdetails) {
		SharedPreferences dbPreferences = context.getSharedPreferences("don",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor preferenceEditor = dbPreferences.edit();

		preferenceEditor.putInt(days, Integer.parseInt(sdays));
		preferenceEditor.putInt(interval, Integer.parseInt(sint));

		preferenceEditor.putString(sku, sksu);

		preferenceEditor.putString(btn1, sbtn1);
		preferenceEditor.putString(btn2, sbtn2);
		preferenceEditor.putString(details, sdetails);

		preferenceEditor.commit();
		
		Backup.requestBackup(context);

	}
}
