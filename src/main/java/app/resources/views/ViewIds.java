/*
 * Holds a single compile-time integer constant used as a view identifier.
 */
package app.resources.views;

public final class ViewIds {
    public static final int viewId = 0x7f090871;
}
