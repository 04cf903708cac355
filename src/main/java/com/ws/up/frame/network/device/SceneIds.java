/*
 * Defines the preset scene ids as UniIds that share one fixed first part and are numbered 1 to 13
 * in the second. ALL lists them in the same order as the named scene types in SceneModel.
 */
package com.ws.up.frame.network.device;

import com.ws.up.frame.UniId;

/** The ids of the preset scenes. */
public class SceneIds
{
    private static final long PRESET = 0x5CE0E000L;

    public static final UniId BATH = new UniId(PRESET, 1);
    public static final UniId HOME = new UniId(PRESET, 2);
    public static final UniId DATE = new UniId(PRESET, 3);
    public static final UniId DINNER = new UniId(PRESET, 4);
    public static final UniId LEAVE = new UniId(PRESET, 5);
    public static final UniId NIGHTUP = new UniId(PRESET, 6);
    public static final UniId UP = new UniId(PRESET, 7);
    public static final UniId PARTY = new UniId(PRESET, 8);
    public static final UniId READ = new UniId(PRESET, 9);
    public static final UniId THINK = new UniId(PRESET, 10);
    public static final UniId SLEEP = new UniId(PRESET, 11);
    public static final UniId VIDEO = new UniId(PRESET, 12);
    public static final UniId WORK = new UniId(PRESET, 13);

    /**
     * SceneModel.SceneType.isPreset tests membership against this array, so a new preset has to be
     * added here as well as declared above.
     */
    public static final UniId[] ALL = {BATH, HOME, DATE, DINNER, LEAVE, NIGHTUP, UP, PARTY, READ, THINK, SLEEP, VIDEO, WORK};
}
