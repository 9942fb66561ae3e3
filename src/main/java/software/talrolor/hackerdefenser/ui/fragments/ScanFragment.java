/*
 * Drives the email-scan screen. At creation it asks Google Play Billing for existing subscriptions
 * and shows either the email-entry layout (rootScan) or the partial-results layout
 * (partialLoaded). In the entry layout a valid address launches ResultsActivity for a result, and
 * a RESULT_OK return switches to the partial layout and sets the static didPurchase flag.
 * getEmails fetches the stored email list for MyApp.ANDROID_ID through NetworkUtils and writes it
 * into emailPartial. It runs when billing reports a purchase and whenever the fragment becomes
 * visible after its views are bound.
 */
package software.talrolor.hackerdefenser.ui.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import software.talrolor.hackerdefenser.MyApp;
import software.talrolor.hackerdefenser.R;
import software.talrolor.hackerdefenser.model.Device;
import software.talrolor.hackerdefenser.ui.MainActivity;
import software.talrolor.hackerdefenser.ui.ResultsActivity;
import software.talrolor.hackerdefenser.utils.AlertManager;
import software.talrolor.hackerdefenser.utils.NetworkUtils;
import software.talrolor.hackerdefenser.utils.ValidationUtils;

/**
 * The fragment itself is passed as the billing client's purchase listener.
 */
public class ScanFragment extends Fragment implements PurchasesUpdatedListener {
    @BindView(R.id.btn_search) Button searchButton;
    @BindView(R.id.edt_email) EditText email;
    @BindView(R.id.root_partial_loaded) ConstraintLayout partialLoaded;
    @BindView(R.id.tv_desc_partial) TextView emailPartial;
    @BindView(R.id.tv_desc) TextView description;
    @BindView(R.id.privacy_partial) TextView privacyPartial;
    @BindView(R.id.privacy) TextView privacy;
    @BindView(R.id.root_scan) ConstraintLayout rootScan;
    @BindView(R.id.protection) ImageView protection;

    private BillingClient mBillingClient;
    private ObjectAnimator imageViewObjectAnimator;

    /**
     * Request code passed to startActivityForResult when ResultsActivity is opened.
     */
    private static int REQUEST_CODE_RESULTS = 1900;
    /**
     * Static, so it is shared by every instance and outlives view recreation within the process;
     * this class sets it to true on a RESULT_OK return and never resets it.
     */
    public static boolean didPurchase = false;

