/*
 * Scratch screen that sets up several custom views with fixed values for trying them by hand.
 * Tapping the text draws the frame into an offscreen bitmap, the ruler sets the text's alpha, and
 * the rotate button turns the text.
 */
package com.lorvevex.videoeditor.videomaker.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.ui.view.AudioSeekBar;
import com.lorvevex.videoeditor.videomaker.ui.view.CustomDurationDetailView;
import com.lorvevex.videoeditor.videomaker.ui.view.CustomTextView;
import com.lorvevex.videoeditor.videomaker.ui.view.RulerView;

public class TestActivity extends BaseActivity {
        CustomTextView customText;
        View frameView;
    AudioSeekBar audioSeekBar;

    /**
     * The seek bar's maximum is 12000, and the current range starts at 0 and ends at 6000, half of
     * that maximum. A gap of 3000 is also set.
     */
    private void setupSeekBar() {
        audioSeekBar.setMaxValue(12000f);
        audioSeekBar.setCurrentMaxValue(6000f);
        audioSeekBar.setGap(3000f);
        audioSeekBar.setCurrentMinValue(0);
        audioSeekBar.setProgressValue(0f);
    }

        /**
         * Builds a 300 by 300 bitmap filled with blue and a 200 by 200 red square in its top-left
         * corner. frameView then draws itself on top of that content.
         */
        private void renderTestBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLUE);

            // Draw red rectangle
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawRect(0, 0, 200, 200, paint);
            frameView.draw(canvas);

        }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_test;
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void onViewsReady() {
        // Relies on initViews having already bound frameView.
        frameView.setBackgroundColor(Color.BLUE);

    }

    @Override
    protected void initViews() {
        RulerView ruler = findViewById(R.id.ruler);
        frameView = findViewById(R.id.flFrame);
        CustomDurationDetailView custom = findViewById(R.id.custom);
        customText = findViewById(R.id.tvCustom);
        audioSeekBar = findViewById(R.id.asb);
        setupSeekBar();
        customText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderTestBitmap();
            }
        });
        ruler.setOnCurrentRulerListener(new RulerView.OnRulerValueListener() {
            @Override
            public void onRulerValue(int value) {
                Logger.info("TAG --->", "onValueRuler: " + value);
                // The ruler value is divided by 100 to get an alpha. For example, 50 gives 0.5 and
                // 100 gives fully opaque.
                customText.setAlpha(value * 1.0f / 100);


            }
        });
        findViewById(R.id.fabRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap calls setRotationCustom with 45.
                customText.setRotationCustom(45);

            }
        });
    }
}
