package com.ws.up.base.protocol.message;

import com.ws.up.base.protocol.ProtocolSender;

/**
 * Hears the reply frames of a request; it is handed itself, so that Device.checkReply can tell
 * whether the frame answers it, and a sender that replies back to the device.
 */
public interface ProtocolListener {
    void onFrame(ProtocolListener listener, ProtocolFrame frame, ProtocolSender sender, int bodyType);
}
