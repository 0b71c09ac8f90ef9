/*
 * Looks up string resources by name inside the package that owns ResourceIds4.resId. A name with
 * no matching resource gives getIdentifier 0, so getStringByName returns null instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

public class StringResolver
{
    private final Resources resources;
    private final String    packageName;

    public StringResolver( Context context )
    {
        AnalyticsProvider.checkNotNull( context );

        this.resources = context.getResources();
        this.packageName = resources.getResourcePackageName( ResourceIds4.resId );
    }

    public String getStringByName(String key)
    {
        int resId = resources.getIdentifier( key, "string", packageName );

        return resId != 0 ? resources.getString( resId ) : null;
    }
}
