/*
 * Checks helper classes one by one: device naming and OEM setup in ApiRegions, category filtering,
 * colour packing and theme colours, the preference-backed config cache, scene matching,
 * NetworkDevice built with and without a vendor config, and two dialog click listeners. Most tests
 * call static helpers and compare values. Several change shared static or CoreData state, such as
 * DebugFlags.theme, the SysConfig OEM fields and the current network. The last test needs a
 * launched activity with a BaseFragment page on top for the listeners to navigate from.
 */
package com.oe.platform.android.util;

import static com.oe.platform.android.Devices.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.util.Pair;
import android.widget.TextView;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.iotpowers.winkee.R;
import com.oe.platform.android.Devices;
import com.oe.platform.android.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.config.DebugFlags;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.picker.PickerConfig;
import com.oe.platform.android.picker.PickerState;
import com.oe.platform.android.styles.sim.DeviceDetailFragment;
import com.ws.oem.OemConfig;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.NetworkDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkSharing.SharedNetwork;
import com.ws.up.frame.network.device.DeviceEntry;
import com.ws.up.frame.network.device.DeviceTypes;
import com.ws.up.frame.network.device.SceneIds;
import com.ws.up.frame.scene.SceneModel;
import com.ws.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private static DeviceEntry entry(int type) {
        // Both id fields take the type as their second part, so entries of different types have
        // different ids; the name starts as raw.
        return new DeviceEntry(new UniId(1, type), new UniId(1, type), type, "raw");
    }

    @Test
    public void deviceNamesAndOemSetup() {
        DeviceEntry ir = entry(30720);
        DeviceEntry sw = entry(DeviceTypes.Power.SMART_SWITCH_3);
        DeviceEntry unlisted = entry(DeviceTypes.Light.RGB_LAMP);
        for (DeviceEntry e : new DeviceEntry[]{ir, sw, unlisted}) {
            // Known types get a fixed name by type; a type it does not know keeps its raw name.
            ApiRegions.instance.applyDeviceName(e);
        }
        assertEquals("IR controller", ir.name);
        assertEquals("Smart switch", sw.name);
        assertEquals("raw", unlisted.name);

        // One call sets the OEM code in OemConfig and SysConfig, stores the binary name, registers
        // the code with CoreData, marks OEM setup ready and sets the share base address that
        // SharedNetwork uses.
        ApiRegions.instance.applyOemConfig("acme", "bin");
        assertEquals("acme", OemConfig.getOem());
        assertEquals("acme", SysConfig.oemCode);
        assertEquals("bin", SysConfig.oemBinary);
        assertTrue(CoreData.getInstance().oemRegistry.contains("acme"));
        assertTrue(SysConfig.oemReady);
        assertEquals("https://www.vendor.example/mark/comm", SharedNetwork.baseUrl);
    }

    @Test
    public void categoryFilter() {
        Target lamp = new Target(new UniId(1, 1), "lamp", DeviceTypes.Light.RGBCW_LAMP);
        Target plug = new Target(new UniId(1, 2), "plug", DeviceTypes.Power.SMART_PLUG);
        Target relay = new Target(new UniId(1, 3), "relay", DeviceTypes.Power.RELAY_1);
        Target odd = new Target(new UniId(1, 4), "odd", 22528);
        List<Target> all = Arrays.asList(lamp, plug, relay, odd);
        // Category 1 keeps the lamp, 2 the plug, 8 the relay and 10 the target of type 22528, each
        // on its own.
        assertEquals(Arrays.asList(lamp), CategoryList.filterByCategory(all, 1));
        assertEquals(Arrays.asList(plug), CategoryList.filterByCategory(all, 2));
        assertEquals(Arrays.asList(relay), CategoryList.filterByCategory(all, 8));
        assertEquals(Arrays.asList(odd), CategoryList.filterByCategory(all, 10));
        // Category 11 returns the very list passed in, not a filtered copy.
        assertSame(all, CategoryList.filterByCategory(all, 11));
    }

    @Test
    public void colourHelpers() {
        byte c = ColorHelper.encodeColor(new Util.UIColor(0xFF, 0x80, 0x40));
        // 0xF1 is 111 100 01 in binary: the top three bits of red, the top three of green and the
        // top two of blue.
        assertEquals((byte) 0xF1, c);
        // Decoding puts the kept bits back at the top and zeroes the rest, so red 0xFF returns as
        // 0xE0 while 0x80 and 0x40 come back whole.
        Util.UIColor back = ColorHelper.decodeColor(c);
        assertEquals(0xE0, (int) back.getRed());
        assertEquals(0x80, (int) back.getGreen());
        assertEquals(0x40, (int) back.getBlue());
        // Each level keeps its high nibble: 0xCD gives C and 0xAB gives A, packed as 0xAC.
        assertEquals((byte) 0xAC, ColorHelper.encodeLevels(new Util.Levels(0xCD, 0xAB)));
        Util.Levels levels = ColorHelper.decodeLevels((byte) 0xAC);
        // Decoding scales each nibble by 15: 12 × 15 = 180 and 10 × 15 = 150.
        assertEquals(12 * 15, levels.getFirst());
        assertEquals(10 * 15, levels.getSecond());
        // 0.5 gives alpha 127 (127.5 cut down), yet 0.01 gives 38, far above 0.01 × 255, so small
        // fractions are lifted.
        assertEquals(38, Color.alpha(ColorHelper.alphaColor(0.01)));
        assertEquals(127, Color.alpha(ColorHelper.alphaColor(0.5)));
        int sim = RuntimeEnvironment.getApplication().getColor(R.color.simTitleBackground);
        // With the default theme the app colour is the sim title background.
        assertEquals(sim, ColorHelper.getAppColor());
        // theme is static and shared by every test in the process, so it is set back to 0
        // afterwards for later tests to see the default.
        DebugFlags.theme = 2;
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.blueDefault), ColorHelper.getThemeColor());
        DebugFlags.theme = 0;
    }

    @Test
    public void configCacheKeepsValuesInItsPreferences() {
        ConfigCache cache = ConfigCache.getInstance();
        // Values live in the ezConfig preferences, so ToastUtil's preference helpers read and
        // write the same store as the cache.
        cache.setValue("mode", "dark");
        assertEquals("dark", ToastUtil.getPref("ezConfig", "mode", null));
        ToastUtil.putPref("ezConfig", "lang", "en");
        assertEquals("en", cache.getValue("lang"));
        // A key never written gives null.
        assertNull(cache.getValue("missing"));
        // The pool is built once and reused, sized to Glide's memory cache size for this context.
        assertSame(cache.getBitmapPool(RuntimeEnvironment.getApplication()), cache.getBitmapPool(RuntimeEnvironment.getApplication()));
        assertEquals(new MemorySizeCalculator(RuntimeEnvironment.getApplication()).getMemoryCacheSize(),
                cache.getBitmapPool(RuntimeEnvironment.getApplication()).getMaxSize());
    }

    @Test
    public void sceneHelpers() {
        assertEquals(SceneModel.SceneType.BATH, SceneUtil.matcher.toSceneType(SceneIds.BATH));
        assertEquals(SceneModel.SceneType.WORK, SceneUtil.matcher.toSceneType(SceneIds.WORK));
        // An id that matches no scene gives null.
        assertNull(SceneUtil.matcher.toSceneType(new UniId(3, 3)));
        assertEquals(34, SceneUtil.matcher.getModeCode(DeviceTypes.Panel.REMOTE_1));
        assertEquals(43, SceneUtil.matcher.getModeCode(DeviceTypes.Sensor.TRIGGER_SENSOR_1));
        // A type with no mode code gives 0.
        assertEquals(0, SceneUtil.matcher.getModeCode(DeviceTypes.Light.RGBCW_LAMP));
        assertTrue(SceneUtil.matcher.containsSceneId(DeviceTypes.Sensor.TRIGGER_SENSOR_4));
        Pair<Long, Long> today = SceneUtil.matcher.getTodayRange();
        long now = System.currentTimeMillis();
        // 86399999 ms is one day (86 400 000 ms) less one, so both ends fall inside the same day
        // and both are inclusive.
        assertEquals(86399999L, today.second - today.first);
        assertTrue(today.first <= now && now <= today.second);
    }

    @Test
    public void networkDeviceWithConfigEntryOrNeither() {
        UniId inRange = new UniId.ShrunkUniId(new byte[]{1, 0, 0, 0, 0, 0, 0x10, 0x05}).toUniId();
        // The vendor manager has a config for this id, and the device takes its type, name and
        // brand from that config.
        NetworkDevice full = new NetworkDevice(CoreData.getInstance().vendorManager.getConfig(inRange, false), entry(0x2001));
        // The config's type wins over the entry's 0x2001.
        assertEquals(0x1001, full.getType());
        assertEquals("RGBCW lamp", full.getName());
        assertEquals("Winkee", full.getBrand().name);
        // Without a config the entry supplies type and name, and there is no brand.
        NetworkDevice plain = new NetworkDevice(null, entry(0x2001));
        assertEquals(0x2001, plain.getType());
        assertEquals("raw", plain.getName());
        assertNull(plain.getBrand());
        NetworkDevice none = new NetworkDevice(null, null);
        // With neither, the type is -1 and the device is not ready.
        assertEquals(-1, none.getType());
        assertFalse(none.isReady());
    }

    @Test
    public void dialogClickListeners() {
        MainActivity activity = Devices.launch(Devices.page(DeviceDetailFragment.class));
        BaseFragment page = (BaseFragment) Devices.top(activity);
        Dialog dialog = new Dialog(activity);
        dialog.show();
        GlobalNetwork net = new GlobalNetwork(new UniId(4, 4), GlobalNetwork.ROLE_ADMIN);
        // onClick dismisses the dialog, makes net the current network and opens a page of the
        // given class whose arguments carry the name Home.
        new NetworkJoinClickListener(dialog, net, new UniId(4, 5), "Home", page, DeviceDetailFragment.class).onClick(null);
        idle();
        assertFalse(dialog.isShowing());
        // assertSame: the very object passed in becomes the current network.
        assertSame(net, CoreData.getInstance().currentNetwork());
        assertEquals("Home", Devices.top(activity).getArguments().getString("name"));

        // The same dialog is shown again for the second listener.
        dialog.show();
        TextView first = new TextView(activity);
        TextView second = new TextView(activity);
        PickerState state = new PickerState();
        Target lamp = new Target(new UniId(1, 1), "lamp", DeviceTypes.Light.RGBCW_LAMP);
        List<Object> told = new ArrayList<>();
        // onClick dismisses the dialog, puts the target into state.picked, writes its name into
        // both text views and passes it to the callback.
        new TargetSelectClickListener(dialog, first, lamp, new PickerConfig(false), state, second, page,
                new UniId(9, 9), (id, t) -> told.add(t)).onClick(null);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(lamp), state.picked);
        assertEquals("lamp", first.getText().toString());
        assertEquals("lamp", second.getText().toString());
        assertEquals(Arrays.asList(lamp), told);
    }
}
