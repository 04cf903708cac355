/*
 * Builds the light-control page for one device or group identified by shortId. It reads the
 * fragment arguments, works out a light type, and sets the LightingPicker mode and which preset,
 * mode-switch and dimming rows show. Input from the picker, brightness seeker, plus/minus icons,
 * preset rows and on/off labels goes to handlers that send commands through LightControl. The
 * picker mode (0, 3 or 5) is the shared state that decides which command each handler sends. A
 * brightness Ref and an AtomicBoolean created during view setup are shared by the picker and
 * seeker listeners.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iotpowers.winkee.R;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.util.LightControl;
import com.oe.platform.android.util.ToastUtil;
import com.oe.platform.android.widget.CustomSeeker;
import com.oe.platform.android.widget.LightingPicker;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.network.model.device.DevType;
import com.ws.up.ui.config.Animations;
import com.ws.utils.Util;
import com.ws.utils.ref.Ref;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * After setup, only the picker mode and view visibility change. currentType and devType stay fixed
 * and keep steering the handlers.
 */
public class ColorControlFragment extends BaseFragment {
    private static final String TAG = "ColorControlFragment";

    private TextView tempText;
    // Picker modes used here: 0 colour, 3 colour temperature, 5 brightness only
    private LightingPicker lightingPicker;
    private CustomSeeker brightnessSeeker;
    /**
     * Type that drives layout and mode choices. Variants become their base type, devType 30721
     * becomes ADJUSTABLE, and anything else is devType itself. It is FULL_COLOR when there are no
     * arguments.
     */
    private int currentType;
    /**
     * Raw type from the arguments, left at 0 when there are none. Preset visibility and the 30721
     * power wiring test this value, not currentType.
     */
    private int devType;
    private int shortId = 0;
    private boolean isGroup = false;

    private double scaleFactor = 0.3;
    /**
     * Evaluates to 1: 0.3 * 1000 / 255 is about 1.18, and the int cast truncates it. It is passed
     * as the last argument of the preset commands.
     */
    private int scaledLevel = (int)(scaleFactor*1000.0/255.0);

    @Override
    protected LinearLayout onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout realView = (LinearLayout) inflater.inflate(R.layout.frag_sim_color_control,container,false);
        lightingPicker = realView.findViewById(R.id.lighting_picker);
        LinearLayout ll_switch_2 = realView.findViewById(R.id.ll_switch_2);
        brightnessSeeker = realView.findViewById(R.id.brightness);
        LinearLayout ll_switch = realView.findViewById(R.id.ll_switch);
        LinearLayout ll_switch_0 = realView.findViewById(R.id.ll_switch_0);
        ImageView iv_switch_0 = realView.findViewById(R.id.iv_switch_0);
        TextView tv_switch_0 = realView.findViewById(R.id.tv_switch_0);
        LinearLayout ll_switch_1 = realView.findViewById(R.id.ll_switch_1);
        ImageView iv_switch_1 = realView.findViewById(R.id.iv_switch_1);
        TextView tv_switch_1 = realView.findViewById(R.id.tv_switch_1);
        ImageView iv_switch_2 = realView.findViewById(R.id.iv_switch_2);
        TextView tv_switch_2 = realView.findViewById(R.id.tv_switch_2);
        TextView tv_on = realView.findViewById(R.id.tv_on);
        TextView tv_off = realView.findViewById(R.id.tv_off);
        tempText = realView.findViewById(R.id.tv_temp);

        LinearLayout ll_dimming = realView.findViewById(R.id.ll_dimming);
        View iv_dimming = realView.findViewById(R.id.iv_dimming);
        ll_dimming.setOnClickListener((v) -> toggleSelected(iv_dimming, v));

        ImageView iv_plus = realView.findViewById(R.id.iv_plus);
        ImageView iv_minus = realView.findViewById(R.id.iv_minus);

        iv_plus.setOnClickListener(this::increaseBrightness);
        iv_minus.setOnClickListener(this::decreaseBrightness);

        Bundle bundle = getArguments();

        if (bundle != null) {
            shortId = bundle.getInt("shortId", 0);
            devType = bundle.getInt("devType", DevType.FULL_COLOR);
            currentType = devType;
            // Only one remap applies: the variant check wins, so 30721 maps to ADJUSTABLE only
            // when it is not a variant.
            if (DevType.isVariant(currentType)) {
                currentType = DevType.baseTypeOf(currentType);
            } else if(devType == 30721) {
                currentType = DevType.ADJUSTABLE;
            }
            isGroup = bundle.getBoolean("isGroup", false);
        } else {
            currentType = DevType.FULL_COLOR;
        }

