/*
 * Groups setting rows under a numeric id and a kind code; the item list is held by reference and
 * exposed as is.
 */
package net.syronix.metatrader4.ui.settings;

import java.util.ArrayList;
import java.util.List;

class SettingSection
{
    private final long id;
    private final int kind;
    private final List<SettingItem> items;

    public SettingSection(long id, int kind, List<SettingItem> items)
    {
        this.id = id;
        this.kind = kind;
        // A null list becomes a new empty ArrayList, so getItems never returns null.
        this.items = (items == null) ? new ArrayList<SettingItem>() : items;
    }

    public long getId()
    {
        return id;
    }

    public List<SettingItem> getItems()
    {
        return items;
    }

    public int getKind()
    {
        return kind;
    }
}
