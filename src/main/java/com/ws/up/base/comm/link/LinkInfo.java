package com.ws.up.base.comm.link;

/**
 * Where a device was heard: the link address to send to.
 */
public class LinkInfo {
    public final int address;

    public LinkInfo(int address) {
        this.address = address;
    }
}
