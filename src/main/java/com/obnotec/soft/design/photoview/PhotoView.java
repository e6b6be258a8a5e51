/*
 * Draws the photo through three matrices: baseMatrix fits it centred in the view, suppMatrix
 * collects the user's zoom and pan, and drawMatrix, their product, becomes the image matrix. Touch
 * events go to a tap detector and to a ScaleGestureTouchDetector, which calls back onDrag, onFling
 * and onScale. Each of these changes suppMatrix and then calls checkAndApplyMatrix, which clamps
 * the result and records whether the photo is at a side edge. A new drawable or a new view size
 * rebuilds baseMatrix and clears the zoom.
 */
package com.obnotec.soft.design.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * ImageView whose photo is fitted to the view and then zoomed by a pinch and moved by a drag or
 * fling, all through the image matrix. While the photo sits at a side edge the parent (a pager)
 * gets the touch, so swiping still turns the page.
 */
public class PhotoView extends ImageView implements OnGestureListener {
    private static final float MIN_SCALE = 1.0f;
    /**
     * The limit is checked before a pinch step is applied, so zoom can pass it once. At 2.9, a
     * step of 1.2 gives 3.48, after which only zooming out is allowed.
     */
    private static final float MAX_SCALE = 3.0f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused by getDisplayRect and returned directly, so its contents change on the next call.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private TouchDetector touchDetector;
    private GestureDetector tapDetector;
    private OverScroller scroller;
    private OnPhotoTapListener photoTapListener;
    private boolean atSideEdge = true;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        touchDetector = new ScaleGestureTouchDetector(context);
        touchDetector.setOnGestureListener(this);
        scroller = new OverScroller(context);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (photoTapListener != null) {
                    RectF rect = getDisplayRect();
                    // Taps are reported relative to the photo: with the photo at left 100 and 400
                    // wide, a tap at x 300 gives 0.5. With no drawable the rect is empty, and the
                    // view size avoids a division by zero.
                    float width = rect.width() > 0 ? rect.width() : getWidth();
                    float height = rect.height() > 0 ? rect.height() : getHeight();
                    photoTapListener.onPhotoTap(PhotoView.this, (e.getX() - rect.left) / width,
                            (e.getY() - rect.top) / height);
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    /** The current zoom, 1 when the photo just fits. */
    private float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Where the photo is drawn in the view. */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            displayRect.setEmpty();
        } else {
            displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(displayRect);
        }
        return displayRect;
    }

    private void updateBaseMatrix() {
        // The super constructor may set a drawable before the fields exist.
        if (touchDetector == null)
            return;
        Drawable d = getDrawable();
        baseMatrix.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            // CENTER keeps the aspect ratio: a 1000 by 500 photo in a 500 by 500 view is scaled by
            // 0.5 and placed 125 down.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        checkAndApplyMatrix();
    }

    /** Keeps the photo centred where it is smaller than the view and stops its edges inside. */
    private void checkAndApplyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        float dx = 0, dy = 0;
        // Each axis is centred if the photo fits, or else pulled back to close any gap. In an
        // 800-high view, a 600-high photo with top 50 gets dy 50, which moves its top to 100.
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
            atSideEdge = true;
        } else if (rect.left >= 0) {
            dx = -rect.left;
            atSideEdge = true;
        } else if (rect.right <= getWidth()) {
            dx = getWidth() - rect.right;
            atSideEdge = true;
        } else {
            atSideEdge = false;
        }
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running fling; its animation then ends because
            // computeScrollOffset returns false.
            scroller.forceFinished(true);
            if (parent != null)
                parent.requestDisallowInterceptTouchEvent(true);
        }
        tapDetector.onTouchEvent(ev);
        touchDetector.handleTouchEvent(ev);
        // Zoomed out below the fit, the photo snaps back to it on release.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && getScale() < MIN_SCALE) {
            suppMatrix.reset();
            checkAndApplyMatrix();
        }
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (touchDetector.isScaleInProgress())
            return;
        suppMatrix.postTranslate(dx, dy);
        checkAndApplyMatrix();
        ViewParent parent = getParent();
        // At a side edge, the parent may intercept the rest of the gesture and turn the page.
        if (atSideEdge && parent != null)
            parent.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        // Scroller positions are how far the photo is scrolled in, from 0 to its overflow: a
        // 1500-wide photo in a 500-wide view flings within 0 to 1000.
        final int startLeft = Math.round(-rect.left), startTop = Math.round(-rect.top);
        scroller.fling(startLeft, startTop, Math.round(velocityX), Math.round(velocityY),
                0, Math.max(0, Math.round(rect.width() - getWidth())),
                0, Math.max(0, Math.round(rect.height() - getHeight())));
        postOnAnimation(new Runnable() {
            private int lastX = startLeft, lastY = startTop;

            @Override
            public void run() {
                if (scroller.computeScrollOffset()) {
                    // A larger scroll position moves the photo left or up, hence the translation
                    // by last minus current.
                    suppMatrix.postTranslate(lastX - scroller.getCurrX(), lastY - scroller.getCurrY());
                    checkAndApplyMatrix();
                    lastX = scroller.getCurrX();
                    lastY = scroller.getCurrY();
                    postOnAnimation(this);
                }
            }
        });
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Zooming out is always allowed; clamping back to the fit waits for the finger to lift.
        if (getScale() < MAX_SCALE || scaleFactor < 1.0f) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndApplyMatrix();
        }
    }
}
