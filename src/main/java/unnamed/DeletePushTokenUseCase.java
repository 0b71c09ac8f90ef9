package unnamed;

import net.syronix.metatrader4.tools.Settings;

/**
 * Forgets this install's push token after Firebase reports it unregistered. Pushes stay switched
 * off until the user restores them (PlayServicesStatusDialog).
 */
public class DeletePushTokenUseCase {
    private final ConfigLoader config;
    private final RegistrationIdStore idStore;
    private final ChatRepository chatRepository;
    private final PreferenceStore prefs;
    private final AuthTokenProvider mqidProvider;

    public DeletePushTokenUseCase(ConfigLoader config, RegistrationIdStore idStore, ChatRepository chatRepository,
                                  PreferenceStore prefs, AuthTokenProvider mqidProvider) {
        this.config = config;
        this.idStore = idStore;
        this.chatRepository = chatRepository;
        this.prefs = prefs;
        this.mqidProvider = mqidProvider;
    }

    /**
     * The order matters. The old token is noted, then cleared from the store and from both
     * Settings keys. Only then is the chat server told, so the notice goes out after the token is
     * gone.
     */
    public void execute() {
        // This must be read before setId(null); afterwards it is always null.
        boolean hadToken = idStore.getId() != null;
        idStore.setId(null);
        // A later bind must not send the forgotten token.
        Settings.putApiKey(null, false);
        Settings.putApiKey(null, true);
        config.setEnabled(false);
        prefs.putInt("GCM.Status", 4);
        // The chat server is told only when a token was bound to an MQID.
        if (hadToken && mqidProvider.get() != null)
            chatRepository.onRegistrationIdChanged();
    }
}
