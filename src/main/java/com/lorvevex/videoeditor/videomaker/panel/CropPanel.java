/*
 * Shows the current clip's picture inside a crop rectangle and writes the chosen crop back to that
 * clip. The first constructor decodes a scaled-down bitmap from the source's path and passes it to
 * the second one. The second constructor inflates the panel, places a CropView in it and seeds the
 * view from the clip's stored insets. Apply reads the rectangle back as fractions and converts it
 * to per-side insets before storing it. CropView holds the rectangle in picture fractions and maps
 * it to pixels through the fitted image rectangle for touch handling and drawing.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.MediaClip;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;

/**
 * Crops the current clip: the picture (an image's file, or a frame of a video) is shown with a
 * rectangle whose corners or body the user drags. Apply gives the clip the cut-off share of each
 * side (0..1), Cancel leaves it as it was.
 */
public class CropPanel extends BasePanel {

    private final View panelView;
    private final CropView cropView;
    private final int clipIndex;

    public CropPanel(Context context, PanelListener listener, int panelType, DataVideoObj imageSource) {
        this(context, listener, panelType, decodeImage(imageSource.getIconResource(),
                context.getResources().getDisplayMetrics().widthPixels));
    }

    public CropPanel(Context context, PanelListener listener, int panelType, Bitmap frame) {
        super(context, listener, panelType);
        // The clip index is captured once here, so Apply writes to this clip even if the editor's
        // current clip changes while the panel is open.
        clipIndex = EditorManager.getInstance().getCurrentClipIndex();
        panelView = LayoutInflater.from(this.context).inflate(R.layout.panel_crop, container, false);
        cropView = new CropView(this.context, frame);
        MediaClip clip = EditorManager.getInstance().getClip(clipIndex);
        // The clip stores how much is cut from each side; setInsets turns that into rectangle
        // edges and falls back to the full picture if the stored crop is too small.
        cropView.setInsets(clip.getCropLeft(), clip.getCropTop(), clip.getCropRight(), clip.getCropBottom());
        ((FrameLayout) panelView.findViewById(R.id.flCrop)).addView(cropView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panelView.findViewById(R.id.ivCancel).setOnClickListener(v -> clearContainer(true));
        panelView.findViewById(R.id.ivApply).setOnClickListener(v -> onApply());
    }

    /**
     * Decodes the image at path, sampled down by powers of two to about maxWidth px wide.
     */
    private static Bitmap decodeImage(String path, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read into outWidth and outHeight and no
        // pixels are loaded. If the file cannot be read, outWidth stays negative, the loop below
        // does not run and the final decode returns null, which CropView accepts.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles while halving once more still leaves at least maxWidth px. For
        // example, a 4000 px image with maxWidth 1080: 4000/2 = 2000 ≥ 1080 gives 2, then 4000/4 =
        // 1000 < 1080 stops, so the decode is 2000 px wide.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void onApply() {
        RectF crop = cropView.getCrop();
        EditorManager.getInstance().getClip(clipIndex)
                .setCrop(crop.left, crop.top, 1f - crop.right, 1f - crop.bottom);
        clearContainer(false);
    }

    @Override
    public void onTouch(MotionEvent event) {

    }

    @Override
    public void attachToContainer(ViewGroup container, int width, int height) {
        super.attachToContainer(container, width, height);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Emptying the container first leaves this panel as its only child.
        this.container.removeAllViews();
        this.container.addView(panelView, params);
    }

    /**
     * The picture fitted into the view, with the crop rectangle over it. The rectangle is kept in
     * fractions of the picture (0..1), at least MIN_SIZE wide and high.
     */
    static class CropView extends View {
        /**
         * MIN_SIZE is the smallest width and height of the rectangle, as a fraction of the
         * picture. NONE and BODY sit outside the corner indices 0..3, so one int can name any
         * draggable part.
         */
        static final float MIN_SIZE = 0.1f;
        private static final int NONE = -1;
        private static final int BODY = 4;

        private final Bitmap bitmap;
        private final RectF crop = new RectF(0f, 0f, 1f, 1f);
        /**
         * imageRect is the picture's place in view pixels. It is recomputed on every size change
         * and used to convert between pixels and crop fractions.
         */
        private final RectF imageRect = new RectF();
        private final Paint shadePaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float touchRadius;
        /**
         * dragging holds the part taken on ACTION_DOWN. lastX and lastY hold the previous pointer
         * position, so each move applies only the change since the last event.
         */
        private int dragging = NONE;
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            shadePaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            // touchRadius is a 24 dp reach around each corner, so corners are easy to grab at any
            // screen density.
            touchRadius = 24 * context.getResources().getDisplayMetrics().density;
        }

        /**
         * Starts from a clip's crop, given as the cut-off share of each side.
         */
        void setInsets(float left, float top, float right, float bottom) {
            crop.set(left, top, 1f - right, 1f - bottom);
            // This also catches inverted input, where the left edge lies past the right edge. For
            // example, left 0.5 and right cut 0.55 gives a width of -0.05, which resets the
            // rectangle to the whole picture.
            if (crop.width() < MIN_SIZE || crop.height() < MIN_SIZE) {
                crop.set(0f, 0f, 1f, 1f);
            }
            invalidate();
        }

        RectF getCrop() {
            return new RectF(crop);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // With no bitmap, the view size stands in for the picture size, so the scale is 1 and
            // the rectangle fills the view.
            float bw = bitmap == null ? w : bitmap.getWidth();
            float bh = bitmap == null ? h : bitmap.getHeight();
            float scale = Math.min(w / bw, h / bh);
            float dw = bw * scale;
            float dh = bh * scale;
            // Fit-centre: the picture is scaled to fit inside the view and centred. For example, a
            // 2000x1000 bitmap in a 1000x800 view gives scale min(0.5, 0.8) = 0.5, a 1000x500
            // picture, and imageRect (0, 150, 1000, 650).
            imageRect.set((w - dw) / 2f, (h - dh) / 2f, (w + dw) / 2f, (h + dh) / 2f);
        }

        /**
         * Corner 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left within reach of the touch,
         * else BODY inside the rectangle, else NONE.
         */
        int hitTest(float x, float y) {
            float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top},
                    {crop.right, crop.bottom}, {crop.left, crop.bottom}};
            // Corners are tested in index order before the body. When the rectangle is small and
            // the reach circles overlap, the lower index wins.
            for (int i = 0; i < corners.length; i++) {
                float cx = imageRect.left + corners[i][0] * imageRect.width();
                float cy = imageRect.top + corners[i][1] * imageRect.height();
                if (Math.hypot(x - cx, y - cy) <= touchRadius) {
                    return i;
                }
            }
            // The touch is converted to picture fractions, so it can be compared with the
            // rectangle directly.
            float fx = (x - imageRect.left) / imageRect.width();
            float fy = (y - imageRect.top) / imageRect.height();
            return crop.contains(fx, fy) ? BODY : NONE;
        }

        /**
         * Moves the dragged part by dx, dy (fractions of the picture), inside the picture.
         */
        void drag(int part, float dx, float dy) {
            if (part == BODY) {
                // A body move is clamped so the whole rectangle stays inside 0..1 and keeps its
                // size. For example, with left 0.2 and right 0.9, a dx of 0.3 is cut to 0.1.
                float mx = Math.max(-crop.left, Math.min(dx, 1f - crop.right));
                float my = Math.max(-crop.top, Math.min(dy, 1f - crop.bottom));
                crop.offset(mx, my);
            } else {
                // Corners 0 and 3 move the left edge and 1 and 2 the right edge; corners 0 and 1
                // move the top and 2 and 3 the bottom. Each edge stays inside the picture and at
                // least MIN_SIZE from the opposite edge.
                if (part == 0 || part == 3) {
                    crop.left = Math.max(0f, Math.min(crop.left + dx, crop.right - MIN_SIZE));
                } else {
                    crop.right = Math.min(1f, Math.max(crop.right + dx, crop.left + MIN_SIZE));
                }
                if (part == 0 || part == 1) {
                    crop.top = Math.max(0f, Math.min(crop.top + dy, crop.bottom - MIN_SIZE));
                } else {
                    crop.bottom = Math.min(1f, Math.max(crop.bottom + dy, crop.top + MIN_SIZE));
                }
            }
            invalidate();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = hitTest(event.getX(), event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                    // Returning false when nothing was hit refuses the gesture, so the rest of its
                    // events are not sent to this view.
                    return dragging != NONE;
                case MotionEvent.ACTION_MOVE:
                    if (dragging != NONE && imageRect.width() > 0 && imageRect.height() > 0) {
                        // The pixel movement is divided by the picture's displayed size to become
                        // fractions. The check above skips this before layout, when that size is
                        // zero.
                        drag(dragging, (event.getX() - lastX) / imageRect.width(),
                                (event.getY() - lastY) / imageRect.height());
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    return true;
                default:
                    // This covers ACTION_UP, ACTION_CANCEL and any other action, all of which end
                    // the drag.
                    dragging = NONE;
                    return true;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, imageRect, null);
            }
            float l = imageRect.left + crop.left * imageRect.width();
            float t = imageRect.top + crop.top * imageRect.height();
            float r = imageRect.left + crop.right * imageRect.width();
            float b = imageRect.top + crop.bottom * imageRect.height();
            // Four strips shade the area outside the rectangle: full width above and below it,
            // then left and right only between t and b. The strips do not overlap, so the
            // translucent shade is never doubled.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, t, shadePaint);
            canvas.drawRect(imageRect.left, b, imageRect.right, imageRect.bottom, shadePaint);
            canvas.drawRect(imageRect.left, t, l, b, shadePaint);
            canvas.drawRect(r, t, imageRect.right, b, shadePaint);
            canvas.drawRect(l, t, r, b, framePaint);
        }
    }
}
