// Stand-in for the Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper): an
// ImageView that loads an image from a Uri in the background and hands a cropped copy to its
// listener. No crop window or aspect ratio is set by the code, so the crop is the whole image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {
    /** Longest side of a loaded image; larger images are scaled down while decoding. */
    private static final int MAX_SIDE = 2048;

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** The cropped image, or null when the image could not be loaded. */
        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnCropImageCompleteListener listener;
    private Bitmap bitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** Decodes the image off the main thread and then shows it. */
    public void setImageUriAsync(Uri uri) {
        Context context = getContext();
        new Thread(() -> {
            Bitmap decoded = null;
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                    options.inSampleSize *= 2;
                }
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    decoded = BitmapFactory.decodeStream(in, null, options);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap loaded = decoded;
            mainHandler.post(() -> setImageBitmap(loaded));
        }).start();
    }

    /** Crops off the main thread and hands the result to the listener on the main thread. */
    public void getCroppedImageAsync() {
        Bitmap source = bitmap;
        new Thread(() -> {
            Bitmap cropped = source == null ? null : source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
            CropResult result = new CropResult(cropped);
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onCropImageComplete(this, result);
                }
            });
        }).start();
    }
}
