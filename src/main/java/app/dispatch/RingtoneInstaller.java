/*
 * Copies raw audio resources to .mp3 files in the public notifications folder, then finds or adds
 * the matching MediaStore audio row by file path. installDefaultRingtones drives the cycle: it
 * deletes a fixed list of old names, file and row, then installs three tones, each through
 * copyRawResource followed by registerRingtone. Registration writes the row's content URI to
 * "userPrefRingtoneUri", and for one title also to "prefsDefaultUri". getRingtoneFile is the one
 * place a name becomes a path, and deletion and registration both match rows on that same absolute
 * path.
 */
package app.dispatch;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.EncryptedPrefs;

import sg.gov.jalranix.RescuerApp.R;

import types.CaseTypes;

/**
 * Copies bundled audio into the public notifications directory and registers it in the media
 * store. The chosen URI is kept in encrypted preferences.
 */
public class RingtoneInstaller {

    /**
     * Used for raw resources and for the content resolver; held for the life of the object.
     */
    private Context context;
    private SharedPreferences prefs;

    public RingtoneInstaller(Context context) {
        this.context = context;
        // Every URI this class stores goes to these encrypted preferences.
        prefs = EncryptedPrefs.getPreferences(context);

    }

    /**
     * Installs a ringtone resource into the custom ringtones folder on the device storage. Then
     * registers the ringtone by inserting a record into the media store.
     *
     * @param resource the raw ringtone file to install
     * @param filename the name to be used in saving to the device and displayed in the ringtone picker
     */
    public void installRingtone(int resource, String filename) {
        // The copy comes first, because registration reads the file's length and path, so it must
        // follow a complete copy.
        File ringfile = copyRawResource(resource, filename);
        // A null file means the copy failed, and registration is skipped.
        if (ringfile != null)
            registerRingtone(ringfile, filename);
    }

    /**
     * Copies a file located in the raw folder of the app into the custom ringtones folder on the device storage.
     *
     * @param resource the raw ringtone file to copy
     * @param filename the name used when saving to the device
     * @return the target file, or null if it could not be written in full
     */
    public File copyRawResource(int resource, String filename) {
        InputStream inStream = context.getResources().openRawResource(resource);
        FileOutputStream outStream = null;
        File ringtone = null;
        try {
            ringtone = getRingtoneFile(filename);
            // Without an append flag, FileOutputStream truncates an existing file, so a reinstall
            // replaces the old bytes.
            outStream = new FileOutputStream(ringtone);
            // Copies in 1 KB chunks until read returns -1.
            byte[] buff = new byte[1024];
            int read = 0;

            // The loop also stops on a read of 0, which read returns only for an empty buffer.
            while ((read = inStream.read(buff)) > 0) {
                outStream.write(buff, 0, read);
            }

        } catch (IOException e) {
            // A copy that stopped part way is not returned, so it is not registered.
            ringtone = null;
            e.printStackTrace();
        } finally {
            // Both streams are closed even after a failed copy. A failed close is only logged and
            // does not change the result.
            if (inStream != null)
                try {
                    inStream.close();
                } catch (IOException e) {
                    Logger.logError("exception in");
                    e.printStackTrace();
                }
            if (outStream != null)
                try {
                    outStream.close();
                } catch (IOException e) {
                    Logger.logError("exception out");
                }
        }

        return ringtone;
    }

    /**
     * Builds a ContentValues collection used to insert data about a new ringtone into the media store.
     *
     * @param ringtoneFile the File object referencing the ringtone file
     * @param filename     the name of the ringtone to be displayed
     * @return a ContentValues object to be consumed by the ContentResolver for insertion into the media store
     */
    public ContentValues buildMediaValues(File ringtoneFile, String filename) {
        // The title is what the ringtone picker lists. The flags place it among notification
        // sounds, not alarms or music.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, filename);
        // Read after the copy, so it is the full file size in bytes.
        values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
        // Declared as MP3 to match the .mp3 name that getRingtoneFile gives.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        return values;
    }

    /**
     * Perform a query to the media store checking for a record containing the path of a specific File.
     *
     * @param ringtoneFile The File object to check the media library for
     * @param uri          The Uri where the query will be performed
     * @return a cursor over the matching records
     */
    public Cursor queryMediaByPath(File ringtoneFile, Uri uri) {
        // _ID must be in the projection, because registerRingtone reads it to build the stored
        // URI.
        final String[] contentProjection = new String[]{
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID
        };
        // Matches on the absolute path, the same value buildMediaValues writes into DATA.
        String where = MediaStore.Audio.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{ringtoneFile.getAbsolutePath()};
        // The resolver may return null here; registerRingtone's catch handles that.
        return context.getContentResolver().query(uri, contentProjection, where, selectionArgs, null);
    }


