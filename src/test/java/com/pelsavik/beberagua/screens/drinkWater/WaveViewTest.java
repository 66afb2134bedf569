/*
 * Renders each wave view in this package and its namesake under telas.beberAgua into 240 × 320
 * bitmaps and requires identical pixels. Before comparing, each check asserts that the top centre
 * is transparent and the bottom centre painted, so two views that draw nothing cannot pass as
 * equal.
 */
package com.pelsavik.beberagua.screens.drinkWater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaveViewTest {

    private static Bitmap draw(View view) {
        // Layout gives the view its size before draw; without it the view would be zero by zero
        // and draw nothing.
        view.layout(0, 0, 240, 320);
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void wavesDrawAsTheMainScreenOnes() {
        Context context = RuntimeEnvironment.getApplication();
        View[][] pairs = {
                {new WaveView(context), new com.pelsavik.beberagua.telas.beberAgua.WaveView(context)},
                {new SecondaryWaveView1(context), new com.pelsavik.beberagua.telas.beberAgua.SecondaryWaveView1(context)},
                {new SecondaryWaveView2(context), new com.pelsavik.beberagua.telas.beberAgua.SecondaryWaveView2(context)},
        };
        for (View[] pair : pairs) {
            Bitmap screens = draw(pair[0]);
            assertEquals(0, screens.getPixel(120, 10));
            assertTrue(screens.getPixel(120, 310) != 0);
            assertTrue(pair[0].getClass().getSimpleName(), screens.sameAs(draw(pair[1])));
        }
    }
}
