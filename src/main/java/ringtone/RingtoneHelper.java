/*
 * Queries the audio media store for tones flagged as ringtone, alarm or notification, and returns
 * them as title and URI pairs sorted by title. mergeLists joins several such lists for one
 * adapter. All previews share one static Ringtone, so starting a new one stops the last.
 */
package ringtone;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import app.util.ErrorLogger;

/**
 * Lists the device's tones from the media store and plays one preview at a time.
 */
public class RingtoneHelper {

    /** Set by SoundActivity each time the sound list is created. */
    public static RingtoneManager ringtoneManager;
    /** True once the sound lists have been built. */
    public static boolean ready;

    /**
     * The single preview reference; every play and stop goes through it, so at most one preview
     * plays.
     */
    private static Ringtone playing;

    private RingtoneHelper() {
    }

    /**
     * The tones of one kind (RingtoneManager.TYPE_NOTIFICATION, TYPE_RINGTONE or TYPE_ALARM), from
     * the external media store (where the app installs its own alert tones) or the internal one.
     * A store that cannot be read gives an empty list.
     */
    public static ArrayList<RingtoneItem> getRingtones(Context context, int type, boolean external) {
        ArrayList<RingtoneItem> items = new ArrayList<>();
        Uri store = external ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        // Any type other than ringtone or alarm, including an unknown value, falls back to the
        // notification flag.
        String column = type == RingtoneManager.TYPE_RINGTONE ? MediaStore.Audio.Media.IS_RINGTONE
                : type == RingtoneManager.TYPE_ALARM ? MediaStore.Audio.Media.IS_ALARM : MediaStore.Audio.Media.IS_NOTIFICATION;
        try (Cursor cursor = context.getContentResolver().query(store,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE}, column + " = ?",
                new String[]{"1"}, MediaStore.Audio.Media.TITLE)) {
            // The query may return null, which leaves the list empty instead of throwing.
            while (cursor != null && cursor.moveToNext()) {
                // Each URI is the store URI with the row's _ID appended; for example, id 42 gives
                // the store URI ending in /42.
                items.add(new RingtoneItem(cursor.getString(1), ContentUris.withAppendedId(store, cursor.getLong(0)).toString()));
            }
        } catch (RuntimeException e) {
            // If the query fails part-way, for example because read permission is missing, the
            // tones already added are kept.
            ErrorLogger.logException(RingtoneHelper.class.getSimpleName(), e);
        }
        return items;
    }

    /** The lists joined in their order. */
    public static List<RingtoneItem> mergeLists(ArrayList<ArrayList<RingtoneItem>> lists) {
        List<RingtoneItem> merged = new ArrayList<>();
        for (ArrayList<RingtoneItem> list : lists) {
            merged.addAll(list);
        }
        return merged;
    }

    /** Plays the tone as a preview, stopping the previous one. */
    public static void play(Context context, String uri) {
        // Stopping first keeps two previews from overlapping.
        stopPlaying();
        playing = RingtoneManager.getRingtone(context, Uri.parse(uri));
        // getRingtone returns null for a URI it cannot open, and in that case nothing plays.
        if (playing != null) {
            playing.play();
        }
    }

    public static void stopPlaying() {
        if (playing != null && playing.isPlaying()) {
            playing.stop();
        }
        playing = null;
    }
}
