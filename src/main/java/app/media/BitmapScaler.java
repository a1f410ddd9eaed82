/*
 * Decodes image files into bounded bitmaps. Both methods first read only the bounds with
 * inJustDecodeBounds so the pixel decode can pick a sample size. The static decodeFile samples by
 * powers of two and then scales exactly to a longest side. The instance method loadScaledBitmap
 * fits the image within 1080x1920, draws it into a bitmap of that target size, applies the EXIF
 * rotation and passes the result through JPEG at quality 85.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapScaler {
    public static BitmapScaler instance;

    /**
     * Decodes a file so that its longer side is at most maxSize pixels, keeping the aspect ratio.
     * Smaller images keep their size. Returns null when the file can't be decoded.
     */
    public static Bitmap decodeFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Halves while the sampled image stays at least maxSize on its longer side, so the decoder
        // never reads far more pixels than needed.
        int longer = Math.max(options.outWidth, options.outHeight);
        int inSampleSize = 1;
        // For example, with longer 4000 and maxSize 1000: 4000/2 = 2000 and 4000/4 = 1000 both
        // pass, 4000/8 = 500 stops, so a sample of 4 gives about 1000.
        while (longer / (inSampleSize * 2) >= maxSize) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (Math.max(width, height) <= maxSize) return bitmap;
        // For example, 1500x1000 with maxSize 1000 gives scale 0.6667 and a 1000x667 result.
        float scale = maxSize / (float) Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }

    /**
     * Decodes a file to fit within 1080x1920, keeping the aspect ratio. Applies the EXIF rotation
     * and returns a JPEG-recompressed copy, or null when the file can't be decoded or memory runs
     * out.
     */
    public Bitmap loadScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        final int actualHeight = options.outHeight;
        final int actualWidth = options.outWidth;

        final float imgRatio = actualWidth / (float) actualHeight;
        final float maxImgRatio = 1080.0f / 1920.0f;
        final int maxWidth, maxHeight;
        // Only images over 1080 wide or 1920 tall are shrunk, keeping the aspect ratio. For
        // example, 3000x4000 has ratio 0.75 > 0.5625, so the width becomes 1080 and the height
        // (int)(1080/3000*4000) = 1440.
        if (actualHeight > 1920 || actualWidth > 1080) {
            if (imgRatio < maxImgRatio) {
                maxHeight = 1920;
                maxWidth = (int) (1920.0f / actualHeight * actualWidth);
            } else if (imgRatio > maxImgRatio) {
                maxHeight = (int) (1080.0f / actualWidth * actualHeight);
                maxWidth = 1080;
            } else {
                maxHeight = 1920;
                maxWidth = 1080;
            }
        } else {
            maxHeight = actualHeight;
            maxWidth = actualWidth;
        }

        int inSampleSize = 1;
        if (options.outHeight > maxHeight || options.outWidth > maxWidth) {
            int heightRatio = Math.round((float) options.outHeight / maxHeight);
            int widthRatio = Math.round((float) options.outWidth / maxWidth);
            // Takes the smaller rounded ratio. For 3000x4000 to 1080x1440 both round 2.78 to 3.
            // BitmapFactory itself uses a power of two no larger than the requested sample.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = actualWidth * actualHeight;
        final float maxTotalPixels = maxWidth * maxHeight * 2;
        // Raises the sample until the sampled pixel count is at most twice the target's. In the
        // example, 12,000,000/9 ≈ 1,333,333 ≤ 3,110,400, so the sample stays 3.
        while (totalPixels / (inSampleSize * inSampleSize) > maxTotalPixels) {
            inSampleSize++;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap scaledBitmap = null;

        try {
            scaledBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // Null when decoding failed or either allocation ran out of memory.
        if (bitmap == null || scaledBitmap == null) return null;

        final float ratioX = maxWidth / (float) options.outWidth;
        final float ratioY = maxHeight / (float) options.outHeight;
        final float middleX = maxWidth / 2.0f;
        final float middleY = maxHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scales about the target centre by the target size over the original bounds, then draws
        // the decoded bitmap centred with bitmap filtering.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            final ExifInterface exif = new ExifInterface(path);
            // EXIF values 6, 3 and 8 rotate by 90, 180 and 270 degrees. Any other value, including
            // the default 0 for a missing tag, leaves an identity matrix.
            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The JPEG round trip returns a bitmap decoded from the compressed bytes, so any alpha is
        // lost.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);

        final byte[] imageBytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }
}
