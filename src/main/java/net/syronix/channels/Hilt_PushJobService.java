/*
 * Base class for PushJobService that lazily creates a ServiceComponentHolder and injects the
 * service's dependencies in onCreate. Injection runs before JobService's own onCreate, so fields
 * are set for every later callback.
 */
package net.syronix.channels;

import android.app.job.JobService;

import dagger.hilt.internal.UnsafeCasts;

import unnamed.ComponentManager;
import unnamed.ServiceComponentHolder;
import unnamed.ServiceInjector;

public abstract class Hilt_PushJobService extends JobService implements ComponentManager {
  private volatile ServiceComponentHolder componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_PushJobService() {
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public final ServiceComponentHolder getComponentManager() {
    // Double-checked locking on the volatile field creates the holder once even when threads race.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentHolder createComponentManager() {
    return new ServiceComponentHolder(this);
  }

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  protected void inject() {
    // Setting the flag first makes any later inject call a no-op.
    if (!injected) {
      injected = true;
      ((ServiceInjector) generatedComponent()).injectPushJobService((PushJobService) UnsafeCasts.unsafeCast(this));
    }
  }
}
