/*
 * Typed access to a fixed set of keys in the app's encrypted shared preferences: sync timestamps,
 * the last known location, announcement data and several flags. One eagerly created instance holds
 * the preferences and a single editor, and every setter writes one key and commits synchronously.
 * Announcements are stored as a JSON list. The announcement getters decode that list and compare
 * the active entry against a stored read marker to decide whether an unread announcement exists.
 */
package app.util;

import android.content.SharedPreferences;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import sg.gov.jalranix.RescuerApp.RescuerApplication;

import app.common.DateRangeChecker;
import app.common.JsonHelper;
import app.model.Announcement;

public class AppPrefs {
    /**
     * Initialised on first use of the class; the constructor reads the application instance at
     * that point.
     */
    private static final AppPrefs INSTANCE = new AppPrefs();

    private SharedPreferences prefs;
    /**
     * A single editor is reused by every setter. commit() writes to storage before it returns.
     */
    private SharedPreferences.Editor editor;

    private AppPrefs() {
        this.prefs = EncryptedPrefs.getPreferences(RescuerApplication.getInstance());
        this.editor = this.prefs.edit();
    }

    public static AppPrefs getInstance() {
        return INSTANCE;
    }

    /**
     * The boxed parameter is unboxed by putLong, so a null argument throws NullPointerException.
     * The same holds for the other Long and Float setters.
     */
    public void setLastCallPoll(Long lastCallPoll) {
        editor.putLong("LAST_CALL_POLL_HELPER", lastCallPoll);
        editor.commit();
    }

    public void setLastLocationLat(Float lastLocationLat) {
        editor.putFloat("LAST_LOCATION_LAT", lastLocationLat);
        editor.commit();
    }

    public void setLastLocationLong(Float lastLocationLong) {
        editor.putFloat("LAST_LOCATION_LONG", lastLocationLong);
        editor.commit();
    }

    public void setLastLocationSyncTime(Long lastLocationSyncTime) {
        editor.putLong("LAST_LOCATION_SYNC_TIME", lastLocationSyncTime);
        editor.commit();
    }

    public void setLastReadAnnouncementData(String lastReadAnnouncementData) {
        editor.putString("LAST_READ_ANNOUNCEMENT_DATA", lastReadAnnouncementData);
        editor.commit();
    }

    public void setMedialistLastUpdated(String medialistLastUpdated) {
        editor.putString("MEDIALIST_LAST_UPDATED", medialistLastUpdated);
        editor.commit();
    }

    public void setNeedToShowFire(boolean needToShowFire) {
        editor.putBoolean("NEED_TO_SHOW_FIRE", needToShowFire);
        editor.commit();
    }

    public String getAedModifiedOn() {
        return prefs.getString("AED_MODIFIED_ON", null);
    }

