/*
 * Robolectric tests of the Mails tab. They cover paging through the three ProvideMailFragment
 * pages, a slot's address, scan date, leak sources and social links, adding a third address,
 * editing one, and opening a social link. setUp stores a Device with two addresses and matching
 * leak_data, opens tab 1 and waits until page 0 has a view. Helpers then reach pages by their
 * FragmentPagerAdapter tag and look up views inside them. Assertions on server state read the
 * device back with Server.find and poll with Server.waitFor, because the app's writes can arrive
 * after the click.
 */
package software.talrolor.hackerdefenser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

import software.talrolor.hackerdefenser.ui.MainActivity;
import software.talrolor.hackerdefenser.ui.ResultsActivity;
import software.talrolor.hackerdefenser.ui.fragments.ProvideMailFragment;

/** The Mails tab. */
@RunWith(RobolectricTestRunner.class)
public class MailsTest {

    /**
     * Stored as the device's last_check_date; later checks compare against it to tell whether a
     * new check replaced it.
     */
    private static final String CHECKED = "2026-03-04T05:06:00.000Z";
    private static final String TWITTER = "https://twitter.com/leaked";
    private String deviceId;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Fragment mails;

    /** A device with two addresses: the first leaked in two sources with two social profiles, the second nowhere. */
    @Before
    public void setUp() throws Exception {
        deviceId = Server.newDevice();
        // Each leak_data entry pairs with the address at the same index in emails.
        // distinct_sources supplies the rv_results rows, and the links under data.FullContact
        // supply the rv_social items.
        JSONObject first = new JSONObject()
                .put("distinct_sources", new JSONArray().put(new JSONObject().put("name", "Adobe")).put(new JSONObject().put("name", "Dropbox")))
                .put("data", new JSONObject().put("FullContact", new JSONArray().put(new JSONObject()
                        .put("instagram", "https://instagram.com/leaked").put("twitter", TWITTER))));
        JSONObject second = new JSONObject().put("distinct_sources", new JSONArray()).put("data", new JSONObject());
        Server.create("Device", new JSONObject().put("device_id", deviceId)
                .put("emails", new JSONArray().put("one@example.com").put("two@example.com"))
                .put("leak_data", new JSONArray().put(first).put(second))
                .put("last_check_date", new JSONObject().put("__type", "Date").put("iso", CHECKED)));

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        mails = activity.getSupportFragmentManager().findFragmentByTag("mailsFragment");
        // Waiting for page 0's view makes sure the pager has created its first fragment before any
        // test looks inside it.
        Server.waitFor(() -> mails.isVisible() && page(0) != null && page(0).getView() != null);
    }

