/*
 * Packs a colour into one byte and two levels into one byte, and unpacks them again. It also
 * returns theme and fixed UI colours.
 */
package com.oe.platform.android.util;

import android.graphics.Color;

import com.iotpowers.winkee.R;
import com.oe.platform.android.config.DebugFlags;
import com.ws.utils.Util;

public class ColorHelper {
  private static final String TAG = "ColorHelper";

  // Packs the color into one byte: 3 bits red, 3 bits green, 2 bits blue.
  public static byte encodeColor(Util.UIColor color) {
    int _color = ((int) color.getRed()) & 0xE0;
    // Keeps green's top three bits in bits 4-2 and blue's top two bits in bits 1-0. For white
    // (255, 255, 255) the result is 0xE0 | 0x1C | 0x3 = 0xFF.
    _color |= (((int) color.getGreen()) >> 3) & 0x1C;
    _color |= (((int) color.getBlue()) >> 6) & 0x3;
    return (byte) (_color & 0xFF);
  }

  public static byte encodeLevels(Util.Levels levels) {
    // The high nibble of second stays in place and the high nibble of first moves to the low
    // nibble. For first = second = 255 the byte is 0xFF, which decodeLevels turns back into 15 ×
    // 15 = 225 for each.
    int _levels = levels.getSecond() & 0xF0;
    _levels |= (levels.getFirst() >> 4) & 0xF;
    return (byte) (_levels & 0xFF);
  }

  public static int getThemeColor() {
    int resId;
    // Theme 1 selects green and theme 2 blue; any other value falls back to the title background
    // colour.
    switch (DebugFlags.getTheme()) {
      case 1:
        resId = R.color.greenDefault;
        break;
      case 2:
        resId = R.color.blueDefault;
        break;
      default:
        resId = R.color.simTitleBackground;
        break;
    }
    return ToastUtil.getContext().getResources().getColor(resId);
  }

  public static int alphaColor(double alpha) {
    // Alpha is raised to at least 0.15, so 0.1 gives (int) (0.15 × 255) = 38.
    alpha = (alpha > 0.15) ? alpha : 0.15;
    return Color.argb((int) (alpha * 255), 255, 171, 113);
  }

  public static Util.UIColor decodeColor(byte colorByte) {
    // Masking with 0xFF undoes sign extension, so a negative byte still splits into its three
    // fields. For 0xFF this gives r = 224, g = 224, b = 192, because the bits dropped by
    // encodeColor come back as zero.
    int _colorByte = colorByte & 0xFF;
    int r = _colorByte & 0xE0;
    int g = (_colorByte << 3) & 0xE0;
    int b = (_colorByte << 6) & 0xC0;
    return new Util.UIColor(r, g, b);
  }

  // first is in the low nibble, second in the high one (as encodeLevels packs them), each scaled back by 15.
  public static Util.Levels decodeLevels(byte levelsByte) {
    return new Util.Levels((levelsByte & 0xF) * 15, ((levelsByte >>> 4) & 0xF) * 15);
  }

  public static int getAppColor() {
    return DebugFlags.getAppColor();
  }

  public static int getGrayColor() {
    return Color.parseColor("#969696");
  }

  public static int getBlackColor() {
    return Color.BLACK;
  }
}
