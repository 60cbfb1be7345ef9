/*
 * Callback with no arguments, so a listener must read the toggled item's state itself.
 */
package listener;

public interface LoginItemListener {
    void onItemToggled();
}
