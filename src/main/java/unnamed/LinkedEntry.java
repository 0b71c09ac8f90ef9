/*
 * Singly linked key and value node; the constructor ignores its argument.
 */
package unnamed;

class LinkedEntry {

    String key;
    Object value;
    LinkedEntry next;

    LinkedEntry(ToStringBuilder map) {
    }
}
