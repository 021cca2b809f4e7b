/*
 * One Matrix holds the whole transform. fit() resets it to the fitted scale, zoom() and scrolling
 * post a scale or translation onto it, and each change goes through apply(). apply() corrects the
 * translation against the view edges and hands the matrix to ImageView. fitScale, set in fit(), is
 * the lower bound for zoom and the test double tap uses to choose between zooming in and going
 * back.
 */
package com.privalio.xfy.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a handbook page fitted to the view; pinch or double tap zooms (up to MAX_SCALE times the
 * fitted size), a drag pans the zoomed page. The page never leaves the view's edges.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused so each gesture step allocates nothing.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Minimum scale; stays 1 until a drawable and a view size are both known.
     */
    private float fitScale = 1f;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is required, or ImageView ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The factor is relative to the previous scale event, so zoom multiplies
                        // the current scale by it.
                        zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1% margin absorbs float error. For example, with fitScale 0.5, scale 0.504
                // still counts as fitted and zooms in, while 0.6 resets.
                if (scale() > fitScale * 1.01f) {
                    fit();
                } else {
                    // Doubles the scale around the tapped point; zoom caps it at MAX_SCALE times
                    // the fitted scale.
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the finger's movement since the last event, measured old minus
                // new, so they are negated to move the page with the finger; apply then clamps the
                // pan.
                matrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    /** A new page starts fitted. */
    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits on resize, because fitScale depends on the view size; this also drops any zoom.
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event; the gesture detector is skipped during a pinch so
        // two-finger motion doesn't also pan or count as a tap.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes the touch so both detectors receive the full sequence, from down to up.
        return true;
    }

    private void fit() {
        Drawable d = getDrawable();
        // With no drawable, a drawable without an intrinsic size, or a view not laid out yet, the
        // matrix is left as it is; onSizeChanged calls fit again after layout.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
            return;
        }
        // The smaller ratio fits the whole page; for example, a 1000x2000 page in a 500x500 view
        // gives min(0.5, 0.25) = 0.25.
        fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
                (float) getHeight() / d.getIntrinsicHeight());
        // setScale replaces the whole matrix, dropping any earlier pan or zoom.
        matrix.setScale(fitScale, fitScale);
        apply();
    }

    private void zoom(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float current = scale();
        // Clamped to between fitScale and fitScale*MAX_SCALE; for example, fitScale 0.25, current
        // 0.8 and factor 2 give min(1.6, 1.0) = 1.0.
        float target = Math.max(fitScale, Math.min(current * factor, fitScale * MAX_SCALE));
        // The ratio target/current turns the clamped absolute scale into the relative step to
        // post, around the focus point.
        matrix.postScale(target / current, target / current, focusX, focusY);
        apply();
    }

    private float scale() {
        matrix.getValues(values);
        // Scaling is always uniform here, so the x scale stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    /** Centres a page smaller than the view, keeps a larger one over the whole view, and shows it. */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The page's current bounds in view coordinates.
        matrix.mapRect(r);
        matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // A page no larger than the view is centred; for example, start 10, end 310 and size
            // 500 give (500-300)/2-10 = 90, so the page then starts at 100.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            // A larger page leaving a gap at the start edge is pulled back to 0.
            return -start;
        }
        if (end < size) {
            // A larger page leaving a gap at the end edge is pushed until its end meets the view's
            // edge.
            return size - end;
        }
        // The page already covers the view on this axis, so no shift is needed.
        return 0;
    }
}
