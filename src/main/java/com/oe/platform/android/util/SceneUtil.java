/*
 * Scene helpers grouped under one shared instance. They cover the four trigger sensor types, a
 * preset-id-to-scene-type mapping, today's local time range, array index lookups and a
 * per-device-type mode code.
 */
package com.oe.platform.android.util;

import android.util.Pair;

import com.ws.up.frame.UniId;
import com.ws.up.frame.network.device.DeviceTypes;
import com.ws.up.frame.network.device.SceneIds;
import com.ws.up.frame.scene.SceneModel;

import java.util.Calendar;

import kotlin.collections.ArraysKt;

public final class SceneUtil {
   public static final SceneUtil.SceneHelper matcher = new SceneUtil.SceneHelper();

   public static final class SceneHelper {
      public final boolean containsSceneId(int id) {
         // Builds a fresh four-element array on each call and checks id against it by equality.
         return ArraysKt.contains(this.getSceneIds(), id);
      }

      /**
       * Subtracting the time elapsed today gives local midnight. Example: at 10:30:15.250,
       * 37,815,250 ms is subtracted. The int product peaks at 86,399,999, so it does not overflow.
       */
      public final Pair<Long, Long> getTodayRange() {
         Calendar calendar = Calendar.getInstance();
         int hour = calendar.get(Calendar.HOUR_OF_DAY);
         int minute = calendar.get(Calendar.MINUTE);
         int secs = calendar.get(Calendar.SECOND);
         int msec = calendar.get(Calendar.MILLISECOND);
         long start = calendar.getTimeInMillis() - ((((hour * 60 + minute) * 60 + secs) * 1000) + msec);
         // End is the last millisecond of the day: start plus 86,399,999.
         long end = start + 86400000L - 1L;
         return new Pair<>(start, end);
      }

      public final Integer[] getSceneIds() {
         // The order is sensor 4, 3, 2, 1, so indexOfItem on this array returns 0 for
         // TRIGGER_SENSOR_4 and 3 for TRIGGER_SENSOR_1.
         return new Integer[]{DeviceTypes.Sensor.TRIGGER_SENSOR_4, DeviceTypes.Sensor.TRIGGER_SENSOR_3, DeviceTypes.Sensor.TRIGGER_SENSOR_2,
            DeviceTypes.Sensor.TRIGGER_SENSOR_1};
      }

      public final SceneModel.SceneType toSceneType(UniId type) {
         // A null or non-preset id gives null. A preset id equal to none of the thirteen listed
         // SceneIds gives DEFAULT.
         return type != null && SceneModel.SceneType.isPreset(type) ? (type.equals(SceneIds.BATH) ? SceneModel.SceneType.BATH : (type.equals(SceneIds.HOME) ? SceneModel.SceneType.HOME : (type.equals(SceneIds.DATE) ? SceneModel.SceneType.DATE : (type.equals(SceneIds.DINNER) ? SceneModel.SceneType.DINNER : (type.equals(SceneIds.LEAVE) ? SceneModel.SceneType.LEAVE : (type.equals(SceneIds.NIGHTUP) ? SceneModel.SceneType.NIGHTUP : (type.equals(SceneIds.UP) ? SceneModel.SceneType.UP : (type.equals(SceneIds.PARTY) ? SceneModel.SceneType.PARTY : (type.equals(SceneIds.READ) ? SceneModel.SceneType.READ : (type.equals(SceneIds.THINK) ? SceneModel.SceneType.THINK : (type.equals(SceneIds.SLEEP) ? SceneModel.SceneType.SLEEP : (type.equals(SceneIds.VIDEO) ? SceneModel.SceneType.VIDEO : (type.equals(SceneIds.WORK) ? SceneModel.SceneType.WORK : SceneModel.SceneType.DEFAULT))))))))))))) : null;
      }

      public final <T> int indexOfItem(T[] src, T item) {
         // Compares elements with equals and returns -1 when the item is absent; indexOfInt does
         // the same for a primitive array.
         return ArraysKt.indexOf(src, item);
      }

      public final int indexOfInt(int i, int[] array) {
         return ArraysKt.indexOf(array, i);
      }

      public final int getModeCode(int type) {
         int code = 0;
         // Remote types are checked first, so a type that is both a remote and one of the sensors
         // below gets 34. Types matching no branch get 0.
         if (DeviceTypes.Panel.isRemote(type)) {
            code = 34;
         } else if (DeviceTypes.Sensor.DOOR_SENSOR == type) {
            code = 33;
         } else if (DeviceTypes.Sensor.MOTION_SENSOR == type) {
            code = 32;
         } else if (DeviceTypes.Sensor.TRIGGER_SENSOR_3 == type) {
            code = 45;
         } else if (DeviceTypes.Sensor.TRIGGER_SENSOR_2 == type || DeviceTypes.Sensor.TRIGGER_SENSOR_1 == type) {
            code = 43;
         } else if (DeviceTypes.Sensor.TRIGGER_SENSOR_4 == type) {
            code = 44;
         }

         return code;
      }

      private SceneHelper() {
      }
   }
}
