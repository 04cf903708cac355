/*
 * Debug console for one device, chosen by the "shortId" argument. It has twenty hex input rows,
 * each with a send button that passes the parsed bytes to device.sendRaw and a receive button that
 * feeds them to device.receive as if they had arrived. Each action is logged into a list shown
 * newest first. The text of each row is saved per device and row whenever it changes, and restored
 * when the view is built. A listener installed at creation logs incoming packets on the UI thread
 * and is removed in onDestroyView. The clear and role buttons also clear the log, send a query,
 * link a second device to the same listener and reset the comm manager.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iotpowers.winkee.R;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.util.ToastUtil;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.up.base.comm.CommManager;
import com.ws.up.base.packet.DataPacket;
import com.ws.up.base.protocol.ProtocolSender;
import com.ws.up.base.protocol.message.ProtocolFrame;
import com.ws.up.base.protocol.message.ProtocolListener;
import com.ws.up.base.protocol.message.ProtocolQuery;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.Device;
import com.ws.up.frame.devices.DeviceRegistry;
import com.ws.up.frame.network.NetworkCenter;
import com.ws.up.frame.network.device.DeviceEntry;
import com.ws.utils.HexUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SimMessageFragment extends BaseFragment {
    private static final String TAG = "SimMessageFragment";

    /**
     * Parallel arrays: index i holds the views for row i+1, for example et1, btnSend1 and btnRec1
     * at index 0.
     */
    private EditText[] sendInputs = new EditText[20];
    private Button[] sendButtons = new Button[20];
    private Button[] recButtons = new Button[20];
    /**
     * Shared with LogAdapter; index 0 is always the newest entry because every add inserts at the
     * front.
     */
    private ArrayList <String> logItems = new ArrayList <> ();
    /**
     * Produces stamps such as "14:03:07:042", with milliseconds after the last colon.
     */
    private SimpleDateFormat timeFormat =
            new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());
    /**
     * Used both to find the device and as part of the key that stores each row's input text.
     */
    private int deviceShortId;
    private Device device;
    private final DeviceRegistry deviceRegistry = CoreData.getInstance().deviceData;

    private static void onNoOpClick(View v){

    }

    /**
     * Sends an empty-bodied query of type 3 with 18 as the second argument and replyWithAck as the
     * reply handler. Returning true consumes the long press, so the plain click that clears the
     * log does not fire as well.
     */
    private boolean sendQuery(View v) {
        ProtocolQuery.QueryBody body = new ProtocolQuery.QueryBody();
        ProtocolQuery query = new ProtocolQuery();
        query.type = 3;
        query.body = body;
        device.request(query, 18, SimMessageFragment::replyWithAck);
        return true;
    }

    /**
     * Answers with an AckResponse through the given sender, but only when Device.checkReply
     * accepts the listener, frame and body type.
     */
    private static void replyWithAck(
            ProtocolListener protocolListener, ProtocolFrame protocolFrame,
            ProtocolSender protocolSender, int bodyType
    ){
        if (!Device.checkReply(protocolListener, protocolFrame, bodyType)) return;
        ProtocolQuery.AckResponse resp = new ProtocolQuery.AckResponse();
        protocolSender.reply(resp);
    }

    /**
     * An empty listener, registered in onCreateContentView and unregistered in onPageStop.
     */
    private NetworkCenter.NetworkListener networkListener = new NetworkCenter.NetworkListener() {
    };

    /**
     * Validates the row's text and converts it to bytes in the same way as sendRawCommand, then
     * hands the bytes to the device as an inbound packet instead of sending them.
     */
    private void simulateReceive(int index, LogAdapter logAdapter, RecyclerView logView, View v){
        if (device == null) {
            ToastUtil.show("出错了,device为空！", true);
            return;
        }

        String text = sendInputs[index].getText().toString();

        if (TextUtils.isEmpty(text)) {
            ToastUtil.show("请先输入命令，老哥", true);
            return;
        }

        byte[] bytes = null;

        try {
            // Spaces are removed first, so "0A 1b" becomes "0A1b" and parses to two bytes. Any
            // parse exception leaves bytes null and is reported by the check below.
            bytes = HexUtil.hexToBytes(text.replaceAll(" ", "").toCharArray());
        } catch (Exception e) {

        }

        if (bytes == null) {
            ToastUtil.show("命令格式错误，检查是否有非0-9 a-f A-F的字符，字符总数是不是奇数", true);
            return;
        }

        // The packet uses the device's own address and the whole byte array length.
        device.receive(new DataPacket(device.getAddress(), bytes, bytes.length));

        // The entry is inserted at position 0 and that position is announced before scrolling to
        // the top, so the newest line stays in view.
        logItems.add(0,timeFormat.format(System.currentTimeMillis())
                + "  模拟接收指令： " + text);
        logAdapter.notifyItemInserted(0);
        logView.scrollToPosition(0);
    }

    /**
     * Same checks as simulateReceive: a null device, empty text or unparsable hex each show a
     * toast and stop before anything is sent or logged.
     */
    private void sendRawCommand(int index,LogAdapter logAdapter, RecyclerView logView, View v){

        if (device == null) {
            ToastUtil.show("出错了,device为空！", true);
            return;
        }

        String text = sendInputs[index].getText().toString();

        if (TextUtils.isEmpty(text)) {
            ToastUtil.show("请先输入命令，老哥", true);
            return;
        }

        byte[] bytes = null;

        try {
            bytes = HexUtil.hexToBytes(text.replaceAll(" ", "").toCharArray());
        } catch (Exception e) {

        }

        if (bytes == null) {
            ToastUtil.show("命令格式错误，检查是否有非0-9 a-f A-F的字符，字符总数是不是奇数", true);
            return;
        }

        device.sendRaw(bytes);

        logItems.add(0,timeFormat.format(System.currentTimeMillis())
                + "  发送指令： " + text);
        logAdapter.notifyItemInserted(0);
        logView.scrollToPosition(0);
    }

    /**
     * Every item is removed at once, so the whole adapter is refreshed instead of notifying single
     * positions.
     */
    private void clearLog(LogAdapter logAdapter, View v) {
        logItems.clear();
        logAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up entries linked to this device's id with kind 2 and uses only the first one,
     * attaching the given listener to it and activating it. An empty result does nothing.
     */
    private void connectAndListen(Device.DeviceListener deviceListener, View v) {
        List <DeviceEntry> deviceList = deviceRegistry
                .findEntries(device.getId(), 2);

        if (!deviceList.isEmpty()) {
            Device externalDevice = deviceRegistry.getDevice(
                    deviceList.get(0).id);
            externalDevice.setListener(deviceListener);
            externalDevice.setActive(true);
        }
    }

    /**
     * Asks the comm manager to reset with 10000 as its argument; returning true consumes the long
     * press.
     */
    private static boolean requestReset(View v) {
        CommManager.getInstance().reset(10000L);
        return true;
    }

    /**
     * Packets without data are ignored. The copy keeps only the first packet.length bytes, so a
     * 64-byte buffer with length 5 logs 5 bytes. The copy is made before posting to the UI thread.
     */
    private void onReceive(LogAdapter logAdapter, RecyclerView logView,Device eventDevice, DataPacket packet) {
        if (packet == null || packet.data == null) {
            return;
        }

        final byte[] packetData = Arrays.copyOf(packet.data, packet.length);
        runOnUi(() ->
                appendReceived(packetData, logAdapter, logView));
    }

    /**
     * Formats the bytes as hex and inserts the line at the top, in the same way as the send and
     * simulate paths.
     */
    private void appendReceived(byte[] data, LogAdapter logAdapter, RecyclerView logView) {
        logItems.add(0, timeFormat.format(System.currentTimeMillis()) +
                "  接收消息： " + HexUtil.bytesToHex(data));
        logAdapter.notifyItemInserted(0);
        logView.scrollToPosition(0);
    }

    @Override
    public LinearLayout onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout)inflater.inflate(R.layout.fragment_send_message, container, false);

        CoreData.getInstance().networkCenter.addListener(networkListener);
        Bundle bundle = getArguments();
        // Requires arguments to be present; a missing "shortId" key yields 0.
        deviceShortId = bundle.getInt("shortId");
        // May be null when no device has this short id; the send and receive handlers then show a
        // toast.
        device = CoreData.getInstance().deviceData.getDeviceList().findByShortId(deviceShortId);

        sendInputs[0] = view.findViewById(R.id.et1);
        sendInputs[1] = view.findViewById(R.id.et2);
        sendInputs[2] = view.findViewById(R.id.et3);
        sendInputs[3] = view.findViewById(R.id.et4);
        sendInputs[4] = view.findViewById(R.id.et5);
        sendInputs[5] = view.findViewById(R.id.et6);
        sendInputs[6] = view.findViewById(R.id.et7);
        sendInputs[7] = view.findViewById(R.id.et8);
        sendInputs[8] = view.findViewById(R.id.et9);
        sendInputs[9] = view.findViewById(R.id.et10);
        sendInputs[10] = view.findViewById(R.id.et11);
        sendInputs[11] = view.findViewById(R.id.et12);
        sendInputs[12] = view.findViewById(R.id.et13);
        sendInputs[13] = view.findViewById(R.id.et14);
        sendInputs[14] = view.findViewById(R.id.et15);
        sendInputs[15] = view.findViewById(R.id.et16);
        sendInputs[16] = view.findViewById(R.id.et17);
        sendInputs[17] = view.findViewById(R.id.et18);
        sendInputs[18] = view.findViewById(R.id.et19);
        sendInputs[19] = view.findViewById(R.id.et20);
        // Every array has 20 slots, so this bound drives the wiring loop for all three arrays.
        int length = sendButtons.length;
        sendButtons[0] = view.findViewById(R.id.btnSend1);
        sendButtons[1] = view.findViewById(R.id.btnSend2);
        sendButtons[2] = view.findViewById(R.id.btnSend3);
        sendButtons[3] = view.findViewById(R.id.btnSend4);
        sendButtons[4] = view.findViewById(R.id.btnSend5);
        sendButtons[5] = view.findViewById(R.id.btnSend6);
        sendButtons[6] = view.findViewById(R.id.btnSend7);
        sendButtons[7] = view.findViewById(R.id.btnSend8);
        sendButtons[8] = view.findViewById(R.id.btnSend9);
        sendButtons[9] = view.findViewById(R.id.btnSend10);
        sendButtons[10] = view.findViewById(R.id.btnSend11);
        sendButtons[11] = view.findViewById(R.id.btnSend12);
        sendButtons[12] = view.findViewById(R.id.btnSend13);
        sendButtons[13] = view.findViewById(R.id.btnSend14);
        sendButtons[14] = view.findViewById(R.id.btnSend15);
        sendButtons[15] = view.findViewById(R.id.btnSend16);
        sendButtons[16] = view.findViewById(R.id.btnSend17);
        sendButtons[17] = view.findViewById(R.id.btnSend18);
        sendButtons[18] = view.findViewById(R.id.btnSend19);
        sendButtons[19] = view.findViewById(R.id.btnSend20);

        recButtons[0] = view.findViewById(R.id.btnRec1);
        recButtons[1] = view.findViewById(R.id.btnRec2);
        recButtons[2] = view.findViewById(R.id.btnRec3);
        recButtons[3] = view.findViewById(R.id.btnRec4);
        recButtons[4] = view.findViewById(R.id.btnRec5);
        recButtons[5] = view.findViewById(R.id.btnRec6);
        recButtons[6] = view.findViewById(R.id.btnRec7);
        recButtons[7] = view.findViewById(R.id.btnRec8);
        recButtons[8] = view.findViewById(R.id.btnRec9);
        recButtons[9] = view.findViewById(R.id.btnRec10);
        recButtons[10] = view.findViewById(R.id.btnRec11);
        recButtons[11] = view.findViewById(R.id.btnRec12);
        recButtons[12] = view.findViewById(R.id.btnRec13);
        recButtons[13] = view.findViewById(R.id.btnRec14);
        recButtons[14] = view.findViewById(R.id.btnRec15);
        recButtons[15] = view.findViewById(R.id.btnRec16);
        recButtons[16] = view.findViewById(R.id.btnRec17);
        recButtons[17] = view.findViewById(R.id.btnRec18);
        recButtons[18] = view.findViewById(R.id.btnRec19);
        recButtons[19] = view.findViewById(R.id.btnRec20);


        Button btnClear = view.findViewById(R.id.btnClear);
        Button btnRole = view.findViewById(R.id.btnRole);
        Button btnMsg = view.findViewById(R.id.btnMsg);
        RecyclerView rvLog = view.findViewById(R.id.rvLog);
        rvLog.setLayoutManager(new LinearLayoutManager(getContext()));
        LogAdapter logAdapter = new LogAdapter();
        rvLog.setAdapter(logAdapter);

        btnClear.setOnClickListener(v -> clearLog(logAdapter, v));
        btnClear.setOnLongClickListener(v -> sendQuery(v));

        // A single listener is used both for this device and for the device linked by the role
        // button, so both log into the same list.
        final Device.DeviceListener viewDeviceListener =
                (eventDevice, packet) -> onReceive(logAdapter, rvLog, eventDevice, packet);

        btnRole.setOnClickListener(v -> connectAndListen(viewDeviceListener, v));
        btnRole.setOnLongClickListener(v -> requestReset(v));

        btnMsg.setOnClickListener(v -> onNoOpClick(v));
        for (int i = 0; i < length; i++)
        {
            // 恢复上次保存的输入内容
            String inputText = ToastUtil.getString("testMsg",deviceShortId+"_"+i+"testMsg", "");
            if (inputText!=null){
                sendInputs[i].setText(inputText);
            }

            // A final copy of the loop index for the lambdas and the watcher to capture.
            final int index = i;
            // The watcher is added after the saved text is restored, so the restore does not
            // trigger a save.
            sendInputs[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Saves the full text after each edit, so the row reopens with its last
                    // content.
                    ToastUtil.putString("testMsg",deviceShortId+"_"+index+"testMsg",s.toString());
                }
            });

            sendButtons[i].setOnClickListener(v -> sendRawCommand(index,logAdapter, rvLog, v));
            recButtons[i].setOnClickListener(v -> simulateReceive(index,logAdapter, rvLog,v ));
        }
        // 完善Device对象监听的Listener
        if (device != null) {
            // Only set when the lookup found a device; onDestroyView clears it again.
            device.setListener(viewDeviceListener);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener set in onCreateContentView holds this view's adapter and list.
        if (device != null) {
            device.setListener(null);
        }
    }

    @Override
    public void onPageStop() {
        super.onPageStop();
        CoreData.getInstance().networkCenter.removeListener(networkListener);
    }

    /**
     * The item view is the TextView root of simple_list_item_1, drawn at 12sp.
     */
    class LogViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        public LogViewHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView;
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    class LogAdapter extends RecyclerView.Adapter <LogViewHolder> {

        @Override
        public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LogViewHolder(getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(LogViewHolder holder, int position) {
            // Positions map directly onto logItems, with position 0 being the newest entry.
            holder.text.setText(logItems.get(position));
        }

        @Override
        public int getItemCount() {
            return logItems.size();
        }
    }
}
