/*
 * Shows an image through a matrix built from a fit scale times a zoom factor, plus a pan offset.
 * Pinch gestures change the zoom, drags change the pan, and taps are forwarded to an optional
 * listener. Every change goes through updateMatrix, which clamps the pan so the image never moves
 * past its own edges. canScrollHorizontally reports the horizontal pan room left, so a parent
 * ViewPager can tell whether a swipe should pan the image or turn the page.
 */
package com.raldavex.clickoncomics.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A page image that fits the view at zoom 1 and can be pinched up to MAX_ZOOM and dragged while
 * zoomed. Taps go to the listener given to setOnDoubleTapListener.
 */
public class TouchImageView extends ImageView {

    /**
     * Upper bound of mZoom, relative to the fitted size.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private GestureDetector.OnDoubleTapListener mDoubleTapListener;
    /**
     * Multiplier on fitScale; 1 shows the whole image fitted in the view.
     */
    private float mZoom = 1f;
    // Offset of the image's centre from the view's centre.
    private float mPanX;
    private float mPanY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only when the scale type is MATRIX.
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With no listener set, taps are reported as not handled.
                return mDoubleTapListener != null && mDoubleTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return mDoubleTapListener != null && mDoubleTapListener.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return mDoubleTapListener != null && mDoubleTapListener.onDoubleTapEvent(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous position minus the current one, so subtracting moves
                // the image with the finger. Dragging 10 px to the right gives distanceX -10 and
                // raises mPanX by 10 before updateMatrix clamps it.
                mPanX -= distanceX;
                mPanY -= distanceY;
                updateMatrix();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor multiplies the current zoom. At zoom 2 a factor of 1.5 gives 3,
                // while a factor of 3 would give 6, clamped to 4.
                setZoom(mZoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    /**
     * Sets the zoom, 1 being the whole image fitted in the view, kept between 1 and MAX_ZOOM.
     */
    public void setZoom(float zoom) {
        // For example, 0.5 becomes 1 and 6 becomes MAX_ZOOM; updateMatrix then re-clamps the pan
        // to the new size.
        mZoom = Math.max(1f, Math.min(zoom, MAX_ZOOM));
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The constructor of ImageView sets the drawable before this class's fields exist.
        if (mGestureDetector != null) {
            updateMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A new view size changes the fit scale and the room to pan, so the matrix is rebuilt.
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Room is half of how much wider the image is than the view. An image 1600 px wide in an
        // 800 px view has 400 px of room; at mPanX 400 its left edge is showing, so scrolling left
        // returns false and the pager may take the swipe. When the image is narrower than the
        // view, room is negative and both directions return false.
        float room = (imageWidth() - getWidth()) / 2f;
        return direction < 0 ? mPanX < room : mPanX > -room;
    }

    private float fitScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Returns 0 when there is no drawable or its size is unknown; updateMatrix treats 0 as
            // nothing to lay out.
            return 0f;
        }
        // The smaller ratio makes the whole image fit. A 1000×2000 image in a 1080×1920 view gives
        // min(1.08, 0.96) = 0.96.
        return Math.min(getWidth() / (float) drawable.getIntrinsicWidth(),
                getHeight() / (float) drawable.getIntrinsicHeight());
    }

    private float imageWidth() {
        return getDrawable() == null ? 0f : getDrawable().getIntrinsicWidth() * fitScale() * mZoom;
    }

    private void updateMatrix() {
        float scale = fitScale() * mZoom;
        // Also skips while the view has no size yet, since a zero width or height makes fitScale
        // 0.
        if (scale <= 0f) {
            return;
        }
        float width = getDrawable().getIntrinsicWidth() * scale;
        float height = getDrawable().getIntrinsicHeight() * scale;
        // The image may move only as far as it is larger than the view.
        float roomX = Math.max(0f, (width - getWidth()) / 2f);
        float roomY = Math.max(0f, (height - getHeight()) / 2f);
        mPanX = Math.max(-roomX, Math.min(mPanX, roomX));
        mPanY = Math.max(-roomY, Math.min(mPanY, roomY));
        mMatrix.setScale(scale, scale);
        // Centres the scaled image, then shifts it by the clamped pan. A 1920 px wide image in a
        // 1080 px view starts at x = -420, and mPanX may range from -420 to 420.
        mMatrix.postTranslate((getWidth() - width) / 2f + mPanX, (getHeight() - height) / 2f + mPanY);
        setImageMatrix(mMatrix);
    }
}
