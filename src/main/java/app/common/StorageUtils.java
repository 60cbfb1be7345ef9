/*
 * Returns the app-specific external directory path for a type, throwing when external storage is
 * unavailable.
 */
package app.common;

import android.content.Context;

import java.util.Objects;

public class StorageUtils {
    private StorageUtils() {

    }

	public static String getExternalDirPath(Context context, String type) {
		return Objects.requireNonNull(context.getExternalFilesDir(type)).getAbsolutePath();
	}

}
