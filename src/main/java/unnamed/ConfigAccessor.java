/*
 * Static entry points for configuration values. Each call forwards its arguments unchanged to
 * ConfigSource or ConfigReader and returns whatever that gives, so this class holds no state or
 * logic of its own.
 */
package unnamed;

public final class ConfigAccessor
{
    public static final int getDefaultInt() {
        return ConfigSource.getDefaultInt();
    }

    /**
     * The default, minimum and maximum go to ConfigReader exactly as given; any range handling
     * belongs to ConfigReader.
     */
    public static final int getInt(final String key, final int defaultValue, final int minValue, final int maxValue) {
        return ConfigReader.getInt(key, defaultValue, minValue, maxValue);
    }

    public static final long getLong(final String key, final long defaultValue, final long minValue, final long maxValue) {
        return ConfigReader.getLong(key, defaultValue, minValue, maxValue);
    }

    /**
     * Reads straight from ConfigSource and takes no default value.
     */
    public static final String getString(final String key) {
        return ConfigSource.getString(key);
    }

    public static final boolean getBoolean(final String key, final boolean defaultValue) {
        return ConfigReader.getBoolean(key, defaultValue);
    }

    /**
     * Same as getInt, plus an id and a target object that are passed on untouched.
     */
    public static int getIntFromTarget(final String key, final int defaultValue, final int minValue, final int maxValue, final int id, final Object target){
        return ConfigReader.getIntFromTarget(key, defaultValue, minValue, maxValue, id, target);
    }

    public static long getLongFromTarget(final String key, final long defaultValue, final long minValue, final long maxValue, final int id, final Object target){
        return ConfigReader.getLongFromTarget(key, defaultValue, minValue, maxValue, id, target);
    }
}
