package app.gesture.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Pinch zoom (1x to 5x) and, once zoomed, drag of the image of an ImageView through its matrix.
 * A tap that neither moved nor pinched is passed on as a click, so the view's click listener still
 * runs.
 */
public class ZoomTouchListener implements View.OnTouchListener
{
    public static final float MAX_SCALE = 5f;

    public final ScaleGestureDetector scaleDetector;
    public final int touchSlop;
    public final Matrix baseMatrix = new Matrix();
    public final Matrix matrix = new Matrix();
    public ImageView imageView;
    public float scale = 1f;
    public float lastX;
    public float lastY;
    public float downX;
    public float downY;
    public boolean gesture;

    public ZoomTouchListener(Context context)
    {
        scaleDetector = new ScaleGestureDetector(context , new ScaleListener());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The first zoom takes over the matrix the view's scale type drew with, so the image does not
     * jump when the view switches to MATRIX.
     */
    public void takeMatrix()
    {
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX)
        {
            baseMatrix.set(imageView.getImageMatrix());
            matrix.set(baseMatrix);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouch(View view , MotionEvent event)
    {
        imageView = (ImageView) view;
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                gesture = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                gesture = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!gesture && Math.hypot(event.getX() - downX , event.getY() - downY) > touchSlop)
                    gesture = true;

                if (gesture && !scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > 1f)
                {
                    matrix.postTranslate(event.getX() - lastX , event.getY() - lastY);
                    imageView.setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on screen goes on dragging from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;

            case MotionEvent.ACTION_UP:
                if (!gesture)
                    view.performClick();
                break;

            default:
                break;
        }

        return true;
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            takeMatrix();

            float factor = detector.getScaleFactor();
            float newScale = Math.max(1f , Math.min(MAX_SCALE , scale * factor));
            factor = newScale / scale;
            scale = newScale;

            if (scale == 1f)
                matrix.set(baseMatrix);
            else
                matrix.postScale(factor , factor , detector.getFocusX() , detector.getFocusY());

            imageView.setImageMatrix(matrix);
            return true;
        }
    }
}