    /**
     * Returns the first announcement in stored order whose start and end dates bracket the current
     * time. Returns null when none is stored or none is active.
     */
    public Announcement getActiveAnnouncement() {
        List<Announcement> announcements = getAnnouncements();
        if (announcements != null) {
            for (Announcement announcement : announcements) {
                if (DateRangeChecker.getInstance().isWithinRange(
                        new Date(),
                        announcement.getStartDate(),
                        announcement.getEndDate())) {
                    return announcement;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when nothing is stored, including after setAnnouncements(null).
     */
    public List<Announcement> getAnnouncements() {
        String announcementData = prefs.getString("ANNOUNCEMENT_DATA", null);
        if (announcementData != null) {
            return JsonHelper.getInstance().fromJsonList(announcementData, Announcement.class);
        }
        return null;
    }

    public String getAnnouncementModifiedOn() {
        return prefs.getString("ANNOUNCEMENT_MODIFIED_ON", null);
    }

    /**
     * Defaults to an empty string, unlike the modified-on getters, which default to null.
     */
    public String getCaseHistoryLastUpdated() {
        return prefs.getString("CASE_HISTORY_LAST_UPDATED", "");
    }

    public String getFeedbackCategoryModifiedOn() {
        return prefs.getString("FEEDBACK_CATEGORY_MODIFIED_ON", null);
    }

    public boolean isFinishResetFeedbackCategory() {
        return prefs.getBoolean("FINISH_RESET_FEEDBACK_CATEGORY", false);
    }

    public boolean isTokenStore() {
        return prefs.getBoolean("IS_TOKEN_STORE", false);
    }

    public String getLampModifiedOn() {
        return prefs.getString("LAMP_MODIFIED_ON", null);
    }

    /**
     * This getter and the location getters return 0 when the key is unset, which cannot be told
     * apart from a stored 0.
     */
    public Long getLastCallPoll() {
        return prefs.getLong("LAST_CALL_POLL_HELPER", 0L);
    }

    public Float getLastLocationLat() {
        return prefs.getFloat("LAST_LOCATION_LAT", 0f);
    }

    public Float getLastLocationLong() {
        return prefs.getFloat("LAST_LOCATION_LONG", 0f);
    }

    public Long getLastLocationSyncTime() {
        return prefs.getLong("LAST_LOCATION_SYNC_TIME", 0L);
    }

    public String getLastReadAnnouncementData() {
        return prefs.getString("LAST_READ_ANNOUNCEMENT_DATA", "");
    }

    public String getMedialistLastUpdated() {
        return prefs.getString("MEDIALIST_LAST_UPDATED", "");
    }

    public boolean isNeedToShowFire() {
        return prefs.getBoolean("NEED_TO_SHOW_FIRE", false);
    }

    // other getter
    public boolean hasNewAnnouncement() {
        // The read marker is the id immediately followed by modifiedOn. MessageFormat applies
        // locale formatting to numeric arguments, so any marker passed to
        // setLastReadAnnouncementData must be built the same way to match.
        Announcement announcement = getActiveAnnouncement();
        // True only when an active announcement exists and its marker differs from the stored one.
        // With no stored marker, the empty default makes any active announcement count as new.
        return announcement != null && !MessageFormat.format("{0}{1}",
                        announcement.getId(),
                        announcement.getModifiedOn())
                .equals(getLastReadAnnouncementData());
    }

    public void setAedModifiedOn(String aedModifiedOn) {
        editor.putString("AED_MODIFIED_ON", aedModifiedOn);
        editor.commit();
    }

    /**
     * Writing null for the key removes it, so getAnnouncements then returns null.
     */
    public void setAnnouncements(List<Announcement> announcements) {
        if (announcements != null) {
            editor.putString("ANNOUNCEMENT_DATA",
                    JsonHelper.getInstance().getGson().toJson(announcements));
        } else {
            editor.putString("ANNOUNCEMENT_DATA", null);
        }
        editor.commit();
    }

    public void setAnnouncementModifiedOn(String announcementModifiedOn) {
        editor.putString("ANNOUNCEMENT_MODIFIED_ON", announcementModifiedOn);
        editor.commit();
    }

    public void setCaseHistoryLastUpdated(String caseHistoryLastUpdated) {
        editor.putString("CASE_HISTORY_LAST_UPDATED", caseHistoryLastUpdated);
        editor.commit();
    }

    public void setFeedbackCategoryModifiedOn(String feedbackCategoryModifiedOn) {
        editor.putString("FEEDBACK_CATEGORY_MODIFIED_ON", feedbackCategoryModifiedOn);
        editor.commit();
    }

    public void setFinishResetFeedbackCategory(boolean finishResetFeedbackCategory) {
        editor.putBoolean("FINISH_RESET_FEEDBACK_CATEGORY", finishResetFeedbackCategory);
        editor.commit();
    }

    public void setTokenStore(boolean isTokenStore) {
        editor.putBoolean("IS_TOKEN_STORE", isTokenStore);
        editor.commit();
    }

    public void setLampModifiedOn(String lampModifiedOn) {
        editor.putString("LAMP_MODIFIED_ON", lampModifiedOn);
        editor.commit();
    }

}
