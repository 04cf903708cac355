package com.oe.platform.android.util;

import android.util.Pair;

import com.ws.up.frame.UniId;
import com.ws.up.frame.network.device.DeviceTypes;
import com.ws.up.frame.network.device.SceneIds;
import com.ws.up.frame.scene.SceneModel;

import java.util.Calendar;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class SceneUtil {
   public static final SceneUtil.SceneHelper matcher = new SceneUtil.SceneHelper();

   public static final class SceneHelper {
      /**
       * Boxes id and checks it against the four trigger-sensor types returned by getSceneIds.
       */
      public final boolean containsSceneId(int id) {
         return ArraysKt.contains(this.getSceneIds(), id);
      }

      /**
       * Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. Subtracting the
       * time elapsed today gives local midnight. Example: at 10:30:15.250, 37,815,250 ms is
       * subtracted. The int product peaks at 86,399,999, so it does not overflow.
       */
      public final Pair<Long, Long> getTodayRange() {
         Calendar calendar = Calendar.getInstance();
         int hour = calendar.get(11);
         int minute = calendar.get(12);
         int secs = calendar.get(13);
         int msec = calendar.get(14);
         long start = calendar.getTimeInMillis() - (long)((((hour * 60 + minute) * 60 + secs) * 1000) + msec);
         // end is the last millisecond of the range, which is inclusive: start + 86,400,000 - 1.
         long end = start + (long) 86400000 - 1L;
         return new Pair<>(start, end);
      }

      public final Integer[] getSceneIds() {
         return new Integer[]{DeviceTypes.Sensor.TRIGGER_SENSOR_4, DeviceTypes.Sensor.TRIGGER_SENSOR_3, DeviceTypes.Sensor.TRIGGER_SENSOR_2,
            DeviceTypes.Sensor.TRIGGER_SENSOR_1};
      }

      /**
       * A null or non-preset id gives null. A preset id not listed here gives DEFAULT.
       */
      public final SceneModel.SceneType toSceneType(UniId type) {
         return type != null && SceneModel.SceneType.isPreset(type) ? (Intrinsics.areEqual(type, SceneIds.BATH) ? SceneModel.SceneType.BATH : (Intrinsics.areEqual(type, SceneIds.HOME) ? SceneModel.SceneType.HOME : (Intrinsics.areEqual(type, SceneIds.DATE) ? SceneModel.SceneType.DATE : (Intrinsics.areEqual(type, SceneIds.DINNER) ? SceneModel.SceneType.DINNER : (Intrinsics.areEqual(type, SceneIds.LEAVE) ? SceneModel.SceneType.LEAVE : (Intrinsics.areEqual(type, SceneIds.NIGHTUP) ? SceneModel.SceneType.NIGHTUP : (Intrinsics.areEqual(type, SceneIds.UP) ? SceneModel.SceneType.UP : (Intrinsics.areEqual(type, SceneIds.PARTY) ? SceneModel.SceneType.PARTY : (Intrinsics.areEqual(type, SceneIds.READ) ? SceneModel.SceneType.READ : (Intrinsics.areEqual(type, SceneIds.THINK) ? SceneModel.SceneType.THINK : (Intrinsics.areEqual(type, SceneIds.SLEEP) ? SceneModel.SceneType.SLEEP : (Intrinsics.areEqual(type, SceneIds.VIDEO) ? SceneModel.SceneType.VIDEO : (Intrinsics.areEqual(type, SceneIds.WORK) ? SceneModel.SceneType.WORK : SceneModel.SceneType.DEFAULT))))))))))))) : null;
      }

      /**
       * Returns -1 when the item is absent.
       */
      public final <T> int indexOfItem(T[] src, T item) {
         return ArraysKt.indexOf(src, item);
      }

      public final int indexOfInt(int i, int[] array) {
         return ArraysKt.indexOf(array, i);
      }

      /**
       * Returns 0 for any type not listed. Remotes are checked first. TRIGGER_SENSOR_1 and
       * TRIGGER_SENSOR_2 share code 43.
       */
      public final int getModeCode(int type) {
         int code = 0;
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
