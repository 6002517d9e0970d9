/*
 * Text-shadow settings panel: a switch turns the shadow on and off, two seek bars set the X and Y
 * offset, and a wheel sets the radius. The fields keep offsets in −1..1, mapped onto seek-bar
 * progress 0..100 centred at 50, and keep the radius as a fraction of one full wheel turn. Every
 * control change sends a shared ShadowParameter to the listener, with offsets as progress − 50 and
 * radius as a whole percent. initData uses the switch, so it relies on bindViews having run first;
 * the toggle listener is attached last in bindViews.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.github.shchurov.horizontalwheelview.HorizontalWheelView;
import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.PercentFormatter;
import com.lorvevex.videoeditor.videomaker.listener.StyleListener;
import com.lorvevex.videoeditor.videomaker.model.ShadowParameter;

public class TextShadowFragment extends BaseOptionFragment {

    private SwitchCompat shadowSwitch;
    private SeekBar seekBarX;
    private SeekBar seekBarY;
    private HorizontalWheelView rotationWheel;
    private TextView percentText;
    private TextView switchText;
    /**
     * One instance is changed and sent again on every change, so it holds the latest x, y and
     * radius together.
     */
    private ShadowParameter shadowParameter;
    private StyleListener listener;

    /**
     * The defaults put the wheel at 0.2 × 360 = 72° and the Y bar at 50 + 0.6 × 50 = 80.
     */
    private float radius = 0.2f;
    private float shadowX = 0.0f;
    private float shadowY = 0.6f;
    // Set when the wheel is moved from code, so the next rotation callback keeps the stored radius
    private boolean suppressRotation = false;

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(logTag, "onPause: " + shadowX + "::" + shadowY + "::" + radius);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, "onResume: " + shadowX + "::" + shadowY + "::" + radius);

        // Turning the switch on here fires onShadowToggled, which moves the controls to the stored
        // values. The switch is never turned off from here.
        syncSwitchState();

    }

    private void syncSwitchState() {
        if (shadowX != 0 || shadowY != 0 || radius != 0) {
            shadowSwitch.setChecked(true);
        }
    }

    private void onShadowToggled(CompoundButton button, boolean isChecked) {
        Logger.debug(logTag, "initViews: " + shadowX + ":: " + shadowY + "::" + radius);

        // Switching off zeroes the values and centres both bars at 50, which means zero offset.
        // These setProgress calls arrive as not from the user, so they only send offsets of 0 and
        // leave the fields alone.
        if (!isChecked) {

            suppressRotation = true;
            radius = 0;
            shadowX = 0;
            shadowY = 0;

            seekBarX.setProgress(50);
            seekBarY.setProgress(50);
            rotationWheel.setDegreesAngle(0);
            switchText.setText(R.string.txt_turn_off);
        } else {
            // Switching on from all zeros brings back the default shadow (Y 0.6, radius 0.2) so
            // the shadow actually shows.
            if (shadowX == 0 && shadowY == 0 && radius == 0) {
                shadowY = 0.6f;
                radius = 0.2f;
            }

            // Maps the fields back onto the controls: shadowX −0.4 gives progress 30, shadowY 0.6
            // gives 80, and radius 0.2 gives 72°.
            int x = (int) (50 + shadowX * 50);
            int y = (int) (50 + shadowY * 50);
            double angle = (radius * 360);

            switchText.setText(R.string.txt_turn_on);
            suppressRotation = true;
            seekBarX.setProgress(x);
            seekBarY.setProgress(y);
            rotationWheel.setDegreesAngle(angle);

        }
    }

    /**
     * Takes the values on the caller's scale; initData divides each by 20, so an argument of 12
     * becomes 0.6.
     */
    public static TextShadowFragment newInstance(float shadowX, float shadowY, float radius) {

        Bundle args = new Bundle();
        args.putFloat("KEY_SHADOW_X", shadowX);
        args.putFloat("KEY_SHADOW_Y", shadowY);
        args.putFloat("KEY_RADIUS", radius);

        TextShadowFragment fragment = new TextShadowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_text_shadow_layout;
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData(Bundle arguments) {

        // Starts unchecked so that syncSwitchState in onResume can turn the switch on and let the
        // toggle logic place the controls.
        shadowSwitch.setChecked(false);

        if (arguments != null) {
            // Argument values are divided by 20, so they are read on a different scale from the
            // one stored in the fields.
            shadowX = arguments.getFloat("KEY_SHADOW_X") / 20;
            shadowY = arguments.getFloat("KEY_SHADOW_Y") / 20;
            radius = arguments.getFloat("KEY_RADIUS") / 20;
        }

        Logger.debug(logTag, "initData: " + shadowX + "::" + shadowY + "::" + radius);
    }

    @Override
    protected void bindViews(View view) {

        shadowParameter = new ShadowParameter();
        seekBarX = view.findViewById(R.id.seekBarX);
        seekBarY = view.findViewById(R.id.seekBarY);
        rotationWheel = view.findViewById(R.id.hwvOpacity);
        shadowSwitch = view.findViewById(R.id.shadowSwitch);
        percentText = view.findViewById(R.id.tvPercent);
        switchText = view.findViewById(R.id.tvSwitch);
        percentText.setText(PercentFormatter.format(requireContext(), 0));

        rotationWheel.setListener(new HorizontalWheelView.Listener() {
            @Override
            public void onRotationChanged(double radians) {
                super.onRotationChanged(radians);

                // Converts radians to a percent of a full turn: π/2 gives 25, so radius becomes
                // 0.25. Turning the wheel backwards gives a negative percent.
                int percent = (int) Math.round(100 * (radians) / 2 / Math.PI);
                Logger.debug(logTag, "onRotationChanged: radians = " + radians + "::" + percent);
                // The suppress flag is used up by exactly one callback, so only the callback
                // caused by code is ignored.
                if (!suppressRotation) {
                    radius = percent / 100F;
                } else {
                    suppressRotation = false;
                }


                percentText.setText(PercentFormatter.format(requireContext(), percent));
                // Moving the wheel while the shadow is off turns the shadow on with Y set to 0.6.
                // Checking the switch runs onShadowToggled, which sets the bars from the fields.
                if (!shadowSwitch.isChecked() && switchText.getText().equals(getString(R.string.txt_turn_off))) {
                    shadowY = 0.6f;
                    shadowSwitch.setChecked(true);
                }

                if (listener != null) {
                    // The listener gets the whole percent here, while the field keeps the
                    // fraction.
                    shadowParameter.setRadius(percent);
                    listener.onShadowChanged(shadowParameter);
                }
            }

            @Override
            public void onScrollStateChanged(int state) {
                super.onScrollStateChanged(state);
                Logger.debug(logTag, "onScrollStateChanged: " + state);

            }
        });
        seekBarX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only drags by the user change the field and turn the shadow on: progress 75
                    // gives 0.5. Changes made from code only update the parameter.
                    shadowX = (progress - 50) / 50F;
                    shadowSwitch.setChecked(true);
                }
                Logger.debug(logTag, "initViews: mx =" + shadowX);

                if (shadowParameter != null) {
                    // The parameter carries the offset in −50..50, not the field's −1..1 scale.
                    shadowParameter.setX(progress - 50);
                    listener.onShadowChanged(shadowParameter);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Same mapping as X: progress 20 gives −0.6.
                    shadowY = (progress - 50) / 50F;
                    shadowSwitch.setChecked(true);
                }
                Logger.debug(logTag, "initViews: my =" + shadowY);
                if (shadowParameter != null) {
                    shadowParameter.setY(progress - 50);
                    listener.onShadowChanged(shadowParameter);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Attached last, so any setChecked call before this point does not reach onShadowToggled.
        shadowSwitch.setOnCheckedChangeListener(
                (button, isChecked) -> onShadowToggled(button, isChecked)
        );

    }

    /**
     * Receives every ShadowParameter update sent by the wheel and the seek bars.
     */
    public void setShadowListener(StyleListener listener) {
        this.listener = listener;
    }

}
