/*
 * Kinds of value a DeviceIdentifier can carry, including an EMPTY kind.
 */
package app.device;

public enum IdentifierType {
    IMEI, UDID, SN, EMPTY
}
