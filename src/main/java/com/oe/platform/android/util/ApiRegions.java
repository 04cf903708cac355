/*
 * Holds a single shared instance, two fixed API region records (cn and us) and a map from region
 * key to record. It also pushes one OEM identity string into several global settings, and sets a
 * device's display name from a string resource picked by its type. Everything on the class is
 * filled once by the static block at load time, so the getters always return those same objects.
 */
package com.oe.platform.android.util;

import com.iotpowers.winkee.R;
import com.ws.oem.OemConfig;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.device.DeviceEntry;
import com.ws.up.frame.network.device.DeviceInfo;
import com.ws.up.frame.network.device.DeviceTypes;
import com.ws.up.frame.network.NetworkSharing.SharedNetwork;

import java.util.HashMap;

public final class ApiRegions {
  public static final ApiRegions instance;
  private static final ApiRegion cnRegion;
  private static final ApiRegion usRegion;
  private static final HashMap<String, ApiRegion> regions;

  private ApiRegions() {
  }

  public final ApiRegion getCnRegion() {
    return cnRegion;
  }

  public final ApiRegion getUsRegion() {
    return usRegion;
  }

  public final HashMap<String, ApiRegion> getRegions() {
    return regions;
  }

  /**
   * Sets devInfo.name from a string resource chosen by device type. The IR controller and the raw
   * codes 30721, 30722 and 22528 are checked next to the DeviceTypes constants. 30722 and
   * ENV_SENSOR both map to env_sensor. Any unlisted type returns early and leaves name as it was.
   */
  public final void applyDeviceName(DeviceEntry devInfo) {
      int devcode = devInfo.getType();
      int resId;
      if (devcode == DeviceInfo.Types.UNIVERSAL_REMOTE) {
         resId = R.string.ble_ir_controller;
      } else if (devcode == 30721) {
         resId = R.string.rgb_socket;
      } else if (devcode == 30722 || devcode == DeviceTypes.Sensor.ENV_SENSOR) {
         resId = R.string.env_sensor;
      } else if (devcode == 22528) {
         resId = R.string.passthrough;
      } else if (devcode == DeviceTypes.Hub.GATEWAY) {
         resId = R.string.gateway;
      } else if (devcode == DeviceTypes.Power.SMART_PLUG) {
         resId = R.string.smart_plug;
      } else if (devcode == DeviceTypes.Power.POWER_STRIP_1 || devcode == DeviceTypes.Power.POWER_STRIP_2
              || devcode == DeviceTypes.Power.POWER_STRIP_3) {
         resId = R.string.smart_powerstrip;
      } else if (devcode == DeviceTypes.Power.SMART_SWITCH_1 || devcode == DeviceTypes.Power.SMART_SWITCH_2
              || devcode == DeviceTypes.Power.SMART_SWITCH_3 || devcode == DeviceTypes.Power.SMART_SWITCH_4
              || devcode == DeviceTypes.Power.SMART_SWITCH_5 || devcode == DeviceTypes.Power.SMART_SWITCH_6
              || devcode == DeviceTypes.Power.SMART_SWITCH_7 || devcode == DeviceTypes.Power.SMART_SWITCH_8) {
         resId = R.string.smart_switch;
      } else if (devcode == DeviceTypes.Panel.CONTROL_PANEL_1) {
         resId = R.string.control_panel_1;
      } else if (devcode == DeviceTypes.Panel.CONTROL_PANEL_2) {
         resId = R.string.control_panel_2;
      } else if (devcode == DeviceTypes.Panel.CONTROL_PANEL_3) {
         resId = R.string.control_panel_3;
      } else if (devcode == DeviceTypes.Light.RGBCW_LAMP) {
         resId = R.string.rgbcw_lamp;
      } else if (devcode == DeviceTypes.Light.RGBW_LAMP) {
         resId = R.string.rgbw_lamp;
      } else if (devcode == DeviceTypes.Sensor.MOTION_SENSOR) {
         resId = R.string.motion_sensor;
      } else {
         // Door sensor is the last type checked. The test is inverted so every other value leaves
         // the method before a resource id is assigned.
         if (devcode != DeviceTypes.Sensor.DOOR_SENSOR) {
            return;
         }

         resId = R.string.door_sensor;
      }

      // Only reached when some branch assigned resId, so the name is replaced only for recognised
      // types.
      devInfo.name = ToastUtil.getString(resId);
   }

  public final void applyOemConfig(String oemJson, String oemBinary) {
      // The shared base URL is overwritten with the same fixed value on every call, whatever the
      // arguments.
      SharedNetwork.baseUrl = "https://www.vendor.example/mark/comm";
      OemConfig.setOem(oemJson);
      // The same oemJson string becomes the OEM name, the OEM code and the single registry entry.
      SysConfig.oemName = oemJson;
      SysConfig.oemCode = oemJson;
      SysConfig.oemBinary = oemBinary;
      CoreData.getInstance().oemRegistry.register(new String[]{oemJson});
      // The ready flag is set last, so it becomes true only after the earlier assignments and the
      // registration have run without throwing.
      SysConfig.oemReady = true;
  }

  static {
      instance = new ApiRegions();
      cnRegion = new ApiRegion("cn", "https://cn.api.vendor.example", "cn.bapi.vendor.example");
      usRegion = new ApiRegion("us", "https://us.api.vendor.example", "us.bapi.vendor.example");
      // Each map key matches the first constructor argument of its region, so regions.get("cn")
      // returns the same object as getCnRegion().
      regions = new HashMap<>();
      regions.put("cn", cnRegion);
      regions.put("us", usRegion);
   }
}
