package com.ws.up.frame.network;

import com.ws.up.base.comm.CommManager;
import com.ws.up.base.comm.link.LinkInfo;
import com.ws.up.base.packet.DataPacket;
import com.ws.up.base.protocol.message.ProtocolFrame;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.Transaction;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.Device;
import com.ws.up.frame.network.device.DeviceEntry;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A request to one device that RequestQueue runs: start sends it, accept takes its answer, and
 * complete tells the callback.
 */
public abstract class ProtocolRequest
{
    private Transaction.Listener<ProtocolRequest> callback;

    public void setCallback(Transaction.Listener<ProtocolRequest> callback)
    {
        this.callback = callback;
    }

    /** Sends the request; null when it went out, else why it could not. */
    public abstract String start();

    /** Whether the packet answers this request; an answer is applied here. */
    public abstract boolean accept(DataPacket packet);

    public void complete(int result, String info)
    {
        if (callback != null)
        {
            callback.TransProcessed(this, result, info);
        }
    }

    protected static boolean answers(DataPacket packet, int address, int op)
    {
        ProtocolFrame frame = ProtocolFrame.parse(packet.data, packet.length);
        return packet.address == address && frame != null && frame.op == op;
    }

    /**
     * Asks the device to join the current network (OP_ADD with the network id); on its OP_ADD_ACK
     * the entry joins the network and the device CoreData.deviceData.
     */
    public static class AddDeviceRequest extends ProtocolRequest
    {
        public final DeviceEntry entry;
        private final LinkInfo link;

        public AddDeviceRequest(DeviceEntry entry, LinkInfo link)
        {
            this.entry = entry;
            this.link = link;
        }

        @Override
        public String start()
        {
            GlobalNetwork network = CoreData.getInstance().currentNetwork();
            if (network == null)
            {
                return "No current network";
            }
            UUID netId = UUID.fromString(network.getNetId().toString());
            byte[] payload = ByteBuffer.allocate(16).putLong(netId.getMostSignificantBits()).putLong(netId.getLeastSignificantBits()).array();
            CommManager.getInstance().send(link.address, new ProtocolFrame(ProtocolFrame.OP_ADD, 0, payload).toBytes());
            return null;
        }

        @Override
        public boolean accept(DataPacket packet)
        {
            if (!answers(packet, link.address, ProtocolFrame.OP_ADD_ACK))
            {
                return false;
            }
            CoreData core = CoreData.getInstance();
            core.currentNetwork().addDevice(entry);
            core.deviceData.add(entry, new Device(entry.id, link.address));
            return true;
        }
    }

    /**
     * Sends a value of a type (OP_VALUE: type byte, 4-byte value) to the device with that id;
     * OP_VALUE_ACK answers it.
     */
    public static class ValueRequest extends ProtocolRequest
    {
        private final int type;
        private final UniId uniId;
        private final int value;
        private int address = -1;

        public ValueRequest(int type, UniId uniId, int value)
        {
            this.type = type;
            this.uniId = uniId;
            this.value = value;
        }

        @Override
        public String start()
        {
            Device device = CoreData.getInstance().deviceData.getDevice(uniId);
            if (device == null)
            {
                return "Unknown device " + uniId;
            }
            address = device.getAddress();
            device.sendRaw(new ProtocolFrame(ProtocolFrame.OP_VALUE, 0, ByteBuffer.allocate(5).put((byte) type).putInt(value).array()).toBytes());
            return null;
        }

        @Override
        public boolean accept(DataPacket packet)
        {
            return answers(packet, address, ProtocolFrame.OP_VALUE_ACK);
        }
    }
}
