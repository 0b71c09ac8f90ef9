package unnamed;

import net.syronix.channels.ChatGroupConstructor;

/**
 * Called with a finished ChatGroupConstructor.
 */
public interface GroupConstructorListener {
	void onConstructed(ChatGroupConstructor constructor);
}