    public ScanFragment() {
        // Required empty public constructor
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // emailPartial stays null until ButterKnife binds views in onViewCreated, and
        // setUserVisibleHint can be called before the view exists, so the check skips the fetch in
        // that case.
        if (isVisibleToUser && emailPartial != null) {
            getEmails();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Purchase updates from this client are reported to onPurchasesUpdated on this fragment.
        mBillingClient = BillingClient.newBuilder(getActivity()).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // The layout is chosen only when both the connection and the subscription query
                // return OK; any other code leaves the visibility as the layout file defines it.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                        // No subscriptions means the email-entry layout is shown; one or more
                        // means the stored emails are loaded and the partial-results layout is
                        // shown.
                        if (purchasesResult.getPurchasesList().isEmpty()) {
                            partialLoaded.setVisibility(View.GONE);
                            rootScan.setVisibility(View.VISIBLE);
                        } else {
                            getEmails();
                            rootScan.setVisibility(View.GONE);
                            partialLoaded.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Asynchronous: the callback runs later with the query result for MyApp.ANDROID_ID, so the
     * text changes after this method has returned.
     */
    void getEmails() {
        NetworkUtils.getMails(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                // Only the first returned object is read. A null or empty result, an error in e,
                // or a fragment that is no longer attached leaves the text unchanged.
                if (objects != null && !objects.isEmpty() && isAdded()) {
                    Device d = new Device(objects.get(0));
                    ArrayList<String> emails = d.getEmailList();
                    if (!emails.isEmpty()) {
                        // Builds one line per address: for example, the list [a@x, b@y] gives
                        // "a@x\nb@y\n", followed by a space and the scan_text4 string.
                        String text = "";
                        for (String s : emails) {
                            text = text + s + "\n";
                        }

                        emailPartial.setText(text + " " + getString(R.string.scan_text4));
                    }
                }
            }
        }, MyApp.ANDROID_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        // Characters 44 to 51 of scan_text1 (the end index 52 is exclusive) are coloured white and
        // made clickable; the offsets are fixed, so editing that string resource means moving them
        // too.
        Spannable spanableText = new SpannableString(getString(R.string.scan_text1));
        spanableText.setSpan(new ForegroundColorSpan(0xffffffff), 44, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The tap casts the host activity to MainActivity, so this link works only while the
        // fragment is hosted by MainActivity.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                ((MainActivity)getActivity()).navigateToDeepWeb();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Turns off the default underline, so the link is marked only by its white colour.
                ds.setUnderlineText(false);
            }
        };
        spanableText.setSpan(clickableSpan, 44, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.setText(spanableText, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, taps never reach the ClickableSpan's onClick.
        description.setMovementMethod(LinkMovementMethod.getInstance());

        // A single spannable with two links is built once and set on both privacy views below.
        SpannableString ss = new SpannableString(getString(R.string.scan_text2));
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl("https://legal.example/terms_and_conditions.html");
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl("https://legal.example/privacy_policy.html");
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // Ranges 0–18 and 23–43 of scan_text2 (end indices exclusive) open the two legal pages,
        // and characters 19–22 stay plain text; these offsets must match the string resource.
        ss.setSpan(clickableSpan1, 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan2, 23, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacy.setText(ss);
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background that LinkMovementMethod draws over a
        // pressed span.
        privacy.setHighlightColor(Color.TRANSPARENT);

        privacyPartial.setText(ss);
        privacyPartial.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPartial.setHighlightColor(Color.TRANSPARENT);

        // With one value given, the image turns from its current angle to 360 degrees every 1.1 s
        // at constant speed and repeats until onDestroyView cancels it.
        imageViewObjectAnimator = ObjectAnimator.ofFloat(protection, "rotation", 360f);
        imageViewObjectAnimator.setDuration(1100);
        imageViewObjectAnimator.setInterpolator(new LinearInterpolator());
        imageViewObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        imageViewObjectAnimator.start();
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view is torn down so the endless animation stops driving the old
        // image view.
        imageViewObjectAnimator.cancel();
        super.onDestroyView();
    }

    @OnClick(R.id.btn_search)
    void onClickSearch() {
        // Invalid input shows an alert and stays on this screen; valid input opens ResultsActivity
        // with the address in the "email" extra.
        if (!ValidationUtils.isValidEmail(email.getText().toString())) {
            AlertManager.show(getActivity(), getString(R.string.invalid_mail));
        } else {
            Intent intent = new Intent(getActivity(), ResultsActivity.class);
            intent.putExtra("email", email.getText().toString());
            startActivityForResult(intent, REQUEST_CODE_RESULTS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK the returned "email" extra replaces the partial text with that single
        // address and the scan_text4 suffix, the flag is set, and the partial layout replaces the
        // entry layout.
        if (resultCode == Activity.RESULT_OK) {
            String enteredEmail = data.getStringExtra("email");
            emailPartial.setText(enteredEmail + " " + getString(R.string.scan_text4));
            didPurchase = true;
            NetworkUtils.getMails(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> objects, ParseException e) {
                    if (objects != null && !objects.isEmpty()) {
                        Device d = new Device(objects.get(0));
                        ArrayList<String> emails = d.getEmailList();
                    }
                }
            }, MyApp.ANDROID_ID);

            rootScan.setVisibility(View.GONE);
            partialLoaded.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
    }

    /**
     * Hands the address to whichever app handles ACTION_VIEW for it.
     */
    void openUrl(String uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(browserIntent);
    }
}
