// Stand-in for androidx.navigation.NavHostController (navigation-runtime): the NavController a NavHostFragment owns.
package androidx.navigation;

import android.content.Context;

/** The NavController of a navigation host. */
public class NavHostController extends NavController {

    public NavHostController(Context context) {
        super(context);
    }
}
