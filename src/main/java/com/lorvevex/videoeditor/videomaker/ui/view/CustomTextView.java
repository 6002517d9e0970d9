/*
 * Draws one fixed string on a white background, centred on a fixed point: first as a coloured
 * outline, then as filled text on top. Stroke, spacing, shadow and opacity come from XML
 * attributes and from setters. The constructor reads the attributes once and builds the shared
 * fill paint, the gesture detector and the scroller. Each setter stores a value and calls
 * invalidate, and onDraw then rebuilds the stroke paint and reapplies the fill paint's spacing,
 * shadow and alpha. Touches go to the gesture detector, and computeScroll shifts the content while
 * the scroller reports an offset.
 */
package com.lorvevex.videoeditor.videomaker.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;

public class CustomTextView extends View implements
        GestureDetector.OnGestureListener {

    /**
     * Copied into the fill paint only during construction and only logged afterwards, so the fill
     * colour is fixed once the view exists.
     */
    private int textColor;
    private int strokeColor;
    private int strokeWidth;
    private float textSize;
    private float letterSpacing;
    private float shadowRadius;
    /**
     * Not read from attributes, so the shadow starts with no offset; the same value shifts the
     * shadow both right and down.
     */
    private float shadowDelta;
    /**
     * A fraction from 0 to 1, clamped before every draw and scaled to 0 to 255 for the paints.
     */
    private float alpha;

    /**
     * With centre alignment, textX is the horizontal centre of the string and textY is its
     * baseline, in view pixels.
     */
    private float textY = 100f;
    private float textX = 500f;


    private Paint paint;
    private Scroller scroller;

    private GestureDetector gestureDetector;


    /**
     * If attrs is null, no defaults are applied, so every style field stays zero, including
     * textSize and alpha.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    private void drawContent(Canvas canvas) {
        clampAlpha();

        canvas.drawColor(Color.WHITE);

        // Stroke is drawn before fill so the filled glyphs sit on top of the outline of the same
        // string at the same point.
        drawStrokeText(canvas);
        drawFillText(canvas);
    }

    private void drawStrokeText(Canvas canvas) {
        // A new paint on every draw makes stroke colour, width and size always follow the current
        // fields.
        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(strokeColor);
        strokePaint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            strokePaint.setLetterSpacing(letterSpacing);
        }
        strokePaint.setShadowLayer(shadowRadius, shadowDelta,
                shadowDelta, Color.BLACK);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setTextAlign(Paint.Align.CENTER);

        // For example, alpha 0.5 gives Math.round(127.5) = 128.
        strokePaint.setAlpha(Math.round(alpha * 255));

        canvas.drawText("Hahaha hehe", textX, textY, strokePaint);
    }

    private void drawFillText(Canvas canvas) {

        // The fill paint is shared across draws; only alignment, spacing, shadow and alpha are
        // reset here, so its colour and size keep their constructor values.
        paint.setTextAlign(Paint.Align.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(letterSpacing);
        }
        paint.setShadowLayer(shadowRadius, shadowDelta,
                shadowDelta, Color.BLACK);

        paint.setAlpha(Math.round(alpha * 255));

        Logger.debug("TAGttt", "drawTextBody: " + textColor);
        canvas.drawText("Hahaha hehe", textX, textY, paint);
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.CustomTextView);
            textColor = ta.getColor(R.styleable.CustomTextView_ctv6TextColor, Color.YELLOW);
            strokeColor = ta.getColor(R.styleable.CustomTextView_ctv3StrokeColor, Color.RED);
            // The default of 10 is used as pixels, and the cast drops any fractional part.
            strokeWidth = (int) ta.getDimension(R.styleable.CustomTextView_ctv4StrokeWidth, 10);
            textSize = ta.getDimension(R.styleable.CustomTextView_ctv5TextSize, 60);
            letterSpacing = ta.getFloat(R.styleable.CustomTextView_ctv2LetterSpacing, 0);
            shadowRadius = ta.getFloat(R.styleable.CustomTextView_ctv1ShadowRadius, 40);
            alpha = ta.getFloat(R.styleable.CustomTextView_ctv0Alpha, 0.5f);
            ta.recycle();
        }

        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
        }

        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(context, this);
        }

        if (scroller == null) {
            scroller = new Scroller(context);
        }
    }


    /**
     * A radius of 0 removes the shadow layer from both paints on the next draw.
     */
    public void setShadow(float radius) {
        shadowRadius = radius;
        invalidate();
    }

    public void setShadowDelta(float delta) {
        shadowDelta = delta;
        invalidate();
    }


    public void setSpacing(float spacing) {
        letterSpacing = spacing;
        invalidate();
    }

    /**
     * View's own alpha is left unchanged; opacity is applied only through the paints, and an
     * out-of-range value is clamped at the next draw.
     */
    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        invalidate();
    }


    public void setStrokeWidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    // Clamps alpha to the range [0, 1].
    private void clampAlpha() {
        // For example, 1.3 becomes 1.0 and -0.2 becomes 0.0.
        alpha = alpha > 1.0f ? 1.0f : (alpha < 0.0f ? 0.0f : alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning true from onDown makes the detector receive the rest of the gesture.
        return gestureDetector.onTouchEvent(e);
    }

    /**
     * The int is widened to float and rotates the view around its pivot, which is its centre by
     * default.
     */
    public void setRotationCustom(int degrees) {
        setRotation(degrees);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scroller.isFinished();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocity is in pixels per second: -450 exceeds 300, so the view redraws and the fling is
        // consumed, while 200 returns false.
        if (Math.abs(velocityX) > 300) {
            invalidate();
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Offsets exist only while a scroller animation runs; invalidate brings a new frame, which
        // calls computeScroll again until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    public void setOnCurrentRulerListener(CurrentRulerListener listener) {
    }

    public interface CurrentRulerListener {
    }
}