        // Both labels pass tv_on as the reference, so a click on tv_on powers the light on and a
        // click on tv_off powers it off.
        tv_on.setOnClickListener((v) -> onPowerToggled(tv_on, v));
        tv_off.setOnClickListener((v) -> onPowerToggled(tv_on, v));
        // For devType 30721 these listeners replace the pair above. "On" resends the picker colour
        // at the seeker's brightness, and "off" sends black.
        if (devType == 30721) {
            tv_on.setOnClickListener(this::refreshBrightness);
            tv_off.setOnClickListener(this::turnOff);
        }

        if (DevType.hasColorWheel(currentType)) {
            lightingPicker.setMode(0);
            iv_switch_0.setImageResource(R.drawable.switch_dream);
            tv_switch_0.setText(R.string.dream);
            iv_switch_1.setImageResource(R.drawable.switch_colorful);
            tv_switch_1.setText(R.string.colorful);
        }

        // The mode-switch row needs both a colour wheel and mode switching; otherwise it is
        // removed from the layout.
        if (!DevType.hasColorWheel(currentType) || !DevType.hasModeSwitch(currentType)) {
            ll_switch_2.setVisibility(View.GONE);
        } else {
            ll_switch_2.setVisibility(View.VISIBLE);
            tv_switch_2.setText((currentType == DevType.FULL_COLOR) ? R.string.switch_cool_warm : R.string.switch_white_light);
        }

        // These checks run in order after the colour-wheel block, so a colour-temperature or
        // dimmable type ends with mode 3 or 5 respectively.
        if (currentType == DevType.COLOR_TEMP) {
            lightingPicker.setMode(3);
            iv_switch_0.setImageResource(R.drawable.switch_night_light);
            tv_switch_0.setText(R.string.night_light);
            iv_switch_1.setImageResource(R.drawable.switch_warm_autumn);
            tv_switch_1.setText(R.string.warm_autumn);

            ll_dimming.setVisibility(View.VISIBLE);
        }

        if (currentType == DevType.DIMMABLE) {
            ll_switch.setVisibility(View.GONE);
            lightingPicker.setMode(5);
            ll_dimming.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the two preset rows' space in the layout, and disabling them stops their
        // click handlers from sending presets.
        if (!DevType.hasPresets(devType)) {
            ll_switch_0.setVisibility(View.INVISIBLE);
            ll_switch_1.setVisibility(View.INVISIBLE);
            ll_switch_0.setEnabled(false);
            ll_switch_1.setEnabled(false);
            tv_switch_2.setVisibility(View.GONE);
        }

        lightingPicker.setVisibility(View.VISIBLE);
        // The selected state means a non-zero mode, matching the toggle in onModeSwitched.
        ll_switch_2.setSelected(lightingPicker.getMode() != 0);
        ll_switch_2.setOnClickListener(v -> onModeSwitched(ll_switch_0,ll_switch_1,ll_dimming,tv_switch_2,iv_switch_0,tv_switch_0,iv_switch_1,tv_switch_1,v));

        // Last final brightness, starting at full. The picker and preset handlers read it, and
        // onBrightnessChanged writes it outside mode 5.
        Ref<Double> bright = new Ref<>(1.0);
        // Starts false, so in mode 5 seeker changes do not move the picker until a final pick has
        // been made in mode 5.
        AtomicBoolean colorChanging = new AtomicBoolean(false);

        lightingPicker.listeners.add((c, isFinal)-> onColorPicked(colorChanging, bright, c, isFinal));

        TextView tv_brt = realView.findViewById(R.id.tv_brt);
        brightnessSeeker.setOnSeekBarChangeListener((d, isFinal) -> onBrightnessChanged(ll_dimming, iv_dimming, colorChanging, bright, tv_brt, d, isFinal));

        ll_switch_0.setOnClickListener((v) -> applyWhite(bright, v));
        ll_switch_1.setOnClickListener((v) -> applyBrightness(bright, v));

        return realView;
    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // Returns the seeker to full brightness 200 ms after the page is shown.
        runDelayed(this::resetBrightness,200);
    }

