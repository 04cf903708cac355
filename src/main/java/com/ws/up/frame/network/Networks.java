package com.ws.up.frame.network;

import com.ws.up.frame.UniId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The networks of the user, by id.
 */
public class Networks
{
    private final Map<UniId, GlobalNetwork> networks = new ConcurrentHashMap<>();

    /** A network with the same id is replaced. */
    public void add(GlobalNetwork network)
    {
        networks.put(network.getNetId(), network);
    }

    public GlobalNetwork getNetwork(UniId netId)
    {
        return netId == null ? null : networks.get(netId);
    }
}