    /**
     * Runs only with external storage mounted, and any exception stops the rest silently. Each
     * fresh insert overwrites userPrefRingtoneUri, so when all three are new, the one installed
     * last ends up stored.
     */
    public void installDefaultRingtones() {
        try {
            // Without mounted external storage, nothing is deleted or installed.
            if (isExternalStorageMounted()) {
                //delete previous ringtone
                deleteRingtone(CaseTypes.CLEARED_RINGTONE_NAMES[0]);
                // Nine fixed entries of CLEARED_RINGTONE_NAMES, each cleared from disk and from
                // the media store. A name with no file is harmless.
                deleteRingtone(CaseTypes.CLEARED_RINGTONE_NAMES[1]);
                deleteRingtone(CaseTypes.CLEARED_RINGTONE_NAMES[2]);
                deleteRingtone(CaseTypes.CLEARED_RINGTONE_NAMES[3]);
                deleteRingtone(CaseTypes.CLEARED_RINGTONE_NAMES[4]);
                deleteRingtone(CaseTypes.CLEARED_RINGTONE_NAMES[5]);
                deleteRingtone(CaseTypes.CLEARED_RINGTONE_NAMES[6]);
                deleteRingtone(CaseTypes.CLEARED_RINGTONE_NAMES[7]);
                deleteRingtone(CaseTypes.CLEARED_RINGTONE_NAMES[8]);

                // Order matters for the preferences. On fresh inserts, userPrefRingtoneUri ends on
                // emergencysiren, which is installed last. prefsDefaultUri is set only by
                // whichever of the three is titled Ambulance Dispatch.
                installRingtone(R.raw.ambulancecoding, CaseTypes.RINGTONE_NAMES[2]);
                installRingtone(R.raw.firecoding, CaseTypes.RINGTONE_NAMES[1]);
                installRingtone(R.raw.emergencysiren, CaseTypes.RINGTONE_NAMES[0]);

            }

        } catch (Exception e){
            StringBuilder sb = new StringBuilder();
            sb.append("init CustomRingtones Exception");
            sb.append(e.getMessage());


        }
    }

    /**
     * Any state other than mounted, read-only included, counts as unavailable.
     */
    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Any existing file is deleted and the delete result is ignored, so a missing file is not an
     * error.
     */
    public File recreateFile(String filename) throws IOException {
        // getRingtoneFile also creates the notifications folder if needed, and may throw before
        // anything is deleted.
        File ringtone = getRingtoneFile(filename);
        // if the ringtone exists, delete it
        ringtone.delete();

        // Returns the path even though the file is now gone, so callers can match its media store
        // row.
        return ringtone;
    }

    /**
     * Resolved once per instance, when the object is constructed.
     */
    private File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);

    /**
     * Removes a tone's file and its row. If getRingtoneFile throws, neither is removed.
     */
    public void deleteRingtone(String filename) {
        try {
            // The media store row is removed by path even if the file was already gone.
            File ringtone = recreateFile(filename);
            deleteFromMediaStore(ringtone);
        } catch (IOException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Unable to write ringtones: ");
            sb.append(e.getMessage());
            sb.append("Is File Path writable: ");
            sb.append(storageDir.canWrite());
            sb.append("Usable Space left: ");
            sb.append(storageDir.getUsableSpace());
            sb.append(" bytes");

        }
    }

    public void deleteFromMediaStore(File file) {
        // The content URI is derived from the path the same way registerRingtone derives it, so
        // rows inserted there are found here.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Deletes every row whose DATA equals the absolute path; with no match, nothing changes.
        String where = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        ContentResolver cr = context.getContentResolver();
        cr.delete(uri, where, selectionArgs);
    }

    /**
     * Creates a File object pointing to a new (or existing) ringtone file
     *
     * @param filename the filename to use
     * @return a File object referencing a file in the custom ringtone path
     * @throws IOException
     */
    public File getRingtoneFile(String filename) throws IOException {
        // if the directory doesn't exist, create it
        if (storageDir.mkdirs()) {
            StringBuilder sb = new StringBuilder();
            sb.append(storageDir.getAbsolutePath());
            sb.append(" directory did not exist. Created dir");
        }

        // The same filename always maps to the same file plus ".mp3". Deleting and installing rely
        // on this.
        return new File(storageDir.getAbsolutePath() + "/" + filename + ".mp3");
    }

    /**
     * Adds the ringtone to the media store if it is not there yet and stores its uri in the
     * preferences.
     *
     * @param ringtoneFile the ringtone file to register
     * @param filename     the title of the ringtone
     */
    public void registerRingtone(File ringtoneFile, String filename) {
        // A fresh insert always updates preferences. An existing row fills them only when no user
        // choice is stored yet.
        Cursor cursor = null;
        // A null file does nothing at all.
        if (ringtoneFile != null)
            try {
                // The content URI is chosen from the path, internal or external storage, so the
                // query and the insert use the same table.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                cursor = queryMediaByPath(ringtoneFile, uri);
                // No row has this path yet, so one is inserted.
                if (cursor.getCount() < 1) {

                    ContentValues values = buildMediaValues(ringtoneFile, filename);
                    // insert returns the new row's URI, or null when the insert fails, in which
                    // case no preference changes.
                    uri = context.getContentResolver().insert(uri, values);
                    // Only the "Ambulance Dispatch" title also becomes the default URI. Other
                    // titles leave prefsDefaultUri unchanged.
                    if(filename.equals("Ambulance Dispatch")) {
                        if (uri != null) {
                            prefs.edit().putString("prefsDefaultUri", uri.toString()).apply();
                        }
                    }

                    if (uri != null) {
                        prefs.edit().putString("userPrefRingtoneUri", uri.toString()).apply();
                    }

                } else {
                    // Moves to the first matching row; if several rows share the path, only the
                    // first is used.
                    cursor.moveToNext();
                    // A missing or empty stored value counts as no user choice.
                    if (prefs.getString("userPrefRingtoneUri", "").equals("")) {
                            // Written with commit, which is synchronous, unlike the apply calls in
                            // the insert branch.
                            prefs.edit().putString("prefsDefaultUri",
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()
                                            +"/"+ cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID))).commit();

                            // With an _ID of 42, both values become EXTERNAL_CONTENT_URI followed
                            // by /42.
                            prefs.edit().putString("userPrefRingtoneUri",
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()
                                            +"/"+ cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID))).commit();
                        }
                    }
                // Closed here on the normal path; the catch closes it on failure.
                cursor.close();

            } catch (Exception e) {
                // Any failure, including a null cursor, is logged without detail and leaves the
                // ringtone unregistered.
                if (cursor != null) cursor.close();
                Logger.logError("Exception happen here");

            }
    }
}
