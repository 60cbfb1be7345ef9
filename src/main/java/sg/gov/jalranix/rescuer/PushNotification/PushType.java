/*
 * Each constant's name must match the push data's "type" value exactly, case included.
 */
package sg.gov.jalranix.rescuer.PushNotification;

/**
 * Kinds of push message. The ordinal travels as the extra NOTIFICATION_TYPE, so the order is
 * part of the format: do not reorder.
 */
public enum PushType {
    ConnectivityTest,
    FeedbackUpdate,
    NewAnnouncement,
    NewMediaSubmitted,
    LocationPing
}
