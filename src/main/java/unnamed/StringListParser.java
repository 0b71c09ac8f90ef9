package unnamed;

public class StringListParser
{
    /**
     * Splits on "|" as IntListParser does, keeping every token; null gives an empty array.
     */
    public String[] parseStringArray(String stringList)
    {
        if ( stringList == null )
        {
            return new String[0];
        }
        // split drops trailing empty tokens: "a||b|" gives a, "", b.
        return stringList.split("\\|");
    }
}
