/*
 * Declares one callback that receives a PopularChannelsFragment for injection.
 */
package unnamed;

import net.syronix.channels.PopularChannelsFragment;

public interface PopularChannelsListener {
    void inject(PopularChannelsFragment popularChannels);
}
