// Stand-in for Google Play services (play-services-base), which needs Play services on a device:
// the client. connect() succeeds: onConnected is posted to the main thread, as the real client
// reports it later; disconnect() drops a pending report.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder
    {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            this.callbacks.add(callbacks);
            return this;
        }

        /** The stand-in never fails to connect, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            return this;
        }

        /**
         * The API is ignored here, and build() never checks that one was added, unlike Play
         * services, whose builder throws when build() is called before any addApi().
         */
        public Builder addApi(Api api)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private final Runnable onConnected = new Runnable()
    {
        @Override
        public void run()
        {
            connected = true;
            for (ConnectionCallbacks callback : callbacks)
            {
                callback.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks)
    {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext()
    {
        return context;
    }

    public void connect()
    {
        if (!connected)
        {
            handler.removeCallbacks(onConnected);
            handler.post(onConnected);
        }
    }

    public void disconnect()
    {
        handler.removeCallbacks(onConnected);
        connected = false;
    }

    public boolean isConnected()
    {
        return connected;
    }
}
