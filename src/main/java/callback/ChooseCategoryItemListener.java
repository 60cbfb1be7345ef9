/*
 * Callback with no arguments, fired when an item is chosen; usable as a lambda.
 */
package callback;

public interface ChooseCategoryItemListener {
    void onItemChosen();
}
