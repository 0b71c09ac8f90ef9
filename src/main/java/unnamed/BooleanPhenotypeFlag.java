/*
 * A flag whose string values are parsed into Boolean by matching them against the shared true and
 * false patterns.
 */
package unnamed;

import android.util.Log;

final class BooleanPhenotypeFlag
    extends Flag
{
  BooleanPhenotypeFlag(FlagFactory factory, String name, Boolean defaultValue, boolean ignored) {
    super(factory, name, defaultValue, true, null);
  }

  @Override
  final Object parseValue(Object value)
  {
    // The value is cast to CharSequence, so a value that is not text fails here with
    // ClassCastException.
    if (GservicesQuery.TRUE_PATTERN.matcher((CharSequence)value).matches()) {
      return Boolean.valueOf(true);
    }
    if (GservicesQuery.FALSE_PATTERN.matcher((CharSequence)value).matches()) {
      return Boolean.valueOf(false);
    }
    // A value matching neither pattern is logged and yields null rather than throwing.
    Log.e("PhenotypeFlag", "Invalid boolean value for " + super.getFlagName() + ": " + (String)value);
    return null;
  }
}
