/*
 * Checks the picture helpers on real pixels. Solid-colour bitmaps from solid go into the combine
 * and logo helpers, and assertPicture checks each result by its size and the colour of one probed
 * pixel. The second test also creates an image file and expects a media-scanner broadcast for it
 * once the file is added to the gallery.
 */
package com.alrorel.carbattle.BL;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Draws real pixels; the stand-in server (AppTestBase) must stay out of this sandbox. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureFunctionsTest {

    /**
     * Fills every pixel with one colour, so any pixel probed inside one part of a combined picture
     * shows which input it came from.
     */
    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void assertPicture(Bitmap picture, int width, int height, int x, int y, int color) {
        // Width and height are compared as one "WxH" string, so a failure shows both dimensions
        // together.
        assertEquals(width + "x" + height, picture.getWidth() + "x" + picture.getHeight());
        // Colours are compared as hex strings, so a mismatch reads as ARGB digits (ffff0000 for
        // Color.RED) rather than as a negative int.
        assertEquals(Integer.toHexString(color), Integer.toHexString(picture.getPixel(x, y)));
    }

    @Test
    public void combinedPicturesKeepTheirOrderAndScaleTheSmallerOne() {
        Bitmap red = solid(100, 100, Color.RED);
        Bitmap smallRed = solid(50, 50, Color.RED);
        Bitmap blue = solid(100, 100, Color.BLUE);
        Bitmap smallBlue = solid(50, 50, Color.BLUE);
        // Combining a 100x100 picture with a 50x50 one vertically must give 100x200, so the
        // smaller picture is scaled to the wider width and blue fills the lower half that (90,190)
        // probes.
        Bitmap smallBottom = PictureFunctions.combineImagesVerical(red, smallBlue);
        assertPicture(smallBottom, 100, 200, 10, 10, Color.RED);
        assertPicture(smallBottom, 100, 200, 90, 190, Color.BLUE);
        // With the small picture on top, (90,90) is red only if red was stretched to 100x100,
        // because unscaled it would end at 50.
        Bitmap smallTop = PictureFunctions.combineImagesVerical(smallRed, blue);
        assertPicture(smallTop, 100, 200, 90, 90, Color.RED);
        assertPicture(smallTop, 100, 200, 90, 190, Color.BLUE);
        // Horizontally the result is 200x100, so (90,90) probes the left picture and (190,90) the
        // right one, whichever of the two was smaller.
        Bitmap smallRight = PictureFunctions.combineImagesHorizontal(red, smallBlue);
        assertPicture(smallRight, 200, 100, 90, 90, Color.RED);
        assertPicture(smallRight, 200, 100, 190, 90, Color.BLUE);
        Bitmap smallLeft = PictureFunctions.combineImagesHorizontal(smallRed, blue);
        assertPicture(smallLeft, 200, 100, 90, 90, Color.RED);
        assertPicture(smallLeft, 200, 100, 190, 90, Color.BLUE);
        // A null picture on either side yields null instead of a partial picture.
        assertNull(PictureFunctions.combineImagesVerical(red, null));
        assertNull(PictureFunctions.combineImagesHorizontal(null, blue));
    }

    @Test
    public void logoImageFileAndGalleryHelpers() throws Exception {
        // Scaled by 500 / 300 to 666x500; the logo covers one fifth of the original width.
        Bitmap withLogo = PictureFunctions.addLogoToPic(solid(400, 300, Color.GREEN), solid(10, 10, Color.RED));
        // A 400x300 picture scaled by 500/300 becomes 666x500 after integer truncation. The test
        // expects the logo's red at (75,75) and the green background still at the far corner
        // (660,495).
        assertPicture(withLogo, 666, 500, 75, 75, Color.RED);
        assertPicture(withLogo, 666, 500, 660, 495, Color.GREEN);

        // createImageFile must create the file on disk, inside a FittApp folder under the public
        // Pictures directory.
        File image = PictureFunctions.createImageFile();
        assertTrue(image.exists());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FittApp"),
                image.getParentFile());
        // The gallery helper gets a fully set-up Activity. The first broadcast the application
        // records must be a media-scanner intent whose data is the file's Uri.
        PictureFunctions.addPhotoToGallery(image.getPath(), Robolectric.buildActivity(Activity.class).setup().get());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(image), scan.getData());
    }
}
