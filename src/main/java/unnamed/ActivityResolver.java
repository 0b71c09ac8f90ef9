package unnamed;

import net.syronix.metatrader4.ui.MainActivity;

/**
 * The activity that a push notification opens.
 */
public class ActivityResolver {
    /**
     * Always MainActivity, whatever the notification carries.
     */
    public Class<?> getActivityClass() {
        return MainActivity.class;
    }
}
