package com.oe.platform.android.entity;

import com.ws.up.frame.UniId;

/**
 * Something a user can pick: a device, group or scene, with its name and type code.
 */
public class Target {
    public final UniId id;
    public final String name;
    private final int type;

    public Target(UniId id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /** The device type code as the device reports it. */
    public int rawType() {
        return type;
    }
}
