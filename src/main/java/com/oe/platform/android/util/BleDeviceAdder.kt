/*
 * Lets an admin add a device to the current network by tapping its NfcV tag. The tag's first 16
 * bytes give the device id, which is stored in targetId. A short BLE scan looks for that device,
 * and when the scan window ends resetAdvertising decides what happens next. It either adds a
 * device that was found, or asks the user to confirm and then sends a masked BLE advertisement,
 * followed by a longer scan and a 60 s timeout. The shared flag busy blocks new NFC attempts until
 * a final dialog or transaction ends the flow. register must run before any tags are dispatched,
 * and unregister undoes it.
 */
package com.oe.platform.android.util

import android.app.Activity
import android.app.PendingIntent
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcV
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.iotpowers.winkee.R
import com.oecore.widget.dialog.TipDialog
import com.ws.up.base.comm.link.LinkInfo
import com.ws.up.base.protocol.ProtocolSender
import com.ws.up.base.protocol.frame.BroadcastFrame
import com.ws.up.frame.CoreData
import com.ws.up.frame.Transaction
import com.ws.up.frame.UniId
import com.ws.up.frame.network.DeviceDiscovery
import com.ws.up.frame.network.ProtocolRequest
import com.ws.up.frame.network.device.DeviceEntry
import com.ws.utils.HexUtil

class BleDeviceAdder(val activity: Activity) {

    /**
     * Every dialog and timer step is posted to this main-thread handler, so
     * removeCallbacksAndMessages(null) can cancel all pending steps of an attempt at once.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set when a tag is accepted. Cleared only by a dismiss button, a cancel choice, a failed
     * start or a finished transaction, so overlapping tag reads are ignored until then.
     */
    private var busy: Boolean = false
    private var progressDialog: ProgressDialog? = null
    private var tipDialog: TipDialog? = null
    /**
     * The discovered device waiting to be added. resetAdvertising and timeoutTask add it instead
     * of advertising or reporting "not found".
     */
    private var pendingDevice: Pair<DeviceEntry, LinkInfo>? = null
    /**
     * Chooses the wording of the no-advertiser dialog. onStartSuccess clears it once advertising
     * has begun.
     */
    private var alreadyExists: Boolean = false
    /**
     * Only a discovery whose uniId equals this id counts as the tapped device.
     */
    private var targetId: UniId? = null
    private var advertiser: BluetoothLeAdvertiser? = null
    /**
     * Kept so that a newer advertisement, a found device or the timeout can stop the last one
     * started.
     */
    private var advertiseCallback: AdvertiseCallback? = null

    /**
     * Runs on the main thread after advertising fails to start. It releases busy before the
     * destroyed check, so a later tag is accepted even if no dialog can be shown.
     */
    private class StartFailureTask(private val adder: BleDeviceAdder): Runnable {
        override fun run() {
            adder.busy = false
            if (adder.activity.isDestroyed) return
            val dialog = adder.tipDialog ?: TipDialog(adder.activity)
            adder.tipDialog = dialog
            dialog.setTitleRes(R.string.cozy_tips).setMessageRes(R.string.ble_advertise_failed)
                .setCancelButtonVisible(false).setButtonListener(DismissOnClickListener).show()
        }

