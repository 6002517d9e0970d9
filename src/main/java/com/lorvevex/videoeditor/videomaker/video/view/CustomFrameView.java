/*
 * Draws a frame around one selected Layer and marks its corners with control icons. setCurOp and
 * setIsShowEdit store state and call invalidate. onDraw draws only after onFinishInflate has set
 * the inflated flag, so an instance built in code and never inflated from XML draws no frame. The
 * line paint and the four icon bitmaps are decoded once in the constructor and reused on every
 * draw. Corner points come from the Layer for the view's current size, and each icon is centred on
 * one corner and turned with the layer's rotation.
 */
package com.lorvevex.videoeditor.videomaker.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brirolio.imageeditor.layer.Layer;
import com.lorvevex.videoeditor.videomaker.R;

public class CustomFrameView extends View {
    private Paint linePaint;
    private Bitmap extendIcon;
    private Bitmap exitIcon;
    private Bitmap editIcon;
    private Bitmap flipIcon;

    /**
     * The layer being framed; null means onDraw draws nothing.
     */
    private Layer curOp;

    private boolean inflated;

    //显示编辑按钮
    private boolean showEdit = true;

    public CustomFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initResources();
    }

    private void drawCurrentOp(Canvas canvas) {
        if (null != curOp) {
            drawOperation(canvas, curOp);
        }
    }

    /**
     * 画表情边框
     */
    private void drawOperation(Canvas canvas, Layer operation) {
        // Each edge runs from a point to the next, and the modulo wraps the last point back to the
        // first; with four points this draws edges 0-1, 1-2, 2-3 and 3-0.
        Point[] points = operation.getCornerPoints(getWidth(), getHeight());
        for (int i = 0; i < points.length; i++) {
            canvas.drawLine(points[i].x, points[i].y, points[(i + 1) % points.length].x,
                    points[(i + 1) % points.length].y, linePaint);
        }

        // draw exit button
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        Matrix matrix = new Matrix();
        // Each icon is scaled to 64 by 64 pixels whatever its decoded size; for example, a
        // 128-pixel-wide icon gets a factor of 0.5.
        matrix.setScale(64f / exitIcon.getWidth(), 64f / exitIcon.getHeight());
        // Rotation turns about (32,32), the centre of the already-scaled icon, so the icon spins
        // in place before it is moved.
        matrix.postRotate(operation.getRotation(),
                64f / 2, 64f / 2);
        // Shifting by 32 on each axis centres the icon on corner 0; for example, a corner at
        // (200,100) puts the icon's top-left at (168,68).
        matrix.postTranslate(points[0].x - 64f / 2, points[0].y - 64f / 2);
        canvas.drawBitmap(exitIcon, matrix, paint);
        // draw extend button
        Matrix matrix1 = new Matrix();
        matrix1.setScale(64f / extendIcon.getWidth(), 64f / extendIcon.getHeight());
        matrix1.postRotate(operation.getRotation(),
                64f / 2, 64f / 2);
        // The extend icon is centred on corner 2, diagonally opposite the exit icon.
        matrix1.postTranslate(points[2].x - 64f / 2, points[2].y - 64f / 2);
        canvas.drawBitmap(extendIcon, matrix1, paint);
        // draw edit button
        if (showEdit) {
            Matrix matrix2 = new Matrix();
            matrix2.setScale(64f / editIcon.getWidth(), 64f / editIcon.getHeight());
            matrix2.postRotate(operation.getRotation(),
                    64f / 2, 64f / 2);
            matrix2.postTranslate(points[1].x - 64f / 2, points[1].y - 64f / 2);
            canvas.drawBitmap(editIcon, matrix2, paint);
        }

        // the flip button is only shown when nothing blocks flipping
        if (operation.getFlipLock() == null) {
            Matrix matrix3 = new Matrix();
            matrix3.setScale(64f / flipIcon.getWidth(), 64f / flipIcon.getHeight());
            matrix3.postRotate(operation.getRotation(),
                    64f / 2, 64f / 2);
            // The flip icon is centred on corner 3.
            matrix3.postTranslate(points[3].x - 64f / 2, points[3].y - 64f / 2);
            canvas.drawBitmap(flipIcon, matrix3, paint);
        }
    }

    private void initResources() {
        Resources resources = getResources();
        float density = resources.getDisplayMetrics().density;

        linePaint = new Paint();
        // The outline is one density-independent pixel wide; for example, at density 2 it is 2
        // pixels.
        linePaint.setStrokeWidth(density);
        linePaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));

        // drawOperation uses these bitmaps without null checks, so they must be decoded before any
        // draw.
        extendIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_extend);
        exitIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_exit);
        editIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_edit);
        flipIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_flip);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inflated) {
            drawCurrentOp(canvas);
        }
    }

    /**
     * Is called when this view is finished inflating from XML
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring is left entirely to the default View behaviour.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Any change redraws the view at once; passing null removes the frame on the next draw.
     */
    public void setCurOp(Layer curOp) {
        this.curOp = curOp;
        invalidate();
    }
    /**
     * Toggling redraws at once, adding or removing the icon on corner 1.
     */
    public void setIsShowEdit(boolean isShowEdit) {
        this.showEdit = isShowEdit;
        invalidate();
    }
}
