/*
 * Robolectric tests of the Scan tab and of ResultsActivity's countdown and purchase flow.
 * startMain builds MainActivity and waits until either the scan root or the partial-results root
 * shows. startResults builds ResultsActivity directly, with email and didPurchase extras.
 * Purchases are added to BillingClient.OWNED_PURCHASES before a test and cleared after it, and
 * server records are read back with Server.find keyed by the device id. passCountdown advances the
 * main looper's clock so timed steps run without real waiting.
 */
package software.talrolor.hackerdefenser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import software.talrolor.hackerdefenser.ui.MainActivity;
import software.talrolor.hackerdefenser.ui.ResultsActivity;

/** The Scan tab and the purchase. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private static final String ADDRESS = "leak@example.com";
    private String deviceId;

    @Before
    public void setUp() {
        deviceId = Server.newDevice();
    }

    @After
    public void tearDown() {
        // Cleared after every test so an owned purchase added by one test is not seen by the next.
        BillingClient.OWNED_PURCHASES.clear();
    }

    private MainActivity startMain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Either root counts as started; subscribedUserSeesStoredAddressesAtStart expects the
        // partial one, the other tests the scan one.
        Server.waitFor(() -> activity.findViewById(R.id.root_scan).isShown()
                || activity.findViewById(R.id.root_partial_loaded).isShown());
        return activity;
    }

    private ResultsActivity startResults(boolean didPurchase) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class)
                .putExtra("email", ADDRESS).putExtra("didPurchase", didPurchase);
        return Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
    }

    private static void passCountdown() {
        // Advances the clock 15 seconds, then one more second in a separate step, so tasks
        // scheduled while the first span ran also come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void validAddressOpensResultsAndItsResultShowsThePartialView() throws Exception {
        MainActivity activity = startMain();
        ((TextView) activity.findViewById(R.id.edt_email)).setText(ADDRESS);
        activity.findViewById(R.id.btn_search).performClick();

        ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ResultsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ADDRESS, started.getStringExtra("email"));

        // Delivers RESULT_OK with the email back to MainActivity as if ResultsActivity had
        // finished; MainActivity must then switch to the partial view.
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("email", ADDRESS));
        Server.waitFor(() -> activity.findViewById(R.id.root_partial_loaded).isShown());
        assertFalse(activity.findViewById(R.id.root_scan).isShown());
        // The partial description is the address, a space, then scan_text4.
        assertEquals(ADDRESS + " " + activity.getString(R.string.scan_text4), text(activity, R.id.tv_desc_partial));
    }

    @Test
    public void emptyOrMalformedAddressShowsTheAlert() throws Exception {
        MainActivity activity = startMain();
        for (String address : new String[]{"", "leak@example"}) {
            ((TextView) activity.findViewById(R.id.edt_email)).setText(address);
            activity.findViewById(R.id.btn_search).performClick();
            Server.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(activity.getString(R.string.invalid_mail),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.reset();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unpaidResultsShowTheCountdownAndThePurchaseDialog() throws Exception {
        ResultsActivity activity = startResults(false);
        Server.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(ADDRESS, text(activity, R.id.tv_email));
        // Right after start, and before the clock moves, the countdown reads 14 and the purchase
        // dialog is already showing.
        assertEquals("14", text(activity, R.id.tv_countdown));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The stand-in ends the billing flow of an unpaid user as a cancel: nothing is saved, no alert.
        dialog.findViewById(R.id.btn_purchase).performClick();
        // Idling lets the billing callback run before the checks that no alert appeared, the
        // activity did not finish and no Device record was stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
        assertEquals(0, Server.find("Device", deviceId).length());

        // A back key on the dialog must finish ResultsActivity.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void billingErrorShowsTheAlert() {
        ResultsActivity activity = startResults(false);
        // Calls the billing callback directly with code 6 and a null purchase list; the activity
        // must answer with the invalid_mail alert.
        activity.onPurchasesUpdated(6, null);
        assertEquals(activity.getString(R.string.invalid_mail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void purchaseSavesDeviceAndSubscriptionAndReturnsTheAddress() throws Exception {
        // The order id embeds the device id so that the Subscription check can match sub_id
        // exactly.
        BillingClient.OWNED_PURCHASES.add(new Purchase("order-" + deviceId));
        ResultsActivity activity = startResults(false);
        passCountdown();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_purchase).performClick();

        // The activity must finish with RESULT_OK and the address; the Device and Subscription
        // records are polled afterwards because they may be stored later.
        Server.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ADDRESS, shadowOf(activity).getResultIntent().getStringExtra("email"));
        Server.waitFor(() -> {
            JSONArray devices = Server.find("Device", deviceId);
            // The Device must exist exactly once with last_check_date set, and its first email
            // must be the scanned address.
            return devices.length() == 1 && devices.getJSONObject(0).has("last_check_date");
        });
        assertEquals(ADDRESS, Server.find("Device", deviceId).getJSONObject(0).getJSONArray("emails").getString(0));
        Server.waitFor(() -> Server.find("Subscription", deviceId).length() == 1);
        assertEquals("order-" + deviceId, Server.find("Subscription", deviceId).getJSONObject(0).getString("sub_id"));
    }

    @Test
    public void purchaseWithNoNetworkStillReturnsTheAddress() throws Exception {
        BillingClient.OWNED_PURCHASES.add(new Purchase("order-" + deviceId));
        ResultsActivity activity = startResults(false);
        passCountdown();
        // Even when the purchase click runs inside Server.offline, the result code must be
        // RESULT_OK.
        Server.offline(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_purchase).performClick());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void paidResultsReturnTheAddressAfterTheCountdown() {
        ResultsActivity activity = startResults(true);
        // With didPurchase true, moving past the countdown alone must finish the activity and
        // return the address.
        passCountdown();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ADDRESS, shadowOf(activity).getResultIntent().getStringExtra("email"));
    }

    @Test
    public void subscribedUserSeesStoredAddressesAtStart() throws Exception {
        Server.create("Device", new JSONObject().put("device_id", deviceId)
                .put("emails", new JSONArray().put("one@example.com").put("two@example.com")));
        BillingClient.OWNED_PURCHASES.add(new Purchase("order-" + deviceId));
        MainActivity activity = startMain();
        Server.waitFor(() -> text(activity, R.id.tv_desc_partial).length() > 0);
        assertTrue(activity.findViewById(R.id.root_partial_loaded).isShown());
        // Stored addresses are joined one per line, and a space plus scan_text4 follow after the
        // last newline.
        assertEquals("one@example.com\ntwo@example.com\n " + activity.getString(R.string.scan_text4),
                text(activity, R.id.tv_desc_partial));
    }

    @Test
    public void linksOpenTheInfoTabAndTheLegalPages() throws Exception {
        MainActivity activity = startMain();
        TextView description = activity.findViewById(R.id.tv_desc);
        Spanned text = (Spanned) description.getText();
        // Characters 44 to 52 of tv_desc must read Deep Web, and the clickable span there must
        // switch to the Info tab and hide Scan.
        assertEquals("Deep Web", text.subSequence(44, 52).toString());
        text.getSpans(44, 52, ClickableSpan.class)[0].onClick(description);
        Server.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("infoFragment").isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("scanFragment").isVisible());

        TextView privacy = activity.findViewById(R.id.privacy);
        Spanned links = (Spanned) privacy.getText();
        // Both spans of the privacy text must start ACTION_VIEW intents, one for the privacy
        // policy page and one for the terms page.
        links.getSpans(0, 19, ClickableSpan.class)[0].onClick(privacy);
        links.getSpans(23, 44, ClickableSpan.class)[0].onClick(privacy);
        // The newest started activity comes first.
        for (String page : new String[]{"privacy_policy.html", "terms_and_conditions.html"}) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse("https://legal.example/" + page), intent.getData());
        }
    }
}
