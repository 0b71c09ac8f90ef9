/*
 * Stores the given terminal service on the application so that onTerminate can shut it down.
 */
package net.syronix.metatrader4;

import unnamed.ChatRepository;

public final class ServiceBinder {
    public static void setTerminalService(MT4Application app, ChatRepository service) {
        app.terminalService = service;
    }
}
