package com.ws.up.frame.scene;

import com.ws.up.frame.UniId;
import com.ws.up.frame.network.device.SceneIds;

import java.util.Arrays;

public class SceneModel {
    public enum SceneType {
        BATH, HOME, DATE, DINNER, LEAVE, NIGHTUP, UP, PARTY, READ, THINK, SLEEP, VIDEO, WORK, DEFAULT;

        /** Whether the id is one of the preset scenes of SceneIds. */
        public static boolean isPreset(UniId id) {
            return Arrays.asList(SceneIds.ALL).contains(id);
        }
    }
}
