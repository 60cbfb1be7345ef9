/*
 * Immutable pair of a display title and a content URI string for one tone; the URI string is what
 * the preference stores.
 */
package ringtone;

/**
 * One tone in the sound list: its title and its content URI.
 */
public class RingtoneItem {

    private final String title;
    private final String uri;

    public RingtoneItem(String title, String uri) {
        this.title = title;
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }
}
