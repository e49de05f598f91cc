package com.alrorel.carbattle.BL;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Decodes drawable resources sampled down to the size their use needs and keeps them in a memory
 * cache, by resource and size.
 */
public class PictureLoader {

    public enum PictureType {
        Fullscreen(1024), Halfscreen(512), Thumbnail(256), Icon(64);

        /**
         * The longest side, in pixels, that the decoded picture needs.
         */
        final int maxSize;

        PictureType(int maxSize) {
            this.maxSize = maxSize;
        }
    }

    private static final LruCache<String, Bitmap> mMemoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };

    public static Bitmap getBitmapFromMemCache(Resources res, int resId, PictureType type) {
        String key = resId + "_" + type;
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= type.maxSize) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeResource(res, resId, options);
            if (bitmap != null) {
                mMemoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public static void displayImage(Resources res, ImageView view, int resId, PictureType type) {
        view.setImageBitmap(getBitmapFromMemCache(res, resId, type));
    }
}
