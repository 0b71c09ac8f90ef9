/*
 * Receives the fragment in which the user submitted a description.
 */
package unnamed;

import net.syronix.metatrader4.ui.journal.SendDescriptionFragment;

public
interface SendDescriptionCallback {
    void onDescriptionSubmitted(SendDescriptionFragment fragment);
}
