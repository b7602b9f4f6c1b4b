/*
 * Stand-in for the maker's UI library enum ir.obvito.sidemenu.Position (not served by any
 * registry): the side of the screen the menu slides in from, written from this app's callers.
 */
package ir.obvito.sidemenu;

public enum Position {
    LEFT
}
