/*
 * Checks the full-screen drink-water activity's share button and its full-version offer. Share
 * must start a chooser that wraps an ACTION_SEND of a PNG, and the image's content URI must stream
 * the same bytes as the bundled asset. For an unpaid user the offer is shown, and tapping it opens
 * the purchase screen and finishes. A saved purchase hides the offer, and the close button
 * finishes the activity.
 */
package com.pelsavik.beberagua.screens.drinkWater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;
import com.pelsavik.beberagua.telas.VersaoCompletaActivity;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrinkWaterFullActivityTest {

    @Test
    public void shareSendsTheImageAndFullVersionOpensItsScreen() throws Exception {
        DrinkWaterFullActivity activity = Robolectric.buildActivity(DrinkWaterFullActivity.class).setup().get();

        activity.findViewById(R.id.share_results).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The expected URI joins the provider authority with a resource string.
        assertEquals(Uri.parse("content://com.pelsavik.drinkwater/" + activity.getString(R.string.share_image_ext)), image);
        // Reading the URI back through the content resolver proves the provider really serves the
        // file, not just that the URI is well formed.
        try (InputStream in = activity.getContentResolver().openInputStream(image)) {
            // The asset path is resolved against the working directory of the test run.
            assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/beber_agua.png")), in.readAllBytes());
        }
        assertEquals("http://link.example/app", share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing leaves the activity open, unlike the full-version button.
        assertFalse(activity.isFinishing());

        View fullVersion = activity.findViewById(R.id.get_full_version);
        assertEquals(View.VISIBLE, fullVersion.getVisibility());
        fullVersion.performClick();
        assertEquals(VersaoCompletaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullVersionHidesTheOfferAndCloseCloses() {
        // The purchase is saved before the activity is built, so onCreate sees the paid state.
        SharedPrefs.savePurchase(RuntimeEnvironment.getApplication(), true, "token", "payload", true);
        DrinkWaterFullActivity activity = Robolectric.buildActivity(DrinkWaterFullActivity.class).setup().get();

        View fullVersion = activity.findViewById(R.id.get_full_version);
        assertEquals(View.GONE, fullVersion.getVisibility());
        // The offer is hidden and also loses its click listener, so it cannot open the purchase
        // screen at all.
        assertFalse(fullVersion.hasOnClickListeners());

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }
}
