/*
 * Copies every entry of one SharedPreferences into another, optionally wiping the target first.
 * All entries go through one editor committed with apply, so the target changes asynchronously in
 * a single batch.
 */
package app.common;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Map;
import java.util.Set;

public class PreferencesUtils {

	public static void copyPreferences(SharedPreferences in, SharedPreferences out) {
		copyPreferencesClearing(in, out, true);
	}
	
	public static void copyPreferencesClearing(SharedPreferences in, SharedPreferences out, boolean clearOut) { 
		SharedPreferences.Editor editor = out.edit();
		if (clearOut) {
			// Android applies clear before any put on the same editor, so the copied entries
			// survive it.
			editor.clear();
		}
		copyEntries(in, editor);
		editor.apply();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyEntries(SharedPreferences in, SharedPreferences.Editor editor) {
	        Map<String,?> entries = in.getAll();
	        for(Map.Entry<String,?> entry : entries.entrySet()) {
	            Object value = entry.getValue();
	            String key = entry.getKey();

	            if (value instanceof String) {
	                editor.putString(key, ((String) value));
	            } else if(value instanceof Set) {
	                editor.putStringSet(key, ((Set<String>) value));
	            } else if(value instanceof Integer) {
	            	editor.putInt(key, ((Integer) value));
	            } else if(value instanceof Long) {
	            	editor.putLong(key, ((Long) value));
	            } else if(value instanceof Float) {
	            	editor.putFloat(key, ((Float) value));
	            } else if(value instanceof Boolean) {
	            	editor.putBoolean(key, ((Boolean) value));
	            }
	        } 
	}
}
