/*
 * Turns avatar values into images on views. A string that parses as an integer selects a bundled
 * drawable through getAvatarResource, and Glide plays some of those drawables as GIFs. Any other
 * string goes to Glide as a load model. loadAvatar and loadAvatarWithStatus share one center-crop
 * plus rounded-corner transformation, and the status methods add a background and alpha chosen by
 * a status number. Scene images come from a drawable or, for scenes named "custom", through Glide,
 * optionally with a faded mirrored reflection drawn below them.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.common.base.util.StringUtil;
import app.model.Scene;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elnerel.emoji.R;

import common.text.TextBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Holds only static members and is declared abstract, so it is used through the class and never
 * instantiated.
 */
public abstract class AvatarImageHelper {
    /**
     * Shared by all avatar loads. CenterCrop runs first, then corners of radius 10 with zero margin are
     * applied to all four corners.
     */
    public static final MultiTransformation roundedCornersTransform =
            new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.ALL));

    /**
     * 0 is the default figure. Other numbers look up a drawable by name in this package, and a
     * number with no such drawable also gets the default figure.
     */
    public static int getAvatarResource(final Context context, final int avatar) {
        if (avatar == 0) {
            return R.drawable.boneco;
        } else {
            // The name is built by TextBuilder.concat from "av" and the number and looked up in
            // the app's own package. getIdentifier returns 0 when no drawable has that name, which
            // selects the default figure.
            final int resource = context.getResources().getIdentifier(TextBuilder.concat("av", avatar), "drawable", context.getPackageName());
            return resource != 0 ? resource : R.drawable.boneco;
        }
    }

    public static void loadCircleAvatar(final Context context, final CircleImageView imageView, final String avatar) {
        try {
            // Integer.parseInt throws NumberFormatException for any non-numeric string, including
            // an empty one or null, so such values go to the Glide load in the catch block.
            final int resourceAvatar = getAvatarResource(context, Integer.parseInt(avatar));
            // Animated drawables need Glide's GIF decoder. A still drawable is set directly, since
            // getAvatarResource has already fallen back to the default figure.
            if (isAnimatedAvatar(resourceAvatar)) {
                Glide.with(context).asGif().error(R.drawable.boneco)
                        .load(resourceAvatar).into(imageView);
            } else {
                imageView.setImageResource(resourceAvatar);
            }
        } catch (final NumberFormatException ignored) {
            // A non-numeric value is handed to Glide as its model, with the default figure shown
            // while loading and if loading fails.
            Glide.with(context).load(avatar).centerCrop().placeholder(R.drawable.boneco)
                    .error(R.drawable.boneco).into(imageView);
        }
    }

    /**
     * Loads like loadAvatar, but every branch caches on disk and shows a placeholder, and a status
     * background and alpha are set afterwards.
     */
    public static void loadAvatarWithStatus(final Context context, final ImageView imageView, final String avatar, final int status) {
        try {
            final int resourceAvatar = getAvatarResource(context, Integer.parseInt(avatar));
            if (isAnimatedAvatar(resourceAvatar)) {
                Glide.with(context).asGif().load(resourceAvatar).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.boneco).error(R.drawable.boneco)
                        .apply(RequestOptions.bitmapTransform(roundedCornersTransform)).into(imageView);
            } else {
                Glide.with(context).load(resourceAvatar).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.boneco).error(R.drawable.boneco)
                        .apply(RequestOptions.bitmapTransform(roundedCornersTransform)).into(imageView);
            }
        } catch (final NumberFormatException ignored) {
            Glide.with(context).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(roundedCornersTransform))
                    .placeholder(R.drawable.boneco).error(R.drawable.boneco).into(imageView);
        }
        // Statuses 0, 1 and 2 set their background at full opacity, and 3 sets av_offline and dims
        // the view to 0.3. Any other value leaves the background and alpha as they were on the
        // view.
        switch (status) {
            case 0:
                imageView.setBackgroundResource(R.drawable.av_online);
                imageView.setAlpha(1f);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.av_ocupado);
                imageView.setAlpha(1f);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.av_ausente);
                imageView.setAlpha(1f);
                break;
            case 3:
                imageView.setBackgroundResource(R.drawable.av_offline);
                imageView.setAlpha(0.3f);
                break;
        }
    }

    public static void loadAvatar(final Context context, final ImageView imageView, final String avatar) {
        try {
            final int resourceAvatar = getAvatarResource(context, Integer.parseInt(avatar));
            if (isAnimatedAvatar(resourceAvatar)) {
                Glide.with(context).asGif().apply(RequestOptions.bitmapTransform(roundedCornersTransform))
                        .error(R.drawable.boneco).load(resourceAvatar).into(imageView);
            } else {
                Glide.with(context).load(resourceAvatar).error(R.drawable.boneco)
                        .apply(RequestOptions.bitmapTransform(roundedCornersTransform))
                        .into(imageView);
            }
        } catch (final NumberFormatException ignored) {
            Glide.with(context).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(roundedCornersTransform))
                    .placeholder(R.drawable.boneco).error(R.drawable.boneco).into(imageView);
        }
    }

    /**
     * Compares against a fixed set of eight drawables. The load methods use the result to pick
     * Glide's GIF path, and any other id, including the default figure, is treated as a still
     * image.
     */
    public static boolean isAnimatedAvatar(final int resource) {
        return resource == R.drawable.av22 || resource == R.drawable.av28 || resource == R.drawable.av29
                || resource == R.drawable.av30 || resource == R.drawable.av31 || resource == R.drawable.av37
                || resource == R.drawable.av38 || resource == R.drawable.av39;
    }

    /**
     * The listener sets the status background when the fade starts and the final alpha when it
     * ends, so the alpha comes from StatusAnimatorListener rather than from the fade itself.
     */
    public static void fadeInWithStatus(final int status, final ImageView imageView) {
        YoYo.with(Techniques.FadeIn).withListener(new StatusAnimatorListener(status, imageView)).playOn(imageView);
    }

    /**
     * Builds the reflection in two places: in the Glide listener for custom scenes, and for other
     * scenes by decoding the drawable at full size on the calling thread.
     */
    public static void loadItemWithReflection(final Activity activity, final ImageView imageView, final Scene scene, final boolean reflectionEnabled) {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        // Converts 100 dp to pixels, rounding by adding 0.5 before truncating. For example, at
        // density 2.75 this is (int) 275.5 = 275 pixels, used with the screen width as the Glide
        // override size.
        final int height = (int) (100 * activity.getResources().getDisplayMetrics().density + 0.5f);
        // detect if it is a custom item
        if (StringUtil.isNotEmpty(scene.getName()) && scene.getName().equals("custom")) {
            Glide.with(activity).asBitmap().load(scene.getImagem()).apply(new RequestOptions().override(width, height)).centerCrop()
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide's target handle the failure in its usual
                            // way.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            activity.runOnUiThread(() -> {
                                imageView.setImageBitmap(resource);
                                // Reads the bitmap back from the BitmapDrawable that
                                // setImageBitmap just placed on the view.
                                Bitmap itemBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                if (reflectionEnabled) {
                                    final int reflectionGap = 4;

                                    int w = itemBitmap.getWidth();
                                    int h = itemBitmap.getHeight();

                                    Matrix matrix = new Matrix();
                                    matrix.preScale(1, -1);

                                    // Takes the bottom half of the image, flipped by the -1
                                    // vertical scale. For example, a 300x200 bitmap gives rows 100
                                    // to 199 mirrored, a 300x100 bitmap.
                                    Bitmap reflectionImage = Bitmap.createBitmap(itemBitmap, 0, h / 2, w, h / 2, matrix, false);

                                    // Height h + h/2 holds the image above and the flipped half
                                    // below. In the example that is 200 + 100 = 300 rows.
                                    Bitmap bitmapWithReflection = Bitmap.createBitmap(w, h + h / 2, Bitmap.Config.ARGB_8888);

                                    Canvas canvas = new Canvas(bitmapWithReflection);
                                    canvas.drawBitmap(itemBitmap, 0f, 0f, null);
                                    Paint defaultPaint = new Paint();
                                    // Fills the 4-pixel gap under the image with a default Paint,
                                    // which draws opaque black.
                                    canvas.drawRect(0f, h, w, h + reflectionGap, defaultPaint);

                                    canvas.drawBitmap(reflectionImage, 0f, h + reflectionGap, null);

                                    Paint paint = new Paint();
                                    // The gradient runs from the bottom of the original image
                                    // downwards, from partial alpha to none. With DST_IN, the
                                    // pixels under the rectangle keep only the gradient's alpha,
                                    // so the reflection fades out toward the bottom.
                                    LinearGradient shader = new LinearGradient(0f, itemBitmap.getHeight(), 0f, bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
                                    paint.setShader(shader);

                                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                                    canvas.drawRect(0f, h, w, bitmapWithReflection.getHeight() + reflectionGap, paint);

                                    itemBitmap = bitmapWithReflection;
                                }

                                // The scale type is set before the final bitmap, so the taller
                                // reflected image is cropped to the view.
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setImageBitmap(itemBitmap);
                            });
                            // Returning true tells Glide the resource was handled, so
                            // into(imageView) does not set the bitmap itself and the UI-thread
                            // block decides what the view shows.
                            return true;
                        }
                    }).into(imageView);
        } else {
            if (reflectionEnabled) {
                final int reflectionGap = 4;

                int itemImage = scene.getResourceImage();
                // Decodes the drawable at full size with no sampling, unlike the custom branch,
                // which Glide sizes to the screen width.
                Bitmap originalImage = BitmapFactory.decodeResource(activity.getResources(), itemImage);

                int w = originalImage.getWidth();
                int h = originalImage.getHeight();

                Matrix matrix = new Matrix();
                matrix.preScale(1, -1);

                // Same mirror, gap and gradient steps as the custom branch, applied to the decoded
                // drawable.
                Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, h / 2, w, h / 2, matrix, false);

                Bitmap bitmapWithReflection = Bitmap.createBitmap(w, h + h / 2, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmapWithReflection);
                canvas.drawBitmap(originalImage, 0f, 0f, null);
                Paint defaultPaint = new Paint();
                canvas.drawRect(0f, h, w, h + reflectionGap, defaultPaint);

                canvas.drawBitmap(reflectionImage, 0f, h + reflectionGap, null);

                Paint paint = new Paint();
                LinearGradient shader = new LinearGradient(0f, originalImage.getHeight(), 0f, bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
                paint.setShader(shader);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawRect(0f, h, w, bitmapWithReflection.getHeight() + reflectionGap, paint);

                imageView.setImageBitmap(bitmapWithReflection);
            } else {
                // Without a reflection the drawable is set directly and nothing is decoded here.
                imageView.setImageResource(scene.getResourceImage());
            }
        }
    }

    public static void loadItemImage(final Context context, final ImageView imageView, final Scene scene) {
        // Unlike loadItemWithReflection, the name is compared with no emptiness check, so the
        // scene must have a non-null name.
        if (scene.getName().equals("custom")) {
            Glide.with(context).load(scene.getImagem()).centerCrop()
                    .error(R.drawable.testeste).into(imageView);
        } else {
            imageView.setImageResource(scene.getResourceImage());
        }
    }

    // Avatar resources

    public static List<Integer> getAvatarResources() {
        // The list index matches the avatar number. Index 0 is the default figure, which
        // getAvatarResource also uses for 0, and index n holds avn for n from 1 to 40, giving 41
        // entries.
        ArrayList<Integer> avatarResources = new ArrayList<>();
        avatarResources.add(R.drawable.boneco);
        avatarResources.add(R.drawable.av1);
        avatarResources.add(R.drawable.av2);
        avatarResources.add(R.drawable.av3);
        avatarResources.add(R.drawable.av4);
        avatarResources.add(R.drawable.av5);
        avatarResources.add(R.drawable.av6);
        avatarResources.add(R.drawable.av7);
        avatarResources.add(R.drawable.av8);
        avatarResources.add(R.drawable.av9);
        avatarResources.add(R.drawable.av10);
        avatarResources.add(R.drawable.av11);
        avatarResources.add(R.drawable.av12);
        avatarResources.add(R.drawable.av13);
        avatarResources.add(R.drawable.av14);
        avatarResources.add(R.drawable.av15);
        avatarResources.add(R.drawable.av16);
        avatarResources.add(R.drawable.av17);
        avatarResources.add(R.drawable.av18);
        avatarResources.add(R.drawable.av19);
        avatarResources.add(R.drawable.av20);
        avatarResources.add(R.drawable.av21);
        avatarResources.add(R.drawable.av22);
        avatarResources.add(R.drawable.av23);
        avatarResources.add(R.drawable.av24);
        avatarResources.add(R.drawable.av25);
        avatarResources.add(R.drawable.av26);
        avatarResources.add(R.drawable.av27);
        avatarResources.add(R.drawable.av28);
        avatarResources.add(R.drawable.av29);
        avatarResources.add(R.drawable.av30);
        avatarResources.add(R.drawable.av31);
        avatarResources.add(R.drawable.av32);
        avatarResources.add(R.drawable.av33);
        avatarResources.add(R.drawable.av34);
        avatarResources.add(R.drawable.av35);
        avatarResources.add(R.drawable.av36);
        avatarResources.add(R.drawable.av37);
        avatarResources.add(R.drawable.av38);
        avatarResources.add(R.drawable.av39);
        avatarResources.add(R.drawable.av40);
        return avatarResources;
    }
}
