// Stands in for the native library libchannels: the chat connection state (0 disconnected, 2 connected, 3 signed in).
package net.syronix.channels.shadows;

import net.syronix.channels.ConnectionState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ConnectionState.class)
public class ShadowConnectionState {
    @Implementation
    protected static int getState() {
        return ChatStore.state;
    }
}
