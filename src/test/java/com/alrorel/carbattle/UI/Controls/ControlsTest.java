/*
 * Robolectric tests of three custom views, each built directly from the application context
 * without starting the app. NATIVE graphics mode makes drawing produce real pixels, which the
 * slider test reads back.
 */
package com.alrorel.carbattle.UI.Controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrorel.carbattle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void headerShowsTextFromLayout() {
        // The built attribute set plays the part of a layout's headerText attribute.
        HeaderControl header = new HeaderControl(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.headerText, "Title").build());
        assertEquals("Title", ((TextView) header.findViewById(R.id.headerControl_text)).getText().toString());
    }

    @Test
    public void progressCountsDownAndHidesAtTheEnd() {
        ProgressControl control = new ProgressControl(context);
        ProgressBar bar = control.findViewById(R.id.counter_progressbar);
        control.initCounter(3, false);
        control.startTimer();
        // Runs the work due now, so the timer's first step shows the starting value 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Advances the paused looper's clock. After 1.6 s the bar shows 1, and by 3.6 s in total
        // it is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1, bar.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void sliderDrawsSliderPictureOverTheWholeButton() {
        SliderButton slider = new SliderButton(context);
        // Gives the view a 96 by 96 size; without this it would have no size to draw into.
        slider.layout(0, 0, 96, 96);
        Bitmap drawn = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        slider.draw(new Canvas(drawn));
        Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.slider);
        int sliderColor = picture.getPixel(24, 24);
        // Guards against a pass on empty pixels. The three samples, near both corners and at the
        // centre, show that the picture covers the whole button.
        assertNotEquals(Color.TRANSPARENT, sliderColor);
        assertEquals(sliderColor, drawn.getPixel(1, 1));
        assertEquals(sliderColor, drawn.getPixel(48, 48));
        assertEquals(sliderColor, drawn.getPixel(94, 94));
    }
}
