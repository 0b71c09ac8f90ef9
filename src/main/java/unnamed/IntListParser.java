/*
 * Splits a pipe-separated string into ints and skips tokens that fail to parse; null gives an
 * empty array. For example, "1|x|3" yields [1, 3].
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class IntListParser
{
    public int[] parseIntArray(String intList)
    {
        if ( intList == null )
        {
            return new int[0];
        }
        List<Integer> intTokens = new ArrayList<Integer>();
        for ( String token : intList.split("\\|") )
        {
            try
            {
                intTokens.add(Integer.parseInt(token));
            } catch (Exception ex)
            {
            }
        }
        int[] result = new int[intTokens.size()];
        for ( int index = 0, count = result.length; index < count; index++ )
        {
            result[index] = intTokens.get(index);
        }
        return result;
    }
}
