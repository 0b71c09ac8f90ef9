// Stand-in for com.android.installreferrer.api.InstallReferrerClient (Play Install Referrer library): there is no Play Store here, so the service is unavailable unless a referrer was set.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

public abstract class InstallReferrerClient {
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int SERVICE_UNAVAILABLE = 1;
    public static final int FEATURE_NOT_SUPPORTED = 2;
    public static final int DEVELOPER_ERROR = 3;

    /** The Play Store's answer for this install (keys of ReferrerDetails), or null when it has none. */
    private static volatile Bundle installReferrer;

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Sets what the Play Store answers for this install, as after an install from a store link; null: unavailable. */
    public static void setInstallReferrer(Bundle details) {
        installReferrer = details;
    }

    public abstract boolean isReady();

    public abstract void startConnection(InstallReferrerStateListener listener);

    public abstract void endConnection();

    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;

    public static final class Builder {
        private Builder(Context context) {
        }

        public InstallReferrerClient build() {
            return new StoreClient(installReferrer);
        }
    }

    /** Answers from the set referrer, or with SERVICE_UNAVAILABLE as on a device without the Play Store. */
    private static final class StoreClient extends InstallReferrerClient {
        private final Bundle details;
        private boolean connected;

        StoreClient(Bundle details) {
            this.details = details;
        }

        @Override
        public boolean isReady() {
            return connected;
        }

        @Override
        public void startConnection(InstallReferrerStateListener listener) {
            // The listener runs before startConnection returns; the library reports OK only later,
            // once its service binds.
            connected = details != null;
            listener.onInstallReferrerSetupFinished(connected ? OK : SERVICE_UNAVAILABLE);
        }

        @Override
        public void endConnection() {
            connected = false;
        }

        @Override
        public ReferrerDetails getInstallReferrer() throws RemoteException {
            if (!connected) throw new RemoteException("Install referrer service is not connected");
            return new ReferrerDetails(details);
        }
    }
}
