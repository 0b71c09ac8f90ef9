/*
 * Immutable description of one settings row: a type code, a title resource id, an optional hint
 * resource id and a flags value, all read back through getters.
 */
package net.syronix.metatrader4.ui.settings;

class SettingItem
{
    private final int type;
    private final int titleRes;
    /**
     * Boxed so it can be null; the constructor stores it and getHintRes returns it unchanged, so
     * readers must handle null.
     */
    private final Integer hintRes;
    private final int flags;

    public SettingItem(int type, int titleRes, Integer hintRes, int flags)
    {
        this.type = type;
        this.titleRes = titleRes;
        this.hintRes = hintRes;
        this.flags = flags;
    }

    public Integer getHintRes()
    {
        return hintRes;
    }

    public int getType()
    {
        return type;
    }

    public int getTitleRes()
    {
        return titleRes;
    }

    public int getFlags()
    {
        return flags;
    }
}
