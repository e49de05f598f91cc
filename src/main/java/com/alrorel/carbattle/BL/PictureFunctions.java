/*
 * Bitmap helpers that load, downsample, compress, combine and save pictures. Files are decoded at
 * a size fitted to a target view. compressAndSaveImage fetches a picture through Glide inside a
 * TaskFactory task and writes it to private app storage, and loadPic fetches one through the
 * Universal Image Loader singleton, which has to be initialized before use. The combine methods
 * scale the shorter of two bitmaps to the taller one's height and draw both onto a new ARGB_8888
 * bitmap. createImageFile reserves an empty, timestamped JPEG file in the public Pictures
 * directory.
 */
package com.alrorel.carbattle.BL;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alrorel.carbattle.BL.Threading.ExecutionTask;
import com.alrorel.carbattle.BL.Threading.TaskFactory;
import com.alrorel.carbattle.CarLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureFunctions {
    private final static String TAG = PictureFunctions.class.getSimpleName();

    /**
     * Caches in memory, honours EXIF orientation and fades the image in over 2000 ms.
     */
    public static DisplayImageOptions FadeOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(2000))
            .build();

    /**
     * Same caching and EXIF handling as FadeOptions, but shows the image without the fade.
     */
    public static DisplayImageOptions BackgroundOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .considerExifParams(true)
            .build();
    /**
     * Decodes at about one twentieth of each dimension, because the sample size is 20.
     */
    private static BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options o= new BitmapFactory.Options();
        o.inSampleSize = 20;
        return o;
    }

    /**
     * returns true if the image was found
     */
    public static boolean setFullImageFromFilePath(@NonNull String imagePath, ImageView imageView, Boolean deleteIfNoPic) {
        Log.d(TAG, "Set picture with the path " + imagePath );

        // Before layout the view reports width and height 0. getFullImageFromFilePath turns them
        // into 1, so the picture is then decoded at full size.
        Bitmap b = getFullImageFromFilePath(imagePath,imageView.getWidth(),imageView.getHeight());

        if(b!= null){
            imageView.setImageBitmap(b);
        } else if (deleteIfNoPic) {
            imageView.setImageBitmap(null);
        }

        return b!= null;
    }

    public interface OnPictureCompressedListener {
        void pictureCompressed();
        void compressionError(String error);
    }



    /**
     * Glide's get() blocks until the bitmap is ready, and both listener methods are called from
     * inside the task, on whatever thread TaskFactory runs it on.
     */
    public static void compressAndSaveImage(final Activity activity, final String file, final String destinationFileName, final int size, final OnPictureCompressedListener onPictureCompressedListener){
        TaskFactory taskFactory = new TaskFactory();
        taskFactory.execute(new ExecutionTask() {
            @Override
            public void execute() {
                try{
                    Bitmap b = Glide.with(activity).load(file).asBitmap().
                            into(size, size).get();
                    // MODE_PRIVATE writes into the app's internal files and replaces any existing
                    // file of that name.
                    FileOutputStream fos = activity.openFileOutput(destinationFileName, Context.MODE_PRIVATE);
                    try {
                        // PNG is lossless, so the quality value 85 has no effect on the output.
                        b.compress(Bitmap.CompressFormat.PNG, 85 , fos);

                        fos.flush();
                    } finally {
                        // The finally block closes the stream even when compress or flush throws,
                        // and the exception still reaches the catch below.
                        fos.close();
                    }

                    // Success is reported only after the file has been flushed and closed.
                    onPictureCompressedListener.pictureCompressed();

                } catch (Exception e){
                    // Every failure, from Glide loading through opening and writing the file, ends
                    // here. The message passed on can be null.
                    onPictureCompressedListener.compressionError(e.getMessage());
                    Log.e(TAG, "Error during saving image. " + e.getMessage());

                }

            }
        });



    }
    /**
     * Returns null when the path is null, when the file does not exist, or when decoding fails.
     */
    public static Bitmap getFullImageFromFilePath(String imagePath,int widht, int height){
        Bitmap bitmap = null;
        if(imagePath != null) {


            File f = new File(imagePath);

            if (!f.exists()) {
                Log.d(TAG, "The Image" + imagePath + " doesnt exist");
            } else {
                Log.d(TAG,"Load picture from " + imagePath);
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // The first pass reads only the image dimensions, without allocating pixel memory.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, bmOptions);
                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;

                // Replacing 0 with 1 avoids division by zero and makes that axis ask for no
                // downsampling.
                if (widht == 0)
                    widht = 1;

                if (height == 0)
                    height = 1;

                // Integer division. For example, a 4000x3000 photo with width 400 and height 300
                // gives min(4000/400, 3000/300) = min(10, 10) = 10. A result below 1 decodes at
                // full size.
                int scaleFactor = Math.min(photoW / widht, photoH / height);

                bmOptions.inJustDecodeBounds = false;

                bmOptions.inSampleSize = scaleFactor;
                bmOptions.inPurgeable = true;

                bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
            }
        }

        return bitmap;
    }

    public static void addPhotoToGallery(String file, Activity activity) {
        Log.d(TAG,"addPhotoToGallery called");

        if(file == null)
        {
            Log.e(TAG,"File is null");
        }
        else {
            // Broadcasting a media-scan request for the file makes the gallery pick it up. A null
            // path is only logged.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(file);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            activity.sendBroadcast(mediaScanIntent);
        }
    }

    public static File createImageFile() throws IOException {
        File storageDir = getDir();

        File image = null;
        // When the directory neither exists nor can be created, null is returned.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            Log.d("TAG", "Can't create directory to save image.");
        }
        else{
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = dateFormat.format(new Date());
            // The name has one-second resolution. Two calls in the same second get the same name,
            // and the second one truncates that file to empty again.
            String photoFile = "myphoto_" + date + ".jpg";
            String filename = storageDir.getPath() + File.separator + photoFile;
            image = new File(filename);
            try {
                // Opening and closing the stream creates the empty file on disk. If that fails,
                // only a log entry is written and the File is still returned.
                FileOutputStream fos = new FileOutputStream(image);
                fos.close();
            }
            catch (Exception error) {
                Log.e("TAG", "File"+filename+"not saved: "+ error.getMessage());
            }
        }
        return image;
    }


    private static File getDir() {
        File sdDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The "FittApp" subfolder of the shared Pictures directory.
        return new File(sdDir, "FittApp");
    }

    /**
     * Returns null when either bitmap is null. Whichever picture is shorter is scaled up to the
     * other's height, and equal heights take the second branch with factor 1.
     */
    public static Bitmap combineImagesHorizontal(Bitmap leftPicture, Bitmap rightPicture)
    {
        Log.d(TAG,"combineImagesHorizontal called");
        Bitmap cs;
        if(leftPicture != null && rightPicture !=null) {
            Matrix m = new Matrix();
            float picWithLeft = leftPicture.getWidth();
            float picWithRight = rightPicture.getWidth();

            float picHeightLeft = leftPicture.getHeight();
            float picHeightRight = rightPicture.getHeight();

            float factor = 1;
            if (leftPicture.getHeight() < rightPicture.getHeight()) {
                Log.d(TAG, "The left image is smaller");
                // For a 100x50 left and a 200x100 right picture, factor is 2. The left one is
                // drawn at 200x100 from the origin, the right one at x 200, giving a 400x100
                // canvas.
                factor = (picHeightRight / picHeightLeft);
                m.setScale(factor, factor);

                int overAllWidth = (int) (picWithLeft * factor + picWithRight);
                int overAllHeight = (int) Math.max(picHeightRight, picHeightLeft * factor);

                cs = Bitmap.createBitmap(overAllWidth, overAllHeight, Bitmap.Config.ARGB_8888);
                Canvas comboImage = new Canvas(cs);


                comboImage.drawBitmap(leftPicture, m, null);
                comboImage.drawBitmap(rightPicture, picWithLeft * factor, 0, null);
            } else {
                Log.d(TAG, "The right image is smaller");
                factor = (picHeightLeft / picHeightRight);
                m.setScale(factor, factor);

                int overAllWidth = (int) (picWithRight * factor + picWithLeft);
                int overAllHeight = (int) Math.max(picHeightLeft, picHeightRight * factor);

                cs = Bitmap.createBitmap(overAllWidth, overAllHeight, Bitmap.Config.ARGB_8888);
                Canvas comboImage = new Canvas(cs);

                // A matrix draw always starts at the origin, so the scaled right picture is first
                // drawn into its own bitmap, and that bitmap is then placed after the left
                // picture.
                Bitmap rightBitmap = Bitmap.createBitmap((int) (picWithRight * factor), overAllHeight, Bitmap.Config.ARGB_8888);
                Canvas rightCanvas = new Canvas(rightBitmap);
                rightCanvas.drawBitmap(rightPicture, m, null);

                comboImage.drawBitmap(leftPicture, 0, 0, null);
                comboImage.drawBitmap(rightBitmap, picWithLeft, 0, null);
            }
        }
        else
        {
            Log.d(TAG,"Eines der Fotos ist leer");
            cs = null;
        }
        return cs;

    }


    /**
     * Returns null when either bitmap is null. The shorter picture is scaled up to the taller
     * one's height, so the canvas is twice that height. Equal heights take the second branch with
     * factor 1.
     */
    public static Bitmap combineImagesVerical(Bitmap topPicture, Bitmap bottomPicture)
    {
        Bitmap cs;
        if(topPicture != null && bottomPicture !=null) {
            Matrix m = new Matrix();
            float picWithTop = topPicture.getWidth();
            float picWithBottom = bottomPicture.getWidth();

            float picHeightTop = topPicture.getHeight();
            float picHeightBottom = bottomPicture.getHeight();

            float factor = 1;

            if (topPicture.getHeight() < bottomPicture.getHeight()) {
                Log.d(TAG, "Das untere Bild ist kleiner");

                // For a 100x50 top and a 100x100 bottom picture, factor is 2. The top one becomes
                // 200x100, the canvas is 200x200, and the bottom one is drawn at y 100.
                factor = (picHeightBottom / picHeightTop);
                m.setScale(factor, factor);

                int overAllWidth = (int) Math.max(picWithBottom, picWithTop * factor);
                int overAllHeight = (int) (2 * picHeightBottom);

                cs = Bitmap.createBitmap(overAllWidth, overAllHeight, Bitmap.Config.ARGB_8888);
                Canvas comboImage = new Canvas(cs);


                comboImage.drawBitmap(topPicture, m, null);
                comboImage.drawBitmap(bottomPicture, 0, picHeightBottom, null);
            } else {
                Log.d(TAG, "Das obere Bild ist kleiner");

                // The top picture at the origin, the scaled bottom picture below it.
                factor = (picHeightTop / picHeightBottom);
                m.setScale(factor, factor);

                int overAllWidth = (int) Math.max(picWithTop, picWithBottom * factor);
                int overAllHeight = (int) (2 * picHeightTop);

                cs = Bitmap.createBitmap(overAllWidth, overAllHeight, Bitmap.Config.ARGB_8888);
                Canvas comboImage = new Canvas(cs);


                comboImage.drawBitmap(topPicture, 0, 0, null);
                // postTranslate is applied after the scale, so the offset is in output pixels: the
                // scaled bottom picture starts exactly at the top picture's height.
                m.postTranslate(0, picHeightTop);
                comboImage.drawBitmap(bottomPicture, m, null);
            }
        }
        else
        {
            Log.d(TAG,"Eines der Fotos ist leer");
            cs = null;
        }
        return cs;
    }

    public static void RecycleBitmap(ImageView view){
        // Only detaches the drawable from the view. The bitmap itself is not recycled here.
        view.setImageDrawable(null);
    }

    public static int getPixelsFromDPs(Context context, int dps){
        Resources r = context.getResources();
        // Converts density-independent pixels to pixels and truncates toward zero, so 10 dp at
        // density 1.5 gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r.getDisplayMetrics());
    }

    public static Bitmap addLogoToPic(Bitmap picture,Bitmap logo){
        Bitmap cs = null;

        if(picture != null && logo !=null) {

            float scale = 1;
            Matrix m = new Matrix();


            // The shorter side is scaled up to 500 px if it is smaller than that, and a picture is
            // never scaled down. A 400x300 picture gets scale 500/300, about 1.67, and comes out
            // at 666x500.
            if(picture.getHeight()<picture.getWidth()){
                if(picture.getHeight()<500){
                    scale = 500f/picture.getHeight();
                }
            }
            else{
                if(picture.getWidth()<500){
                    scale = 500f/picture.getWidth();
                }
            }

            m.setScale(scale, scale);


            cs= Bitmap.createBitmap((int)(picture.getWidth()*scale),
                        (int)(picture.getHeight()*scale),
                        Bitmap.Config.ARGB_8888);

            Canvas comboImage = new Canvas(cs);

            comboImage.drawBitmap(picture, m, null);
            // The logo is stretched into a square in the top-left corner whose side is one fifth
            // of the unscaled picture width, so 80 px for a 400 px wide picture.
            comboImage.drawBitmap(logo, new Rect(0,0,logo.getWidth(),logo.getHeight()),
                    new Rect(0,0,picture.getWidth()/5,picture.getWidth()/5), null);

        }
        else {
            Log.d(TAG,"Eines der Fotos ist leer");

        }


        return cs;
    }



    public interface PictureLoadedListener {
        void onPicLoaded(Bitmap picture);
    }


    /**
     * The listener is called only when loading completes. Failure and cancellation are only
     * logged, so the caller gets no callback in those cases.
     */
    public static void loadPic(String uri, final PictureLoadedListener pictureLoadedListener){
        ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                CarLogger.d(TAG, "Loading started");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                CarLogger.d(TAG, "Loading failed: " + failReason.toString());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                CarLogger.d(TAG, "Loading finished");
                pictureLoadedListener.onPicLoaded(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                CarLogger.d(TAG, "Loading cancelled");
            }
        });
    }
}
