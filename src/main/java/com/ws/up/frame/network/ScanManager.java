/*
 * Runs scans for nearby devices. startScan registers the scanner with CommManager, broadcasts a
 * scan frame and arms a timeout on the main looper that calls stopScan. stopScan cancels the
 * timeout and unregisters the scanner. While registered, onPacket turns each advert into a
 * DeviceEntry and a LinkInfo for the discovery listeners.
 */
package com.ws.up.frame.network;

import android.os.Handler;
import android.os.Looper;

import com.ws.up.base.comm.CommManager;
import com.ws.up.base.comm.link.LinkInfo;
import com.ws.up.base.packet.DataPacket;
import com.ws.up.base.protocol.message.ProtocolFrame;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.device.DeviceEntry;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class ScanManager
{
    public final Scanner scanner = new Scanner();

    /**
     * A scan broadcasts OP_SCAN; each device answers with OP_ADVERT (its 16-byte id, 2-byte type,
     * then its name), and each one goes to CoreData.discovery. A scan ends by itself after its
     * timeout.
     */
    public static class Scanner implements CommManager.PacketListener
    {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable timeout = this::stopScan;

        public void startScan(long timeoutMs)
        {
            // Cancels any pending timeout first, so starting again during a scan restarts the
            // timer instead of letting the earlier timer end the new scan early.
            handler.removeCallbacks(timeout);
            CommManager.getInstance().addReceiver(this);
            CommManager.getInstance().send(CommManager.BROADCAST, new ProtocolFrame(ProtocolFrame.OP_SCAN, 0, new byte[0]).toBytes());
            handler.postDelayed(timeout, timeoutMs);
        }

        public void stopScan()
        {
            handler.removeCallbacks(timeout);
            CommManager.getInstance().removeReceiver(this);
        }

        @Override
        public void onPacket(DataPacket packet)
        {
            ProtocolFrame frame = ProtocolFrame.parse(packet.data, packet.length);
            // Needs at least 18 payload bytes, 16 for the id and 2 for the type; shorter frames
            // and other ops are ignored.
            if (frame == null || frame.op != ProtocolFrame.OP_ADVERT || frame.payload.length < 18)
            {
                return;
            }
            ByteBuffer in = ByteBuffer.wrap(frame.payload);
            UniId id = new UniId(in.getLong(), in.getLong());
            // The mask reads the 2 bytes as unsigned, 0 to 65535, so a code such as 0xF000 does
            // not turn negative.
            int type = in.getShort() & 0xFFFF;
            // The name is the rest of the payload, read as UTF-8; a payload of exactly 18 bytes
            // gives an empty name.
            String name = new String(frame.payload, 18, frame.payload.length - 18, StandardCharsets.UTF_8);
            // The id serves as both the owning device and the entry's own id, and the sender's
            // address becomes the link.
            CoreData.getInstance().discovery.found(new DeviceEntry(id, id, type, name), new LinkInfo(packet.address));
        }
    }
}
