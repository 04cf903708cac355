/*
 * Keeps the current network in a volatile field and tells each listener on every setCurrent call,
 * even when the same network or null is set again. The field is written before dispatch, so
 * getCurrent inside a callback already returns the new network.
 */
package com.ws.up.frame.network;

import com.ws.utils.Listeners;

/**
 * Holds the current network and tells its listeners when it changes.
 */
public class NetworkCenter
{
    public interface NetworkListener
    {
        default void onCurrentNetworkChanged(GlobalNetwork network)
        {
        }
    }

    private final Listeners<NetworkListener> listeners = new Listeners<>();
    private volatile GlobalNetwork current;

    public void addListener(NetworkListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(NetworkListener listener)
    {
        listeners.remove(listener);
    }

    public GlobalNetwork getCurrent()
    {
        return current;
    }

    public void setCurrent(GlobalNetwork network)
    {
        current = network;
        listeners.dispatch(l -> l.onCurrentNetworkChanged(network));
    }
}
