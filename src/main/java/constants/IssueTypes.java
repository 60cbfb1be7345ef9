/*
 * Holds only this array, and the private constructor prevents instances.
 */
package constants;

/**
 * The choices of the diagnostic report's "type of issue" field.
 */
public class IssueTypes {
    /**
     * Array order is display order, with "Others" last for anything the earlier labels do not
     * cover.
     */
    public static final String[] TYPE_OF_ISSUE = {
            "Not receiving case alerts",
            "Location not updating",
            "Login or account",
            "App crash or freeze",
            "Others"
    };

    private IssueTypes() {
    }
}