    private static void toggleSelected(View iv_dimming, View v) {
        iv_dimming.setSelected(!iv_dimming.isSelected());
    }

    /**
     * Acts only on the final value of a drag. In mode 5 it sends a brightness-only command. In
     * other modes it stores the value and resends the picker colour at that brightness.
     */
    private void onBrightnessChanged(LinearLayout ll_dimming, View iv_dimming, AtomicBoolean colorChanging, Ref<Double> bright, TextView tv_brt, double d, boolean isFinal) {
        if (!isFinal)
            return;
        // Floors brightness at 5%, for example 0.02 becomes 0.05 and the label reads 5%.
        if (d < 0.05) {
            d = 0.05;
        }
        // With the dimming toggle on in mode 3, brightness also moves the picker to d * 180
        // degrees, for example 0.5 gives 90.
        if (lightingPicker.getMode() == 3 && ll_dimming.getVisibility() == View.VISIBLE && iv_dimming.isSelected()) {
            lightingPicker.setAngel((d * 360.0) / 2.0);
        }
        if (lightingPicker.getMode() == 5) {
            LightControl.sendRgbcw(shortId, new ActContext.RGBCWContext(new Util.ColorTemp(0, d)));
            if (colorChanging.get()) {
                lightingPicker.setAngel((d * 360.0) / 2.0);
            }
        } else {
            bright.value = d;
            applyColorTemp(lightingPicker.getColor(bright.value), lightingPicker.getMode() == 0, true);
        }
        tv_brt.setText(getString(R.string.brightness) + ": " + (int) (d * 100) + "%");
    }

