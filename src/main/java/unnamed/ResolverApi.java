/*
 * Resolves a string key to an access level whose numeric value, from 0 to 3, getValue exposes.
 */
package unnamed;

public interface ResolverApi
{
  public static enum AccessLevel
  {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int value;

    private AccessLevel(int level)
    {
      value = level;
    }

    public int getValue() { return value; }
  }

  AccessLevel resolveAccess(String key);
}
