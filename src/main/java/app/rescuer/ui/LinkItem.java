package app.rescuer.ui;

/**
 * This class contains properties of a Key Agency site item
 *
 */
public class LinkItem {
    
    public String title;
    /**
     * Drawable resource id; LinkAdapter also uses it as the icon view tag.
     */
    public int iconResId;
    
    /**
     * Creates a new instance of Link Item with given properties
     * 
     * @param title title of the item
     * @param iconResId image of the item
     * @param url URL of the site
     */

    public LinkItem(String title, int iconResId, String url) {
        
        this.title = title;
        this.iconResId = iconResId;
    }
}
