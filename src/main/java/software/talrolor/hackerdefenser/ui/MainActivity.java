/*
 * Hosts four fragments in one placeholder container and switches between them from a four-item
 * bottom navigation bar, hiding the current fragment and showing the chosen one. On first creation
 * it adds all four with fixed tags and hides every one except the scan fragment. After recreation
 * it finds them again by those tags and restores which one is visible from the tag saved in
 * onSaveInstanceState. The field active tracks the visible fragment and is shared by the tab
 * listener and the save hook. It also creates a billing client, connects it at startup and logs
 * purchase updates.
 */
package software.talrolor.hackerdefenser.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.util.List;

import software.talrolor.hackerdefenser.R;
import software.talrolor.hackerdefenser.ui.fragments.InfoFragment;
import software.talrolor.hackerdefenser.ui.fragments.MailsFragment;
import software.talrolor.hackerdefenser.ui.fragments.NotificationsFragment;
import software.talrolor.hackerdefenser.ui.fragments.ScanFragment;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * The four tab fragments, either created fresh in onCreate or looked up by tag after
     * recreation; the tab listener shows one of them.
     */
    ScanFragment scanFragment;
    InfoFragment infoFragment;
    NotificationsFragment notificationsFragment;
    MailsFragment mailsFragment;
    /**
     * The fragment now visible. The tab listener hides it before showing the next one, and its tag
     * is saved so a recreated activity shows the same tab.
     */
    Fragment active;
    FragmentTransaction fragmentTransaction;

    /**
     * Filled by ButterKnife.bind in onCreate through MainActivity_ViewBinding.
     */
    @BindView(R.id.bottom_navigation)
    AHBottomNavigation bottomNavigationView;


    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run after setContentView so the bottom_navigation view exists, and before
        // bottomNavigationView is used below.
        ButterKnife.bind(this);

        // This activity is the purchases listener, so purchase results from this client arrive in
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        FragmentManager fm = getSupportFragmentManager();

        // Titles are empty and hidden below, so each tab shows only its icon.
        AHBottomNavigationItem home = new AHBottomNavigationItem("", R.drawable.bottom_navigation_ic_home);
        AHBottomNavigationItem mails = new AHBottomNavigationItem("", R.drawable.bottom_navigation_ic_mails);
        AHBottomNavigationItem info = new AHBottomNavigationItem("", R.drawable.bottom_navigation_ic_buz);
        AHBottomNavigationItem notifs = new AHBottomNavigationItem("", R.drawable.bottom_navigation_ic_notifs);


        bottomNavigationView.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);
        bottomNavigationView.setDefaultBackgroundColor(getResources().getColor(android.R.color.transparent));

        // The accent color tints the selected tab and the inactive color tints the others.
        bottomNavigationView.setAccentColor(Color.parseColor("#40E0BD"));
        bottomNavigationView.setInactiveColor(Color.parseColor("#F6F6F6"));

        // Force to tint the drawable
        bottomNavigationView.setForceTint(true);

        // Add items
        bottomNavigationView.addItem(home);
        // The order of addItem sets the tab positions: home 0, mails 1, info 2, notifs 3. The
        // listener's cases and the navigate methods depend on this order.
        bottomNavigationView.addItem(mails);
        bottomNavigationView.addItem(info);
        bottomNavigationView.addItem(notifs);



        // A null bundle means a fresh start. Otherwise the fragment manager has already restored
        // the fragments with their tags and hidden state, and adding them again would create
        // duplicates.
        if (savedInstanceState == null) {

            //creating all the fragments and adding them to the fragment manger
            scanFragment = new ScanFragment();
            infoFragment = new InfoFragment();
            notificationsFragment = new NotificationsFragment();
            mailsFragment = new MailsFragment();
            active = scanFragment;

            fragmentTransaction = fm.beginTransaction();
            // Each fragment is added to the same container in its own transaction, and all but
            // scan are hidden at once, so only scan shows. The tags must match the lookups below
            // and the value saved in onSaveInstanceState.
            fm.beginTransaction().add(R.id.placeholder, scanFragment, "scanFragment").commit();
            fm.beginTransaction().add(R.id.placeholder, mailsFragment, "mailsFragment").hide(mailsFragment).commit();
            fm.beginTransaction().add(R.id.placeholder, infoFragment, "infoFragment").hide(infoFragment).commit();
            fm.beginTransaction().add(R.id.placeholder, notificationsFragment, "notificationsFragment").hide(notificationsFragment).commit();

        } else {
            scanFragment = (ScanFragment) getSupportFragmentManager().findFragmentByTag("scanFragment");
            mailsFragment = (MailsFragment) getSupportFragmentManager().findFragmentByTag("mailsFragment");
            infoFragment = (InfoFragment) getSupportFragmentManager().findFragmentByTag("infoFragment");
            notificationsFragment = (NotificationsFragment) getSupportFragmentManager().findFragmentByTag("notificationsFragment");

            // A missing tag becomes "" and falls to the default, which is scan. For example, a
            // saved "mailsFragment" makes active = mailsFragment.
            String activeTag = savedInstanceState.getString("active");
            switch (activeTag != null ? activeTag : "") {
                case "scanFragment":
                    active = scanFragment;
                    break;
                case "mailsFragment":
                    active = mailsFragment;
                    break;
                case "infoFragment":
                    active = infoFragment;
                    break;
                case "notificationsFragment":
                    active = notificationsFragment;
                    break;
                default:
                    active = scanFragment;
                    break;
            }
        }

        // The connection is started with empty callbacks, so its setup result is not used here.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {}
            @Override
            public void onBillingServiceDisconnected() {}
        });

        // Position comes from the order the tabs were added. When wasSelected is true the user
        // tapped the current tab, and nothing changes. Example: active is mails and tab 2 is
        // tapped, so mails is hidden, info is shown and active becomes info.
        bottomNavigationView.setOnTabSelectedListener((position, wasSelected) -> {
            switch (position) {
                case 0:
                    if (!wasSelected) {
                        // Hide and show happen in one transaction so the switch is a single
                        // animated step. The custom animations are set before hide and show so
                        // that they apply to both.
                        fm.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_up, R.anim.fade_out)
                                .hide(active)
                                .show(scanFragment)
                                .commit();

                        active = scanFragment;
                    }
                    break;
                case 1:
                    if (!wasSelected) {
                        fm.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_up,R.anim.fade_out)
                                .hide(active)
                                .show(mailsFragment)
                                .commit();

                        active = mailsFragment;
                    }
                    break;
                case 2:
                    if (!wasSelected) {
                        fm.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_up,R.anim.fade_out)
                                .hide(active)
                                .show(infoFragment)
                                .commit();

                        active = infoFragment;
                    }
                    break;
                case 3:
                    if (!wasSelected) {
                        fm.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_up,R.anim.fade_out)
                                .hide(active)
                                .show(notificationsFragment)
                                .commit();

                        active = notificationsFragment;
                    }
                    break;

                default:
                    // A position outside 0 to 3 reports the tab selection as not handled.
                    return false;
            }
            return true;
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores one of the four tags given at add time. onCreate always sets active before this
        // can run.
        outState.putString("active", active.getTag());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // Logs the response code of every purchase update at error level.
        Log.e("MainActivity","onPurchasesUpdated() response: " + responseCode);
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
            }
        }
    }

    /**
     * Selects tab position 2, the info item.
     */
    public void navigateToDeepWeb() {
        bottomNavigationView.setCurrentItem(2);
    }

    /**
     * Selects tab position 0, the scan item.
     */
    public void navigateToRegister() {
        bottomNavigationView.setCurrentItem(0);
    }
    
}