        object DismissOnClickListener: DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, i: Int) {
                di.dismiss()
            }
        }
    }

    /**
     * Stops only the advertisement tied to this callback, so a newer advertisement on the same
     * advertiser keeps running.
     */
    private class StopAdvertisingTask(private val callback: BleAdvertiseCallback): Runnable {
        override fun run() {
            callback.advertiser.stopAdvertising(callback)
        }
    }

    class BleAdvertiseCallback internal constructor(
            private val adder: BleDeviceAdder,
            val advertiser: BluetoothLeAdvertiser
    ): AdvertiseCallback() {

        /**
         * The error code is ignored. Every failure shows the same message.
         */
        override fun onStartFailure(i: Int) {
            super.onStartFailure(i)
            adder.handler.post(StartFailureTask(adder))
        }

        /**
         * Advertising only runs for 5 s, while the scan and timeoutTask both use 60 s, so the
         * device has the rest of that minute to appear.
         */
        override fun onStartSuccess(settings: AdvertiseSettings?) {
            super.onStartSuccess(settings)
            adder.alreadyExists = false
            adder.startSearching(60000)
            adder.handler.postDelayed(StopAdvertisingTask(this), 5000)
            adder.handler.postDelayed(adder.timeoutTask, 60000)
        }
    }

    /**
     * Discovery listener shared by both scan phases. It may be called off the main thread, so the
     * state changes are posted to handler.
     */
    private val nfcCallback = object: DeviceDiscovery.Listener(){
        override fun onDeviceFound(entry: DeviceEntry?, info: LinkInfo?) {
            super.onDeviceFound(entry, info)
            if (entry == null || info == null) return
            ApiRegions.instance.applyDeviceName(entry)
            // The name is applied to every complete entry before this filter, so devices that are
            // not the target are renamed too.
            if (entry.uniId != targetId) return
            handler.post {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    advertiseCallback?.let { callback -> advertiser?.stopAdvertising(callback) }
                }
                // Cancels what this attempt still has pending (the 60 s timeout, the 20 s delayed
                // resetAdvertising). resetAdvertising then sees pendingDevice and adds the device.
                handler.removeCallbacksAndMessages(null)
                pendingDevice = entry to info
                resetAdvertising()
            }
            // Runs right away on the calling thread, while the posted block may run later.
            CoreData.getInstance().scanManager.scanner.stopScan()
        }
    }

    /**
     * The progress dialog is shown on the UI thread, but the scan starts from the caller's thread
     * even when the activity turns out to be destroyed.
     */
    private fun startSearching(timeout: Long) {
        activity.runOnUiThread {
            if (activity.isDestroyed) {
                busy = false
                return@runOnUiThread
            }
            progressDialog = (progressDialog?: ProgressDialog(activity)).apply {
                setCancelable(false)
                setMessage(ToastUtil.getString(R.string.searching_device))
                show()
            }
        }
        CoreData.getInstance().scanManager.scanner.startScan(timeout)
    }

    /**
     * Runs 60 s after advertising starts unless a discovery cancels it first. A device found late
     * but before this point is still added.
     */
    val timeoutTask = Runnable {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            advertiseCallback?.let { callback -> advertiser?.stopAdvertising(callback) }
        }
        // Advertising is stopped before this check, so it ends even when no UI is left.
        if (activity.isDestroyed) return@Runnable
        progressDialog?.dismiss()
        CoreData.getInstance().scanManager.scanner.stopScan()
        val d = pendingDevice
        if (d != null) {
            addDevice(d)
        } else {
            val dialog = tipDialog ?: TipDialog(activity)
            tipDialog = dialog
            dialog.setTitleRes(R.string.cozy_tips).setMessageRes(R.string.device_not_found)
                .setCancelButtonVisible(false).setButtonListener(DialogInterface.OnClickListener { di, _ ->
                    di.dismiss()
                    // Ends the attempt only once the user dismisses the not-found dialog.
                    busy = false
                }).show()
        }
    }

    /**
     * Builds a 16-byte payload by XORing a masked id layout with a header made from a serialized
     * BroadcastFrame, then advertises it under manufacturer id 0xaa55.
     */
    private fun startAdvertising(advertiser: BluetoothLeAdvertiser, id: UniId) {
        val idBytes = id.toShrunk().toBytes()
        // serialized frame header, XOR-masked with the device id bytes below
        val mask = ByteArray(16).apply {
            val frame = BroadcastFrame().apply {
                broadcastType = -1
                endpointType = 1
                dataEndpointOrdinal = id.endpointOrdinal()
            }
            set(0, 0x16)
            set(1, 0x22)
            set(2, 0x0c)
            // The frame is written from offset 4. Byte 3 then stores how many bytes the serializer
            // wrote: if it ends at position 9, byte 3 is 5.
            val serializer = ProtocolSender(this, 4)
            frame.writeTo(serializer)
            set(3, (serializer.position() - 4).toByte())
        }
        val data = ByteArray(16).apply {
            // Skips the first two id bytes. For an 8-byte id, the remaining six fill indices 0..5
            // here and 10..15 below, around the four letters at 6..9.
            idBytes.copyInto(this, 0, 2, idBytes.size)
            set(6, 'O'.toByte())
            set(7, 'E'.toByte())
            set(8, 'o'.toByte())
            set(9, 'e'.toByte())
            idBytes.copyInto(this, 10, 2, idBytes.size)
        }
        // The two arrays are both 16 bytes, so the result is 16 bytes. The empty-array case in
        // xorBytes is not reached here.
        val manufacturerData = xorBytes(mask, data)
        val callback = BleAdvertiseCallback(this@BleDeviceAdder, advertiser)
        // Only one advertisement at a time: the previous callback's advertisement is stopped
        // before the new one starts.
        advertiseCallback?.let { advertiser.stopAdvertising(it) }
        val adv = AdvertiseData.Builder().addManufacturerData(0xaa55, manufacturerData).build()
        val advSettings = AdvertiseSettings.Builder().build()
        advertiser.startAdvertising(advSettings, adv, callback)
        advertiseCallback = callback
    }

    private val transCallback = object: Transaction.Listener<ProtocolRequest>{
        override fun TransProcessed(ps: ProtocolRequest?, err: Int, errInfo: String?) {
            onResult(ps, err, errInfo)
        }

        // Clears pendingDevice and busy at once on the calling thread, so a new tag can start
        // before the result dialog is shown.
        fun onResult(request: ProtocolRequest?, result: Int, info: String?) {
            pendingDevice = null
            busy = false
            handler.post {
                if (activity.isDestroyed) return@post
                progressDialog?.dismiss()
                val dialog = tipDialog ?: TipDialog(activity)
                tipDialog = dialog
                // On success, the argument is the added entry's name, or an empty string if the
                // request is not an AddDeviceRequest. On failure, it is the numeric result code.
                val (messageId: Int, formatArg: Any) = when {
                    result == Transaction.SUCCESS -> R.string.device_added_successfully to
                            ((request as? ProtocolRequest.AddDeviceRequest)?.entry?.name ?: "")
                    else -> R.string.failed_to_add_device to result
                }
                val tip = ToastUtil.format(messageId, formatArg)
                dialog.setTitleRes(R.string.cozy_tips)
                    .setMessageText(tip).setCancelButtonVisible(false)
                    .setButtonListener(ResultDismissListener).show()
            }
        }
    }

    private object ResultDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Called on the main thread with pendingDevice. The outcome arrives through transCallback,
     * which ends the attempt.
     */
    private fun addDevice(d: Pair<DeviceEntry, LinkInfo>) {
        progressDialog = (progressDialog?: ProgressDialog(activity)).apply {
            setCancelable(false)
            setMessage(ToastUtil.getString(R.string.adding_device))
            show()
        }
        val r = ProtocolRequest.AddDeviceRequest(d.first, d.second)
        r.setCallback(transCallback)
        RequestQueue.submit(r)
    }

    private fun xorBytes(bs1: ByteArray, bs2: ByteArray): ByteArray {
        // Arrays of different lengths give an empty array instead of throwing.
        if (bs1.size != bs2.size) return ByteArray(0)
        return ByteArray(bs1.size) { i: Int ->
            bs1[i].toInt().and(255).xor(bs2[i].toInt().and(255)).toByte()
        }
    }

    /**
     * Ends a scan phase. The first check that matches decides the outcome: destroyed activity,
     * missing target, a found device to add, no BLE advertiser, or a confirmation prompt before
     * advertising.
     */
    private fun resetAdvertising() {
        if (activity.isDestroyed) return
        progressDialog?.dismiss()
        CoreData.getInstance().scanManager.scanner.stopScan()
        // Without a target id, the attempt ends quietly.
        val id = targetId ?: run { busy = false; return }
        // A device already found wins over advertising, even after the 20 s scan.
        pendingDevice?.run { addDevice(this); return }
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // An advertiser is used only on API 21 or higher with multiple-advertisement support.
        // Otherwise the user gets a dialog.
        val bleAdvertiser =
                if (adapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && adapter.isMultipleAdvertisementSupported) {
                    adapter.bluetoothLeAdvertiser
                }
                else null
        advertiser = bleAdvertiser
        if (bleAdvertiser == null) {
            val dialog = tipDialog ?: TipDialog(activity)
            tipDialog = dialog
            dialog.setTitleRes(R.string.cozy_tips)
                .setMessageRes(if (alreadyExists) R.string.no_need_to_add_again
                    else R.string.device_may_be_in_another_network)
                .setCancelButtonVisible(false)
                .setButtonListener(DialogInterface.OnClickListener { di, _ ->
                    di.dismiss()
                    busy = false
                }).show()
            return
        }
        val dialog = tipDialog ?: TipDialog(activity)
        tipDialog = dialog
        dialog.setTitleRes(R.string.cozy_tips)
            .setMessageRes(R.string.sure_to_reset_and_add_inside_cuurent)
            .setCancelButtonVisible(true)
            .setButtonListener(DialogInterface.OnClickListener { di, which ->
                di.dismiss()
                // The code treats button value 1 as confirmation and starts advertising. Any other
                // value ends the attempt.
                if (which == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startAdvertising(bleAdvertiser, id)
                    }
                } else {
                    busy = false
                }
            }).show()
    }

    /**
     * NfcV
     */

    private val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)
    /**
     * Reopens the same activity class, so tags are delivered to it through onNfcIntent while
     * foreground dispatch is on.
     */
    private val pendingIntent = PendingIntent.getActivity(activity.applicationContext, 0, Intent(activity.applicationContext, activity.javaClass), 0)
    /**
     * Foreground dispatch is limited to TECH_DISCOVERED intents for NfcV tags.
     */
    private val techLists = arrayOf(arrayOf(NfcV::class.java.name))
    private val intentFilters = arrayOf(IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED))

    /**
     * The caller passes NFC intents here, for example from onNewIntent. Anything other than an
     * NfcV TECH_DISCOVERED intent, or a tap while busy, is ignored.
     */
    fun onNfcIntent(intent: Intent?) {
        if (busy) return
        if (intent == null || intent.action != NfcAdapter.ACTION_TECH_DISCOVERED)
            return
        val cData = CoreData.getInstance()
        val network = cData.currentNetwork() ?:return
        // Adding devices needs admin rights in the current network. Without them, the user gets a
        // toast and busy stays clear.
        if (!network.isAdmin()) {
            ToastUtil.showToast(R.string.admin_permission_req)
            return
        }
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) ?: return
        val nfcV = NfcV.get(tag) ?: return

        // Set before the background read so a second tap during the read is dropped.
        busy = true
        ToastUtil.runInBackground(Runnable {
            try {
                nfcV.connect()
                val nfcReader= NfcBlockReader(nfcV)
                val blockNum = nfcReader.blockCount()
                // Reads every block from 0 to blockCount minus 1 as one hex string, which is then
                // decoded to bytes.
                val hex = nfcReader.readBlocks(0, blockNum - 1)
                val hexArray = hex.toCharArray()
                val binary = HexUtil.decodeHex(hexArray)
                // Tags with fewer than 32 bytes are dropped without a message.
                if (binary.size < 32) {
                    busy = false
                    return@Runnable
                }
                val tagData = binary.copyOfRange(0, 16)
                // A tag whose first 16 bytes are all zero is rejected as invalid.
                val isValid = tagData.any { it.toInt() != 0 }
                if (!isValid) {
                    ToastUtil.showToast(R.string.invalid_nfc_tag)
                    busy = false
                    return@Runnable
                }
                // The id is built from tag bytes 4..9 behind the fixed prefix 1, 0, giving an
                // 8-byte value for ShrunkUniId.
                val mac = byteArrayOf(1, 0, tagData[4], tagData[5], tagData[6], tagData[7], tagData[8], tagData[9])
                targetId = UniId.ShrunkUniId(mac).toUniId()
                alreadyExists = network.findDevice(targetId) != null
                if (alreadyExists) {
                    handler.post {
                        if (activity.isDestroyed) return@post
                        val dialog = tipDialog ?: TipDialog(activity)
                        tipDialog = dialog
                        dialog.setTitleRes(R.string.cozy_tips)
                            .setMessageRes(R.string.already_exist_sure_continue)
                            .setCancelButtonVisible(true)
                            .setButtonListener(DialogInterface.OnClickListener { di, which ->
                                di.dismiss()
                                // The code treats button value 0 as cancel. Any other choice scans
                                // for 20 s before resetAdvertising runs.
                                if (which == 0) {
                                    busy = false
                                    return@OnClickListener
                                }
                                val timeout = 20 * 1000L
                                startSearching(timeout)
                                handler.postDelayed({
                                    if (activity.isDestroyed)
                                        return@postDelayed
                                    resetAdvertising()
                                }, timeout)
                            }).show()
                    }
                } else {
                    // A new device gets the same 20 s scan with no prompt. The delayed reset is
                    // posted from the background thread, while the scan start is posted to run on
                    // the main thread.
                    handler.post {
                        if (activity.isDestroyed) return@post
                        startSearching(20 * 1000)
                    }
                    handler.postDelayed({
                        if (activity.isDestroyed) return@postDelayed
                        resetAdvertising()
                    }, 20*1000)
                }
            } catch (e: Exception) {
                // Any read or parse error ends the attempt without a message.
                busy = false
            } finally {
                // Closes the tag on every path, including the early returns above.
                nfcV.close()
            }
        })
    }

    /**
     * Both registrations are needed: discovery reports devices to nfcCallback, and foreground
     * dispatch brings tags to this activity.
     */
    fun register() {
        CoreData.getInstance().discovery.addListener(nfcCallback)
        nfcAdapter?.enableForegroundDispatch(activity, pendingIntent, intentFilters, techLists)
    }

    /**
     * Undoes register. Any pending handler tasks are not cancelled here.
     */
    fun unregister() {
        CoreData.getInstance().discovery.removeListener(nfcCallback)
        nfcAdapter?.disableForegroundDispatch(activity)
    }
}
