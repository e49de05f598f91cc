/*
 * Checks how pictures are decoded, by bitmap size only. One path reads a file on disk, sampled
 * down by how far it exceeds the target view or size. The other fetches an HTTP URL after PNG
 * bytes have been uploaded to the server that AppTestBase starts.
 */
package com.alrorel.carbattle.BL;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alrorel.carbattle.UI.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Picture sizes only: decoding files needs the default graphics mode. */
public class PictureLoadingTest extends AppTestBase {

    /**
     * Encodes an all-black RGB image of the given size with the JDK's ImageIO, because only its
     * dimensions matter to these tests.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static void assertSize(int width, int height, Bitmap picture) {
        assertEquals(width + "x" + height, picture.getWidth() + "x" + picture.getHeight());
    }

    @Test
    public void photoFromFileIsSampledButNeverSmallerThanItsView() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(photo.toPath(), png(800, 200));
        // A landscape photo in a portrait view: factor min(800 / 50, 200 / 200) = 1.
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Laying the view out gives it the 50x200 size that the expected sample factor in the
        // comment above is computed from.
        view.layout(0, 0, 50, 200);
        assertTrue(PictureFunctions.setFullImageFromFilePath(photo.getPath(), view, true));
        // With factor 1, the shown bitmap keeps the file's full 800x200.
        assertSize(800, 200, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // A small landscape view: factor min(800 / 100, 200 / 50) = 4.
        assertSize(200, 50, PictureFunctions.getFullImageFromFilePath(photo.getPath(), 100, 50));

        // A missing file makes the call return false and leaves the view with a drawable that has
        // no bitmap, so the earlier photo is not kept.
        assertFalse(PictureFunctions.setFullImageFromFilePath(photo.getPath() + ".missing", view, true));
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void pictureIsLoadedFromUploadHost() throws Exception {
        String url = "http://www.upload-host.example/uploads/three-by-two";
        // The PNG is uploaded with PUT first, so that loadPic has something to fetch at this URL.
        upload(url, png(3, 2));
        final Bitmap[] loaded = new Bitmap[1];
        // loadPic reports through a callback, so a one-element array carries the bitmap out.
        // waitFor then polls it while idling the main looper.
        PictureFunctions.loadPic(url, picture -> loaded[0] = picture);
        waitFor(() -> loaded[0] != null);
        assertSize(3, 2, loaded[0]);
    }
}
