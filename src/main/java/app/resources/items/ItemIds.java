/*
 * Holds a single compile-time integer constant used as an item identifier.
 */
package app.resources.items;

public final class ItemIds {
    public static final int itemId = 0x7f090873;
}