    private Fragment page(int order) {
        // The tag is android:switcher:<pager id>:<position>. This returns null for pages not yet
        // created, such as page 2 until the pager moves close to it.
        return mails.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + order);
    }

    private View view(int order, int id) {
        return page(order).getView().findViewById(id);
    }

    private String text(int order, int id) {
        return ((TextView) view(order, id)).getText().toString();
    }

    private String row(int order, int list, int index) {
        // Rows are TextViews directly, matching the adapters that cast the inflated root; index is
        // a child position, so only rows laid out on screen can be reached.
        return ((TextView) ((RecyclerView) view(order, list)).getChildAt(index)).getText().toString();
    }

    private void waitForLeaks(int order) throws Exception {
        // textView3 holds the scan-date line; text appearing there is the signal that the slot's
        // leak data has been bound.
        Server.waitFor(() -> text(order, R.id.textView3).length() > 0);
    }

    private JSONObject device() throws Exception {
        return Server.find("Device", deviceId).getJSONObject(0);
    }

    @Test
    public void pagesShowEachSlotsAddressAndLeaks() throws Exception {
        waitForLeaks(0);
        waitForLeaks(1);
        assertEquals(View.GONE, view(0, R.id.progress_overlay).getVisibility());
        assertEquals("one@example.com", text(0, R.id.tv_email));
        assertTrue(view(0, R.id.ib_edit).isShown());
        assertFalse(view(0, R.id.section_add).isShown());
        String date = new SimpleDateFormat("HH:mm - dd.MM.yyyy").format(Date.from(Instant.parse(CHECKED)));
        // The expected line is scan_date, a space, then CHECKED formatted with the same pattern as
        // notification dates, in the default time zone.
        assertEquals(activity.getString(R.string.scan_date) + " " + date, text(0, R.id.textView3));
        // Sources appear in their stored order, and social items appear as SOCIAL_TYPE constant
        // names, TWITTER at row 0 and INSTAGRAM at row 1.
        assertEquals("Adobe", row(0, R.id.rv_results, 0));
        assertEquals("Dropbox", row(0, R.id.rv_results, 1));
        assertEquals("TWITTER", row(0, R.id.rv_social, 0));
        assertEquals("INSTAGRAM", row(0, R.id.rv_social, 1));
        assertFalse(view(0, R.id.tv_empty).isShown());

        assertEquals("two@example.com", text(1, R.id.tv_email));
        // Slot 1 has no sources, so its page shows tv_empty and hides the results list.
        assertTrue(view(1, R.id.tv_empty).isShown());
        assertFalse(view(1, R.id.rv_results).isShown());

        ((ViewPager) mails.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        // Page 2 has no stored address. It must show the add section, with a hint numbered "3. "
        // plus your_email, and hide tv_email.
        Server.waitFor(() -> page(2) != null && page(2).getView() != null && view(2, R.id.section_add).isShown());
        assertEquals("3. " + activity.getString(R.string.your_email), ((EditText) view(2, R.id.section_add_edit)).getHint().toString());
        assertEquals(activity.getString(R.string.provide_mail_text4), text(2, R.id.txt_desc));
        assertFalse(view(2, R.id.tv_email).isShown());
    }

    /**
     * Moves to page 2 and polls ProvideMailFragment's emailList until slot 1 is filled, so the add
     * tests start only after the page has loaded both stored addresses.
     */
    private void waitForThirdPageWithStoredSlots() throws Exception {
        ((ViewPager) mails.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        Server.waitFor(() -> page(2) != null && page(2).getView() != null);
        // Depends on the private field name emailList and its String[] type; renaming the field
        // breaks this helper with NoSuchFieldException, and changing the type breaks it with
        // ClassCastException.
        Field slots = ProvideMailFragment.class.getDeclaredField("emailList");
        slots.setAccessible(true);
        Server.waitFor(() -> ((String[]) slots.get(page(2)))[1] != null);
    }

    @Test
    public void validAddressIsSentWithTheOthersAndOpensResults() throws Exception {
        waitForThirdPageWithStoredSlots();
        ((EditText) view(2, R.id.section_add_edit)).setText("three@example.com");
        view(2, R.id.section_add_search).performClick();

        // Waits for three stored emails and a last_check_date that differs from CHECKED; the test
        // expects adding an address to refresh the check date as well.
        Server.waitFor(() -> device().getJSONArray("emails").length() == 3
                && !device().getJSONObject("last_check_date").getString("iso").equals(CHECKED));
        // The new address is appended after the two stored ones, in slot order.
        assertEquals("[\"one@example.com\",\"two@example.com\",\"three@example.com\"]", device().getJSONArray("emails").toString());
        assertEquals("three@example.com", text(2, R.id.tv_email));
        assertTrue(view(2, R.id.ib_edit).isShown());
        assertFalse(view(2, R.id.section_add).isShown());
        Server.waitFor(() -> view(2, R.id.tv_empty).isShown());
        // Confirms ResultsActivity was started for a result with the new address and didPurchase
        // false. The default of true passed to getBooleanExtra makes a missing extra fail the
        // check.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ResultsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("three@example.com", started.getStringExtra("email"));
        assertFalse(started.getBooleanExtra("didPurchase", true));
    }

    @Test
    public void addressAddedWithNoNetworkStillOpensResults() throws Exception {
        waitForThirdPageWithStoredSlots();
        ((EditText) view(2, R.id.section_add_edit)).setText("three@example.com");
        // Only the results launch is checked for the click made inside Server.offline; no server
        // state is asserted.
        Server.offline(() -> view(2, R.id.section_add_search).performClick());
        assertEquals("three@example.com", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("email"));
    }

    @Test
    public void leavingBeforeTheLeaksArriveIsQuiet() throws Exception {
        ((ViewPager) mails.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        // Destroys the activity right after the page switch, then Server.settle lets pending work
        // finish; the test passes if nothing throws.
        controller.destroy();
        Server.settle();
    }

    @Test
    public void emptyOrMalformedAddressShowsTheAlertAndSendsNothing() throws Exception {
        waitForThirdPageWithStoredSlots();
        // Tries an empty string and then an address with no domain. Each must raise the
        // invalid_mail alert, and the alert is reset so the next round waits for its own dialog.
        for (String address : new String[]{"", "three@"}) {
            ((EditText) view(2, R.id.section_add_edit)).setText(address);
            view(2, R.id.section_add_search).performClick();
            Server.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(activity.getString(R.string.invalid_mail),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.reset();
        }
        // After both attempts no activity was started, and the server still holds two emails.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, device().getJSONArray("emails").length());
    }

    @Test
    public void editDialogChangesTheAddressAndDropsItsLeaks() throws Exception {
        waitForLeaks(0);
        // The first opening is cancelled to check that btn_cancel dismisses the dialog; the looper
        // is idled before reopening so the dismissal has been fully processed.
        view(0, R.id.ib_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        shadowOf(Looper.getMainLooper()).idle();
        view(0, R.id.ib_edit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText address = dialog.findViewById(R.id.edt_email);
        View change = dialog.findViewById(R.id.btn_change);
        // btn_change follows validity as the text changes: it is disabled for an address without a
        // domain and enabled for a complete one.
        address.setText("one@");
        assertFalse(change.isEnabled());
        address.setText("new@example.com");
        assertTrue(change.isEnabled());
        change.performClick();

        // Changing slot 0's address must empty that slot's distinct_sources on the server and
        // replace the address in place at index 0.
        Server.waitFor(() -> device().getJSONArray("leak_data").getJSONObject(0).getJSONArray("distinct_sources").length() == 0);
        assertEquals("[\"new@example.com\",\"two@example.com\"]", device().getJSONArray("emails").toString());
        // The other slot keeps its own entry.
        assertEquals(2, device().getJSONArray("leak_data").length());
        assertEquals("new@example.com", text(0, R.id.tv_email));
        assertTrue(view(0, R.id.tv_empty).isShown());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void socialLinkOpensTheProfile() throws Exception {
        waitForLeaks(0);
        ((RecyclerView) view(0, R.id.rv_social)).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(TWITTER), intent.getData());
    }
}
