/*
 * Reads and writes values in the single SharedPreferences file named by
 * DAILYBIBLE_PREFERENCES_KEY, opened with MODE_MULTI_PROCESS. Every save commits synchronously,
 * blocking the caller, and then requests a backup. Reads return "", false or 0 when the key is
 * absent.
 */
package bellanix.dailybible.util;

import android.content.Context;
import android.content.SharedPreferences;

import bellanix.dailybible.backup.Backup;

public class Preferences {

	public static final String DAILYBIBLE_PREFERENCES_KEY = "dailybible";

	/**
	 * The result is commit's, which is false if the write did not reach storage. A backup is
	 * requested either way. A NullPointerException, such as from a null context, is printed and
	 * yields false.
	 */
	public static boolean saveString(Context ctx, String key, String value){
		try{
			SharedPreferences prefs = ctx.getSharedPreferences(DAILYBIBLE_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putString(key, value);
			boolean success =  prefEditor.commit();
			Backup.requestBackup(ctx);
			return success;
		}catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}

	}
	
	public static boolean saveBoolean(Context ctx, String key, boolean value){
		try{
			SharedPreferences prefs = ctx.getSharedPreferences(DAILYBIBLE_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putBoolean(key, value);
			boolean success =  prefEditor.commit();
			Backup.requestBackup(ctx);
			return success;
        }catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
	}
	
	public static boolean saveInteger(Context ctx, String key, int value){
		try{
			SharedPreferences prefs = ctx.getSharedPreferences(DAILYBIBLE_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putInt(key, value);
			boolean success =  prefEditor.commit();
			Backup.requestBackup(ctx);
			return success;
		}catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean saveLong(Context ctx, String key, long value){
		try{
			SharedPreferences prefs = ctx.getSharedPreferences(DAILYBIBLE_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putLong(key, value);
			boolean success =  prefEditor.commit();
			Backup.requestBackup(ctx);
			return success;
		}catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}

	}
	
	/**
	 * An absent key and a stored empty string both return "".
	 */
	public static String getString(Context ctx, String key){
		SharedPreferences prefs = ctx.getSharedPreferences(DAILYBIBLE_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
		return prefs.getString(key, "");

	}

	public static boolean getBoolean(Context ctx, String key){
		SharedPreferences prefs = ctx.getSharedPreferences(DAILYBIBLE_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
		return prefs.getBoolean(key, false);
	}
	/**
	 * An absent key returns 0, as it also does in getLong.
	 */
	public static int getInteger(Context ctx, String key){
		SharedPreferences prefs = ctx.getSharedPreferences(DAILYBIBLE_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
		return prefs.getInt(key, 0);
	}
	
	public static long getLong(Context ctx, String key){
		SharedPreferences prefs = ctx.getSharedPreferences(DAILYBIBLE_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS);
		return prefs.getLong(key, 0);
	}
	
	/**
	 * The key is overwritten with "" rather than removed, which getString cannot tell apart from
	 * absent. This also requests a backup.
	 */
	public static void deleteString(Context ctx, String key){
		saveString(ctx, key, "");
	}

	/**
	 * Unlike the save methods, clearing requests no backup and does not catch a
	 * NullPointerException.
	 */
	public static void deleteAllPreferences(Context ctx){
		ctx.getSharedPreferences(DAILYBIBLE_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS)
				.edit()
				.clear()
				.commit();
	}
}
