/*
 * Holds one layout resource id as a static constant, set in a static initializer.
 */
package app.resources;

public final class LayoutIds {

	public static final int layoutId;

	static {
		layoutId = 2131492898;
	}
}