    private void onModeSwitched(LinearLayout ll_switch_0, LinearLayout ll_switch_1, LinearLayout ll_dimming, TextView tv_title, ImageView iv_switch_0, TextView tv_switch_0, ImageView iv_switch_1, TextView tv_switch_1, View v) {
        Animations.Bounce.of(v).start();
        v.setSelected(!v.isSelected());
        // Selecting the row picks mode 5 for COLOR_DIMMABLE and mode 3 for other types;
        // deselecting returns to mode 0.
        lightingPicker.setMode(v.isSelected() ? (currentType == DevType.COLOR_DIMMABLE ? 5 : 3) : 0);
        int mode = lightingPicker.getMode();
        if (mode == 5) {
            ll_switch_0.setVisibility(View.GONE);
            ll_switch_1.setVisibility(View.GONE);
            ll_dimming.setVisibility(View.GONE);
            tv_title.setText((currentType == DevType.FULL_COLOR || currentType == DevType.COLOR_DIMMABLE) ? R.string.switch_colorful : R.string.switch_cool_warm);
        } else {
            // Presets reappear only for types that support them, mirroring the hiding done at
            // setup.
            if (DevType.hasPresets(devType)) {
                ll_switch_0.setVisibility(View.VISIBLE);
                ll_switch_1.setVisibility(View.VISIBLE);
            }
            switch (mode) {
                case 0:
                    ll_dimming.setVisibility(View.GONE);
                    iv_switch_0.setImageResource(R.drawable.switch_dream);
                    tv_switch_0.setText(R.string.dream);
                    iv_switch_1.setImageResource(R.drawable.switch_colorful);
                    tv_switch_1.setText(R.string.colorful);
                    tv_title.setText((currentType == DevType.FULL_COLOR) ? R.string.switch_cool_warm : R.string.switch_white_light);
                    break;
                case 3:
                    iv_switch_0.setImageResource(R.drawable.switch_night_light);
                    tv_switch_0.setText(R.string.night_light);
                    iv_switch_1.setImageResource(R.drawable.switch_warm_autumn);
                    tv_switch_1.setText(R.string.warm_autumn);
                    tv_title.setText(R.string.switch_rgb);
                    ll_dimming.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    private void onPowerToggled(TextView tv_status, View v) {
        // The power state comes from identity: true only when the clicked view is the given "on"
        // label.
        boolean on = (v == tv_status);
        LightControl.setPower(shortId, on);
        animateScale(v, 1.2f);
    }

    private void applyColorTemp(Util.UIColor color, boolean normal, boolean isFinal) {
        // Non-final values are dropped. Past this point isFinal is true, so both contexts below
        // get false as their second argument.
        if (!isFinal) {
            return;
        }
        if (normal) {
            LightControl.sendRgbcwFinal(shortId, new ActContext.RGBCWContext(color, !isFinal), isFinal);
        } else {
            double angle = color.getTemperature();
            LightControl.sendRgbcwFinal(shortId, new ActContext.RGBCWContext(new Util.ColorTemp(angle, color.getBrightness()), !isFinal), isFinal);
            // The label maps the temperature value linearly to kelvin, for example 0 gives 6000K,
            // 0.5 gives 4500K and 1 gives 3000K.
            tempText.setText((int) (6000 - angle * 3000) + "K");
        }
    }

    /**
     * Does nothing in mode 5. Mode 0 sends a three-element preset with code 2, and mode 3 sends a
     * five-element one; both use the stored brightness and scaledLevel.
     */
    private void applyBrightness(Ref<Double> bright, View view) {
        animateClick(view);
        int mode = lightingPicker.getMode();
        if (mode == 5) {
            return;
        }
        LightControl.sendRgbcw(shortId, mode == 0 ? new ActContext.RGBCWContext(bright.value, new double[]{1.0,1.0,1.0},2,scaledLevel) : new ActContext.RGBCWContext(bright.value, new double[]{0, 0, 0, 1.0, 1.0},2,scaledLevel));
    }

    private void applyWhite(Ref<Double> bright, View view) {
        animateClick(view);
        int mode = lightingPicker.getMode();
        if (mode == 5) {
            return;
        }
        // In mode 0 this matches applyBrightness except for code 3. In mode 3 it sends a fixed
        // colour temperature of 0.5 at brightness 0.1.
        LightControl.sendRgbcw(shortId, mode == 0 ? new ActContext.RGBCWContext(bright.value, new double[]{1.0,1.0,1.0},3,scaledLevel) : new ActContext.RGBCWContext(new Util.ColorTemp(0.5, 0.1)));
    }

    private void onColorPicked(AtomicBoolean colorChanging, Ref<Double> bright, Util.UIColor c, boolean isFinal) {
        // Intermediate picks and any mode other than 5 go through applyColorTemp, which ignores
        // intermediate values. Only a final pick in mode 5 reaches the fold below.
        if (!isFinal || lightingPicker.getMode() != 5) {
            applyColorTemp(lightingPicker.getColor(bright.value), lightingPicker.getMode() == 0, isFinal);
        } else {
            // fold the ring position into a 0..1 brightness value
            double angle = c.getTemperature();
            if (angle > 0.5) {
                // Both halves of the ring map to the same brightness, for example 0.25 and 0.75
                // both give 0.5, 0.5 gives 1.0, and 0 or 1 gives 0.
                angle = 1.0 - (angle - 0.5) * 2.0;
            } else {
                angle = angle * 2.0;
            }
            LightControl.sendRgbcw(shortId, new ActContext.RGBCWContext(new Util.ColorTemp(0, angle)));
            // The flag is false while the seeker is moved, so a brightness callback raised during
            // that call does not set the picker angle back. It is true afterwards, so later seeker
            // changes in mode 5 move the picker.
            colorChanging.set(false);
            brightnessSeeker.setProgress(angle);
            colorChanging.set(true);
        }
    }

    private void resetBrightness() {
        brightnessSeeker.setValue(1.0, false);
    }

    private void decreaseBrightness(View view) {
        double d = brightnessSeeker.getProgress() - 0.01;
        // Steps down by 0.01 but never below 0.05, for example 0.055 becomes 0.05 instead of
        // 0.045.
        brightnessSeeker.setProgress(d >= 0.05 ? d : 0.05);
        ToastUtil.show(view);
    }

    private void increaseBrightness(View view) {
        double d = brightnessSeeker.getProgress();
        // At or below the 0.05 floor the value jumps to 0.06; otherwise it rises by 0.01.
        brightnessSeeker.setProgress((d <= 0.05) ? 0.06 : (d + 0.01));
        ToastUtil.show(view);
    }

    private void refreshBrightness(View view) {
        // Resends the current picker colour at the seeker's brightness, using mode 0 to choose
        // between RGB and colour temperature, as a final brightness change does.
        applyColorTemp(lightingPicker.getColor(brightnessSeeker.getProgress()), lightingPicker.getMode() == 0, true);
    }

    private void turnOff(View view) {
        // Used in place of a power-off command for devType 30721: sending all-zero RGB darkens the
        // light.
        LightControl.sendColor(shortId, new Util.UIColor(0,0,0));
    }
}
