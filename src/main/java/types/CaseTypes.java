/*
 * Holds fixed values shared across the app: server ids for case and action types, the page names
 * used in navigation, and the text each alert setting is stored as. Enums carrying a value expose
 * it through getValue, so callers send or store that value rather than the ordinal.
 */
package types;

/**
 * Case, page and alert-setting constants shared by the screens.
 */
public class CaseTypes {

    /** The pages of MainActivity's navigation; travels in a page's arguments under "id". */
    public enum PageType {
        /**
         * The order of the constants sets their ordinals, so reordering them changes the ordinal
         * of every page after the change.
         */
        DASHBOARD, CASEDETAILS, AED
    }

    /** The server's CaseTypeId. */
    public enum CaseType {
        /**
         * These ids are compared with the server's numbers, as in
         * getMediaByCaseType(CARDIAC.getValue()), which passes 1.
         */
        CARDIAC(1), FIRE(2);

        private final int value;

        CaseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The server's ActionTypeId of a fire case. */
    public enum ActionType {
        /**
         * FIRE_GENERIC is 0, so here the value equals the ordinal only because the constants are
         * declared in this order.
         */
        FIRE_GENERIC(0), FIRE_ACTIVE(1), FIRE_BYSTANDER(2);

        private final int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The alert vibration setting: its stored text and its vibrator pattern (off, on, ... in ms). */
    public enum VibrationState {
        /**
         * The pattern alternates off and on durations and begins with a 0 ms delay. LONG gives
         * three 1000 ms buzzes with 500 ms gaps between them, 4000 ms in all.
         */
        LONG("Long", new long[]{0, 1000, 500, 1000, 500, 1000}),
        /**
         * Two 300 ms buzzes with a 300 ms gap between them, 900 ms in all.
         */
        SHORT("Short", new long[]{0, 300, 300, 300}),
        /**
         * A single 0 ms delay with no on-period, so nothing vibrates.
         */
        OFF("Off", new long[]{0});

        private final String value;
        private final long[] pattern;

        VibrationState(String value, long[] pattern) {
            this.value = value;
            this.pattern = pattern;
        }

        public String getValue() {
            return value;
        }

        public long[] getPattern() {
            // The array is cloned so that a caller cannot alter the pattern shared by every use of
            // the constant.
            return pattern.clone();
        }
    }

    /** The alert LED setting, stored as its text. */
    public enum LedState {
        ON("On"), OFF("Off");

        private final String value;

        LedState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The alert popup setting, stored as its text and shown with the same label. */
    public enum PopupState {
        ON("On"), OFF("Off");

        private final String value;

        PopupState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * The label is the stored text itself, so changing one changes the other.
         */
        public String getLabel() {
            return value;
        }
    }

    /** Titles of the ringtones the app installs: siren, fire, ambulance. */
    public static final String[] RINGTONE_NAMES = {"Emergency Siren", "Fire Dispatch", "Ambulance Dispatch"};

    /** Ringtone titles removed before the current ones are installed again. */
    public static final String[] CLEARED_RINGTONE_NAMES = {
            "Emergency Siren", "Fire Dispatch", "Ambulance Dispatch",
            "emergencysiren", "firecoding", "ambulancecoding",
            "Siren", "Fire Coding", "Ambulance Coding"
    };

    /**
     * The private constructor means the class is never instantiated and only its constants are
     * used.
     */
    private CaseTypes() {
    }
}
