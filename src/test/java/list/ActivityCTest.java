/*
 * Robolectric tests of how ActivityC sets the premium flag in SharedPrefs from the billing
 * service's purchase list, from Batch offers and from a purchase result.
 */
package list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.batch.android.Offer;
import com.pelsavik.beberagua.R;
import com.pelsavik.beberagua.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityCTest {

    /**
     * The billing service owns nothing by default, so a start replaces the earlier premium flag
     * with false; once version.without.ads is marked owned, the next start sets it true.
     */
    @Test
    public void startFollowsTheStoreWhichAnswersUnpaid() {
        Context context = RuntimeEnvironment.getApplication();
        // a premium flag from an earlier store answer is replaced by what the store says now
        SharedPrefs.savePurchase(context, true, "old", "Consulta", false);

        Robolectric.buildActivity(ActivityC.class).setup();
        assertFalse(SharedPrefs.isPremium(context));

        IInAppBillingService.Stub.setOwned("version.without.ads", true);
        try {
            Robolectric.buildActivity(ActivityC.class).setup();
            assertTrue(SharedPrefs.isPremium(context));
        } finally {
            IInAppBillingService.Stub.setOwned("version.without.ads", false);
        }
    }

    /**
     * An offer without features changes nothing and shows no dialog; one with features sets
     * premium and shows the reward text.
     */
    @Test
    public void offerWithFeaturesUnlocksAndThanks() {
        ActivityC activity = Robolectric.buildActivity(ActivityC.class).setup().get();

        activity.onRedeemAutomaticOffer(new Offer("NO_FEATURES", false));
        assertFalse(SharedPrefs.isPremium(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onRedeemAutomaticOffer(new Offer("WEEKEND_GIFT", true));
        assertTrue(SharedPrefs.isPremium(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.texto_recompensa_versao_sem_ads),
                shadowOf(dialog).getMessage().toString());

        // a later store answer does not take back a reward
        Robolectric.buildActivity(ActivityC.class).setup();
        assertTrue(SharedPrefs.isPremium(activity));
    }

    /**
     * Response code 0 with purchase data but a signature the test expects to fail verification
     * must not unlock premium, and the activity stays open.
     */
    @Test
    public void purchaseResultWithABadSignatureIsRefused() {
        ActivityC activity = Robolectric.buildActivity(ActivityC.class).setup().get();
        Intent data = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"developerPayload\":\"x\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "bm90IGEgc2lnbmF0dXJl");

        activity.onActivityResult(1001, Activity.RESULT_OK, data);

        assertFalse(SharedPrefs.isPremium(activity));
        assertFalse(activity.isFinishing());
    }
}
