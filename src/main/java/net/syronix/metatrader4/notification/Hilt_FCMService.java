/*
 * Injects dependencies into the Firebase messaging service: onCreate triggers inject, which takes
 * the generated component from a lazily created ServiceComponentHolder and hands the service, cast
 * to FCMService, to the injector. The holder is built at most once through double-checked locking
 * on a private lock, and a flag stops a second injection.
 */
package net.syronix.metatrader4.notification;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.internal.UnsafeCasts;

import unnamed.ComponentManager;
import unnamed.ServiceComponentHolder;
import unnamed.ServiceInjector;

public abstract class Hilt_FCMService extends FirebaseMessagingService implements ComponentManager {
    private volatile ServiceComponentHolder componentManager;
    private final Object componentManagerLock;
    private boolean injected;

    Hilt_FCMService() {
        this.componentManagerLock = new Object();
        this.injected = false;
    }

    @Override // unnamed.ComponentManager
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override // android.app.Service
    public void onCreate() {
        // Injection runs before the superclass onCreate so injected fields are already set when
        // the rest of the service setup runs.
        inject();
        super.onCreate();
    }

    public final ServiceComponentHolder componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    protected ServiceComponentHolder createComponentManager() {
        return new ServiceComponentHolder(this);
    }

    protected void inject() {
        if (this.injected) {
            return;
        }
        this.injected = true;
        ((ServiceInjector) generatedComponent()).injectFCMService((FCMService) UnsafeCasts.unsafeCast(this));
    }
}
