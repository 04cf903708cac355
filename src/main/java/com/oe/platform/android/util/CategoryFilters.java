/*
 * Decides whether a Target belongs to a category id. It compares the id with each CategoryList
 * option value in turn, then tests the target's raw type with a DeviceTypes predicate. One shared
 * matcher instance serves all callers, and filtering code calls it once per target and category.
 */
package com.oe.platform.android.util;

import com.oe.platform.android.entity.Target;
import com.ws.up.frame.network.device.DeviceTypes;

public final class CategoryFilters {
   public static final CategoryFilters.CategoryMatcher matcher = new CategoryFilters.CategoryMatcher();

   public static final class CategoryMatcher {
      public final boolean matchesCategory(Target target, int categoryId) {
         boolean retVal = false;
         // The raw type is read once and reused by whichever branch matches the category id.
         int rawType = target.rawType();
         Integer allCategories = CategoryList.allCategories.value;
         // Each option value is null-checked before the == unboxes it, which avoids a
         // NullPointerException. Category 0 (all) matches every target whatever its type.
         if (allCategories != null && categoryId == allCategories) {
            return true;
         } else {
            Integer light = CategoryList.light.value;
            if (light != null && categoryId == light) {
               return DeviceTypes.Light.isLight(rawType);
            } else {
               Integer socket = CategoryList.socket.value;
               if (socket != null && categoryId == socket) {
                  // Relays are power devices but are left out here, so a relay matches the relay
                  // category (8) and not the socket category (2).
                  if (DeviceTypes.Power.isPowerDevice(rawType) && !DeviceTypes.Power.isRelay(rawType)) {
                     retVal = true;
                  }
               } else {
                  Integer curtain = CategoryList.curtain.value;
                  if (curtain != null && categoryId == curtain) {
                     if (DeviceTypes.Curtain.CURTAIN == rawType) {
                        retVal = true;
                     }
                  } else {
                     Integer remote = CategoryList.remote.value;
                     if (remote != null && categoryId == remote) {
                        return DeviceTypes.Panel.isRemote(rawType);
                     } else {
                        Integer doorSensor = CategoryList.doorSensor.value;
                        if (doorSensor != null && categoryId == doorSensor) {
                           if (DeviceTypes.Sensor.DOOR_SENSOR == rawType) {
                              retVal = true;
                           }
                        } else {
                           Integer pir = CategoryList.pir.value;
                           if (pir != null && categoryId == pir) {
                              if (DeviceTypes.Sensor.MOTION_SENSOR == rawType) {
                                 retVal = true;
                              }
                           } else {
                              Integer sensor = CategoryList.sensor.value;
                              if (sensor != null && categoryId == sensor) {
                                 return DeviceTypes.Sensor.isSensor(rawType);
                              } else {
                                 Integer relay = CategoryList.relay.value;
                                 if (relay != null && categoryId == relay) {
                                    return DeviceTypes.Power.isRelay(rawType);
                                 } else {
                                    Integer authPanel = CategoryList.authPanel.value;
                                    // The auth panel branch is the last one. An id equal to no
                                    // option reaches here with retVal still false; for example the
                                    // "other" id 10 is never tested in this chain, so
                                    // matchesCategory(t, 10) returns false.
                                    if (authPanel != null && categoryId == authPanel && (DeviceTypes.Hub.AUTH_PANEL_1 == rawType || DeviceTypes.Hub.AUTH_PANEL_2 == rawType)) {
                                       retVal = true;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               // Only the branches that set retVal reach here; the light, remote, sensor and relay
               // branches return their predicate result directly.
               return retVal;
            }
         }
      }

      private CategoryMatcher() {
      }
   }
}
