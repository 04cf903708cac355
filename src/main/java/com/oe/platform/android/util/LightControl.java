package com.oe.platform.android.util;

import com.ws.up.base.comm.CommManager;
import com.ws.up.base.protocol.ProtocolSender;
import com.ws.up.base.protocol.message.ProtocolFrame;
import com.ws.up.frame.actions.ActContext;
import com.ws.utils.Util;

/**
 * Light commands to the device with a short id, as OP_LIGHT frames. CMD_POWER carries one byte
 * (1 on, 0 off); CMD_RGBCW carries mode, level, final, gradual, brightness and the five channels
 * (red, green, blue, cool, warm), a byte each, the 0..1 values as 0..255.
 */
public class LightControl {
    public static final int CMD_POWER = 1;
    public static final int CMD_RGBCW = 2;

    public static void setPower(int shortId, boolean on) {
        send(shortId, CMD_POWER, new byte[]{(byte) (on ? 1 : 0)});
    }

    public static void sendRgbcw(int shortId, ActContext.RGBCWContext ctx) {
        sendRgbcwFinal(shortId, ctx, true);
    }

    public static void sendRgbcwFinal(int shortId, ActContext.RGBCWContext ctx, boolean isFinal) {
        byte[] payload = new byte[10];
        ProtocolSender out = new ProtocolSender(payload, 0)
                .put(ctx.mode).put(ctx.level).put(isFinal ? 1 : 0).put(ctx.gradual ? 1 : 0).put(toByte(ctx.brightness));
        for (int i = 0; i < 5; i++) {
            out.put(i < ctx.channels.length ? toByte(ctx.channels[i]) : 0);
        }
        send(shortId, CMD_RGBCW, payload);
    }

    public static void sendColor(int shortId, Util.UIColor color) {
        sendRgbcw(shortId, new ActContext.RGBCWContext(color, false));
    }

    private static int toByte(double value) {
        return (int) Math.round(Math.max(0, Math.min(1, value)) * 255);
    }

    private static void send(int shortId, int command, byte[] payload) {
        CommManager.getInstance().send(shortId, new ProtocolFrame(ProtocolFrame.OP_LIGHT, command, payload).toBytes());
    }
}
