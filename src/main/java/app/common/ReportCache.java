/*
 * Keeps in memory the pieces of a report being composed: captured photos with their JPEG bytes and
 * locations, texts, files and subscriptions, each keyed by a string slot, plus current fields such
 * as address and category. currentKey picks the slot that the "current" methods use. A capture
 * goes in with setPendingCapture and is committed to the current slot by saveCurrentBitmap, which
 * then clears the pending state. clearAll empties every map and most fields but keeps currentKey
 * and currentLocation.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import app.model.LocationSubscription;

public class ReportCache {
	private static final ReportCache instance = new ReportCache();
	
	/**
	 * This is the slot used by saveCurrentBitmap, putCurrentString and getCurrentText. null is a
	 * valid HashMap key, so calls made before it is set share one null slot.
	 */
	private String currentKey;
	private String currentRecordingTime;
	private String currentLatitude;
	private String currentLongitude;
	private String currentDescription;
	private String currentAddress;
	private String currentCategoryId;
	/**
	 * Capture waiting to be committed; it is set by setPendingCapture and cleared by
	 * saveCurrentBitmap and clearAll.
	 */
	private Bitmap pendingBitmap;
	private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
	private HashMap<String, String> stringCache = new HashMap<>();
	private HashMap<String, File> fileCache = new HashMap<>();
	private HashMap<String, Location> locationCache = new HashMap<>();
	private HashMap<String, byte[]> byteCache = new HashMap<>();
	/**
	 * Location paired with pendingBitmap rather than with currentKey; saveCurrentBitmap files it
	 * under the slot and then nulls it.
	 */
	private Location currentLocation;

	private HashMap<String, LocationSubscription> subscriptionCache = new HashMap<>();

	private ReportCache() {
		
	}
	
	public static ReportCache getInstance() {
		return instance;
	}

	/**
	 * Set this before capturing or storing text, since the current-slot methods read it at call
	 * time.
	 */
	public void setCurrentKey(String currentKey) {
		this.currentKey = currentKey;
	}
	
	public void setCurrentCategoryId(String currentCategoryId) {
		this.currentCategoryId = currentCategoryId;
	}
	
	public void setCurrentLatitude(String currentLatitude) {
		this.currentLatitude = currentLatitude;
	}
	
	public void setCurrentLongitude(String currentLongitude) {
		this.currentLongitude = currentLongitude;
	}
	
	public void setCurrentRecordingTime(String currentRecordingTime) {
		this.currentRecordingTime = currentRecordingTime;
	}

	public void putFile(String key, File file) {
		// Clearing a file whose key contains "Video" also clears currentRecordingTime, keeping the
		// two in step.
		if (key.contains("Video") && file == null)
			currentRecordingTime = null;
		fileCache.put(key, file);
	}

	/**
	 * Needs a pending capture from setPendingCapture; a null pendingBitmap throws
	 * NullPointerException. Encodes JPEG at quality 50, then decodes those bytes back, so the
	 * cached bitmap matches the stored bytes.
	 */
	public void saveCurrentBitmap() {
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		pendingBitmap.compress(Bitmap.CompressFormat.JPEG, 50, blob);
		//the value you want the bitmap be compressed 0-100% -- 0 meaning compress for small size, 100 meaning compress for max quality. Some formats, like PNG which is lossless will ignore the quality setting
		Bitmap b = BitmapFactory.decodeStream(new ByteArrayInputStream(blob.toByteArray()));
		bitmapCache.put(currentKey, b);
		// toByteArray returns a fresh copy on each call, so the byte cache does not share the
		// array decoded above.
		byteCache.put(currentKey, blob.toByteArray());
		locationCache.put(currentKey, currentLocation);

        // With the pending capture cleared, a second save without a new setPendingCapture throws.
        pendingBitmap = null;
        currentLocation = null;
	}

	public void putCurrentString(String str) {
		stringCache.put(currentKey, str);
	}
	
	public void putSubscription(String key, LocationSubscription subscription) {
		subscriptionCache.put(key, subscription);
	}
	
	/**
	 * Clearing the maps removes keys entirely, unlike putBitmap with null, which leaves keys with
	 * null values.
	 */
	public void clearAll() {
		pendingBitmap = null;
		bitmapCache.clear();
		locationCache.clear();
		stringCache.clear();
		byteCache.clear();
		fileCache.clear();
		subscriptionCache.clear();
		
        currentLatitude = null;
        currentLongitude = null;
        currentRecordingTime = null;
        currentDescription = null;
        currentAddress = null;
        currentCategoryId = null;
	}
	
	public String getCurrentAddress() {
		return currentAddress;
	}
	
	public byte[] getBytes(String key) {
		return byteCache.get(key);
	}
	
	public File getFile(String key) {
		return fileCache.get(key);
	}
	
	public Bitmap getCurrentBitmap() {
		// Unlike getCurrentText, a null currentKey gives null here rather than reading the
		// null-key slot.
		return (currentKey != null) ? bitmapCache.get(currentKey) : null;
	}
	
	public Bitmap getBitmap(String key) {
		return bitmapCache.get(key);
	}
	
	public Bitmap getPendingBitmap() {
		return pendingBitmap;
	}
	
	public String getCurrentText() {
		return stringCache.get(currentKey);
	}
	
	public String getText(String key) {
		return stringCache.get(key);
	}

	public String getCurrentDescription() {
		return currentDescription;
	}

	public String getCurrentCategoryId() {
		return currentCategoryId;
	}

	public String getCurrentLatitude() {
		return currentLatitude;
	}

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public Location getLocation(String key) {
        return locationCache.get(key);
    }

	public String getCurrentLongitude() {
		return currentLongitude;
	}

	public LocationSubscription getSubscription(String key) {
		return subscriptionCache.get(key);
	}

	public String getCurrentRecordingTime() {
		return currentRecordingTime;
	}

	
	public void setCurrentAddress(String currentAddress) {
		this.currentAddress = currentAddress;
	}

	public void putBitmap(String key, Bitmap bitmap) {
		bitmapCache.put(key, bitmap);
		// A null bitmap clears every slot under that key, plus the recording time; the keys remain
		// in the maps with null values.
		if (bitmap == null) {
			byteCache.put(key, null);
			locationCache.put(key, null);
			fileCache.put(key, null);
			stringCache.put(key, null);
			currentRecordingTime = null;
		}
	}

    /**
     * This does not touch the caches: nothing is kept until saveCurrentBitmap runs, and a later
     * call replaces an uncommitted capture.
     */
    public void setPendingCapture(Bitmap bmp, Location loc) {
        pendingBitmap = bmp;
        currentLocation = loc;
    }
	
	public void setCurrentDescription(String currentDescription) {
		this.currentDescription = currentDescription;
	}
	
}
