/*
 * Declares one method, getTitle, returning an item's title string.
 */
package net.syronix.channels;

public interface DialogItem {
    String getTitle();
}
