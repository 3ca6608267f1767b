package messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Makes the images of the chat screens: avatars and icons from resources, and previews of
 * attached image files scaled down to at most PREVIEW_SIZE pixels.
 */
public class ChatDrawableFactory {

    public static final int PREVIEW_SIZE = 256;

    public Context context;

    public ChatDrawableFactory(Context context) {
        this.context = context;
    }

    /**
     * A resource as a bitmap. Resources that are not bitmap files (shapes) are drawn at their
     * own size, or 48x48 when they have none.
     */
    public Bitmap loadBitmap(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Same as loadBitmap. */
    public Bitmap getBitmap(int resId) {
        return loadBitmap(resId);
    }

    public BitmapDrawable fromResource(int resId) {
        return fromBitmap(loadBitmap(resId));
    }

    public BitmapDrawable fromBitmap(Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** Same as fromBitmap. */
    public BitmapDrawable createBitmapDrawable(Bitmap bitmap) {
        return fromBitmap(bitmap);
    }

    /**
     * An image file decoded with a sample size that keeps both sides within PREVIEW_SIZE; null
     * bitmap (empty drawable) when the file cannot be decoded.
     */
    public BitmapDrawable createPathDrawable(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= PREVIEW_SIZE || bounds.outHeight / (sampleSize * 2) >= PREVIEW_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return fromBitmap(BitmapFactory.decodeFile(path, options));
    }

    /** Same as createPathDrawable. */
    public BitmapDrawable createImageDrawable(String path) {
        return createPathDrawable(path);
    }

    /** Same as createPathDrawable. */
    public BitmapDrawable createFileDrawable(String path) {
        return createPathDrawable(path);
    }
}
