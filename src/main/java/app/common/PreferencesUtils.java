package app.common;

import android.annotation.TargetApi;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class PreferencesUtils {

	public static void copyPreferences(SharedPreferences in, SharedPreferences out) {
		copyPreferencesClearing(in, out, true);
	}
	
	/**
	 * With one editor, the clear is applied before the puts whatever the call order. apply writes
	 * to disk asynchronously.
	 */
	public static void copyPreferencesClearing(SharedPreferences in, SharedPreferences out, boolean clearOut) { 
		SharedPreferences.Editor editor = out.edit();
		if (clearOut) {
			editor.clear();
		}
		copyEntries(in, editor);
		editor.apply();
	}
	
	/**
	 * putStringSet needs API 11.
	 */
	@TargetApi(11)
	public static void copyEntries(SharedPreferences in, SharedPreferences.Editor editor) {
	        // Only the types SharedPreferences can store are copied; any other value is skipped. A
	        // Set is taken to hold Strings.
	        Map<String,?> entries = in.getAll();
	        for(Map.Entry<String,?> entry : entries.entrySet()) {
	            Object v = entry.getValue();
	            String key = entry.getKey();

	            if (v instanceof String) {
	                editor.putString(key, ((String) v));
	            } else if(v instanceof Set) {
	                editor.putStringSet(key, ((Set<String>) v));
	            } else if(v instanceof Integer) {
	            	editor.putInt(key, ((Integer) v));
	            } else if(v instanceof Long) {
	            	editor.putLong(key, ((Long) v));
	            } else if(v instanceof Float) {
	            	editor.putFloat(key, ((Float) v));
	            } else if(v instanceof Boolean) {
	            	editor.putBoolean(key, ((Boolean) v));
	            }
	        } 
	}
}
