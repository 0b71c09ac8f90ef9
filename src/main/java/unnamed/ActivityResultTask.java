/*
 * Starts the stored intent from the host's activity with request code 2, so the result returns to
 * that activity; a null intent launches nothing.
 */
package unnamed;

import android.content.Intent;

final class ActivityResultTask extends LaunchAction {
    final Intent intent;
    final ActivityHost host;

    ActivityResultTask(Intent intent, ActivityHost host, int i) {
        super();
        this.intent = intent;
        this.host = host;
    }

    @Override
    public final void launch() {
        Intent intent = this.intent;
        if (intent != null) {
            this.host.getActivity().startActivityForResult(intent, 2);
        }
    }
}
