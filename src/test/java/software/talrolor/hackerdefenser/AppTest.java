/*
 * Robolectric tests of MainActivity's launch, its bottom-navigation tabs, the Info page, the
 * Notifications list and SearchActivity. Each test gets a device id from Server.newDevice and
 * creates its records through Server. It then builds an activity and polls with Server.waitFor for
 * asynchronous loads before asserting. selectTab moves AHBottomNavigation and drains the main
 * looper so fragment transactions finish. visibleTabs then collects the tags of visible fragments,
 * so each check expects exactly one tag.
 */
package software.talrolor.hackerdefenser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import software.talrolor.hackerdefenser.model.Notification;
import software.talrolor.hackerdefenser.ui.MainActivity;
import software.talrolor.hackerdefenser.ui.SearchActivity;
import software.talrolor.hackerdefenser.utils.NetworkUtils;

/** The start, the tabs, Info, Notifications and SearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Set in setUp before every test; tests pass it as device_id when creating records and as the
     * key to Server.find.
     */
    private String deviceId;

    @Before
    public void setUp() {
        deviceId = Server.newDevice();
    }

    /** README's start command runs this: it prints what the screen shows. */
    @Test
    public void startsFromTheLauncherOnTheScanTab() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Checks that the manifest's launcher entry points at MainActivity, then builds the
        // activity from that same intent.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        // Polls until the scan root is shown instead of asserting at once, because the screen may
        // still be loading after setup.
        Server.waitFor(() -> activity.findViewById(R.id.root_scan).isShown());
        assertEquals(List.of("scanFragment"), visibleTabs(activity));
        printScreen(activity.getWindow().getDecorView());
    }

    /**
     * Returns tags in the fragment manager's order; a check against a one-element list fails if a
     * tab that should be hidden still reports visible.
     */
    private static List<String> visibleTabs(MainActivity activity) {
        List<String> tags = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                tags.add(fragment.getTag());
            }
        }
        return tags;
    }

    private static void selectTab(MainActivity activity, int position) {
        ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
        // Idling the main looper runs pending fragment transactions, so visibility matches the new
        // tab before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTabShowsItsFragmentAloneAndSurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String[] tags = {"scanFragment", "mailsFragment", "infoFragment", "notificationsFragment"};
        // Position 1 is selected twice in a row, checking that reselecting the current tab still
        // leaves one visible fragment, mailsFragment; the loop then moves to infoFragment and ends
        // on notificationsFragment.
        for (int position : new int[]{1, 1, 2, 3}) {
            selectTab(controller.get(), position);
            assertEquals(List.of(tags[position]), visibleTabs(controller.get()));
        }
        // After recreate, the last selected tab, Notifications, must still be the only visible
        // one, so the selection has to survive the restart.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("notificationsFragment"), visibleTabs(controller.get()));
        selectTab(controller.get(), 0);
        assertEquals(List.of("scanFragment"), visibleTabs(controller.get()));
    }

    @Test
    public void infoTabShowsTheDeepWebPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab(activity, 2);
        View page = activity.getSupportFragmentManager().findFragmentByTag("infoFragment").getView();
        assertTrue(page.isShown());
        // The Info page's first child is a ViewGroup whose second child is the TextView holding
        // info_text; changing the structure of fragment_info breaks this lookup.
        assertEquals(activity.getString(R.string.info_text), ((TextView) ((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void notificationsShowNewestFirstAreMarkedReadAndCanBeRemoved() throws Exception {
        // Creates the "older leak" record first and keeps its objectId; the assertions below
        // expect the record created second at row 0.
        String older = Server.create("Notification", new JSONObject().put("device_id", deviceId)
                .put("message", "older leak").put("is_read", false)).getString("objectId");
        Server.create("Notification", new JSONObject().put("device_id", deviceId)
                .put("message", "newer leak").put("is_read", false));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab(activity, 3);
        RecyclerView list = activity.findViewById(R.id.rv_results);
        Server.waitFor(() -> list.getChildCount() == 2);
        assertEquals("newer leak", ((TextView) list.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
        assertEquals("older leak", ((TextView) list.getChildAt(1).findViewById(R.id.tv_message)).getText().toString());
        // txt_notif, the empty-list message, must be hidden while rows exist.
        assertFalse(activity.findViewById(R.id.txt_notif).isShown());
        // Opening the tab must also set is_read on both stored records; this is polled because the
        // update may land after the list shows.
        Server.waitFor(() -> {
            JSONArray stored = Server.find("Notification", deviceId);
            return stored.getJSONObject(0).getBoolean("is_read") && stored.getJSONObject(1).getBoolean("is_read");
        });

        // Removing row 1 targets the older notification; the wait covers both the list dropping to
        // one row and the server count dropping to 1.
        list.getChildAt(1).findViewById(R.id.btn_remove).performClick();
        Server.waitFor(() -> list.getChildCount() == 1 && Server.find("Notification", deviceId).length() == 1);
        assertEquals("newer leak", ((TextView) list.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
        // Confirms the record left on the server is not the older one, so the click deleted the
        // right object id.
        assertFalse(Server.find("Notification", deviceId).getJSONObject(0).getString("objectId").equals(older));
    }

    @Test
    public void notificationsThatCantBeFetchedAreLeftAlone() throws Exception {
        // Runs app start, marking as read and removal for an object id the server never stored,
        // all inside Server.offline; with no assertions, the test passes as long as nothing
        // throws.
        Server.offline(() -> {
            Robolectric.buildActivity(MainActivity.class).setup();
            Notification gone = new Notification(ParseObject.createWithoutData("Notification", "gone"));
            NetworkUtils.setNotificationsAsRead(new ArrayList<>(List.of(gone)));
            NetworkUtils.removeNotification(gone.getObjectId());
        });
    }

    @Test
    public void noNotificationsShowTheMessage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab(activity, 3);
        // No notifications were created for this device, so the empty-state text must appear.
        Server.waitFor(() -> activity.findViewById(R.id.txt_notif).isShown());
        assertEquals(activity.getString(R.string.no_notifications), ((TextView) activity.findViewById(R.id.txt_notif)).getText().toString());
    }

    @Test
    public void searchActivityShowsItsScreen() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Checks only that SearchActivity sets exactly one content view and that this view is
        // shown.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0).isShown());
    }

    private static void printScreen(View view) {
        // Walks the view tree depth-first. A TextView is printed only if it is shown and holds
        // text or a hint, and text takes priority over the hint. Children of hidden groups fail
        // isShown and print nothing.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            if (text.length() > 0 || text.getHint() != null) {
                System.out.println("[screen] " + (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printScreen(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
