/*
 * Manages one of three email slots for the device, chosen by the order argument, and shows the
 * leak report for the address in that slot. When the view is created, and each time the page
 * becomes visible, getEmails loads the device's stored addresses into emailList. If this slot has
 * an address, fetchData then fills the scan date, the leak list and the social-profile row. A
 * valid search stores the address in the slot, sends all non-null addresses to the server and
 * opens ResultsActivity; an edit replaces the slot and sends back a cleared leak entry. A billing
 * client started in onCreate sets didPurchase from existing subscriptions and hides the progress
 * overlay.
 */
package software.talrolor.hackerdefenser.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import software.talrolor.hackerdefenser.MyApp;
import software.talrolor.hackerdefenser.R;
import software.talrolor.hackerdefenser.adapter.ReportDetailsTempAdapter;
import software.talrolor.hackerdefenser.adapter.SocialAdapter;
import software.talrolor.hackerdefenser.model.Device;
import software.talrolor.hackerdefenser.model.SocialData;
import software.talrolor.hackerdefenser.ui.MainActivity;
import software.talrolor.hackerdefenser.ui.ResultsActivity;
import software.talrolor.hackerdefenser.utils.AlertManager;
import software.talrolor.hackerdefenser.utils.NetworkUtils;
import software.talrolor.hackerdefenser.utils.ValidationUtils;

public class ProvideMailFragment extends Fragment implements PurchasesUpdatedListener {

    @BindView(R.id.section_add)
    LinearLayout addMail;

    @BindView(R.id.section_add_edit)
    EditText sectionAddEdit;

    @BindView(R.id.tv_email)
    TextView email;

    @BindView(R.id.rv_results)
    RecyclerView recyclerView;

    @BindView(R.id.txt_desc)
    TextView txtDesc;

    @BindView(R.id.txt_social_header)
    TextView txtSocialHeader;

    @BindView(R.id.textView3)
    TextView txtDate;

    @BindView(R.id.tv_empty)
    LinearLayout emptyView;

    @BindView(R.id.linear_social)
    LinearLayout linearSocial;

    @BindView(R.id.ib_edit)
    ImageButton ib_edit;

    @BindView(R.id.progress_overlay)
    FrameLayout progressOverlay;

    @BindView(R.id.rv_social)
    RecyclerView recyclerViewSocial;

    @BindView(R.id.section_add_search)
    Button search;

    private BillingClient mBillingClient;
    /**
     * Set from the subscription query in onCreate; false until that query succeeds, and passed to
     * ResultsActivity as an extra.
     */
    public boolean didPurchase = false;

    ReportDetailsTempAdapter adapter;
    /**
     * Fed only through update calls from fetchData and sendEditedEmailToParse; it starts empty.
     */
    SocialAdapter socialAdapter;

    private static final String ARG_ORDER = "order";

    /**
     * Index of this fragment's slot in emailList and leakData; it must be 0, 1 or 2, since
     * emailList has three entries and is indexed directly with it.
     */
    private int order;
    /**
     * Request code passed to startActivityForResult when ResultsActivity is opened.
     */
    private static int REQUEST_CODE_RESULTS = 1900;

    private String lastCheckDate;
    /**
     * One entry per slot, null while the slot has no address; getEmails fills it by position,
     * while the search and edit paths write only index order.
     */
    private String[] emailList = {null, null, null};
    /**
     * Leak entries from the last fetchData response, indexed by slot like emailList; null until a
     * response arrives, and sendEditedEmailToParse changes it in place.
     */
    private ArrayList<HashMap<String, Object>> leakData;

    /**
     * Can run before the view exists, so the null checks on bound views skip the work until
     * onViewCreated has bound them.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reads the static flag on ScanFragment; when it is set and the view is bound, the overlay
        // is hidden without waiting for this fragment's own billing query.
        if (ScanFragment.didPurchase && progressOverlay != null) {
            progressOverlay.setVisibility(View.GONE);
        }

        // Reloads the stored addresses every time the page is shown after its view exists, so
        // addresses saved from other slots appear here.
        if (isVisibleToUser  && recyclerView != null) {
            getEmails();
            Log.e("GOT", String.valueOf(order));
        }
    }

    /**
     * Stores order in the arguments bundle, so onCreate reads it again when the system recreates
     * the fragment.
     */
    public static ProvideMailFragment newInstance(int order) {
        ProvideMailFragment fragment = new ProvideMailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ORDER, order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, order stays at its default of 0, which is the first slot.
        if (getArguments() != null) {
            order = getArguments().getInt(ARG_ORDER);
        }

        // The connection is asynchronous, so didPurchase stays false until onBillingSetupFinished
        // reports OK and the query returns.
        mBillingClient = BillingClient.newBuilder(getActivity())
                .setListener(this)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.
                    final Purchase.PurchasesResult p = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    // Any active subscription counts as a purchase. Once the query succeeds the
                    // overlay is hidden either way; if setup or the query fails, the overlay
                    // stays.
                    if (p.getResponseCode() == BillingClient.BillingResponse.OK) {
                        List<Purchase> purchaseList = p.getPurchasesList();

                        if (purchaseList.isEmpty()) {
                            didPurchase = false;
                            progressOverlay.setVisibility(View.GONE);
                            return;
                        } else {
                            didPurchase = true;
                            progressOverlay.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_provide_mail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the hint, description and recycler setup below can use them.
        ButterKnife.bind(this, view);

        SpannableString spannableString = new SpannableString(getString(R.string.add_email_address));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((MainActivity) getActivity()).navigateToRegister();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(clickableSpan, 21, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each slot gets a numbered hint and its own description: order 1 gives "2. " followed by
        // the email hint. Any other value leaves the layout's defaults.
        if(order==0) {
            sectionAddEdit.setHint("1. "+getString(R.string.your_email));
            txtDesc.setText(getString(R.string.provide_mail_text2));
        } else if(order==1) {
            sectionAddEdit.setHint("2. "+getString(R.string.your_email));
            txtDesc.setText(getString(R.string.provide_mail_text3));
        } else if(order==2){
            sectionAddEdit.setHint("3. "+ getString(R.string.your_email));
            txtDesc.setText(getString(R.string.provide_mail_text4));
        }

        // The adapters must exist before getEmails, because its callback can reach fetchData,
        // which calls adapter.update.
        setupRecyclerView();

        getEmails();
    }

    @OnClick(R.id.section_add_search)
    void onClickSearch() {
        // Validation runs on the raw field text; an invalid address only shows an alert, and
        // nothing is stored or sent.
        if (!ValidationUtils.isValidEmail(sectionAddEdit.getText().toString())) {
            AlertManager.show(getActivity(), getString(R.string.invalid_mail));
        } else {
            // The address is saved, sent and fetched before ResultsActivity opens, so the slot
            // shows it even if the user backs out of the results.
            setOnClick();
            Intent intent = new Intent(getActivity(), ResultsActivity.class);
            // ResultsActivity receives the address under "email" and the purchase state under
            // "didPurchase".
            intent.putExtra("email", sectionAddEdit.getText().toString());
            intent.putExtra("didPurchase", didPurchase);
            startActivityForResult(intent, REQUEST_CODE_RESULTS);
        }
    }

    void setOnClick(){
        // Overwrites only this fragment's slot; the other slots keep what getEmails or earlier
        // edits put there.
        emailList[order] = sectionAddEdit.getText().toString();
        sendEmailToParse();
    }

    private void sendEmailToParse() {
        final ArrayList<String> emails = new ArrayList<>();

        // Null slots are skipped, which compacts the list: slots {a, null, c} are sent as [a, c],
        // so positions in the sent list need not match slot indexes.
        for(int i=0;i<emailList.length;i++) {
            if(emailList[i]!=null)
                emails.add(emailList[i]);
        }

        NetworkUtils.sendEmail(MyApp.ANDROID_ID, emails);

        // Swaps the entry row for the saved address and the edit button, then loads the report for
        // the new address.
        if(emailList!=null && emailList.length>order && emailList[order]!=null) {
            email.setText(emailList[order]);
            addMail.setVisibility(View.GONE);

            ib_edit.setVisibility(View.VISIBLE);
            email.setVisibility(View.VISIBLE);

            fetchData();
        }

    }

    @OnClick(R.id.ib_edit)
    void setOnClickEdit() {
        // The dialog cannot be cancelled by back or by an outside touch, so it closes only through
        // its Change or Cancel buttons.
        final Dialog dialog = new Dialog(getActivity(), R.style.TransparentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_change_email);
        dialog.show();

        final EditText edtEmail = dialog.findViewById(R.id.edt_email);
        final Button btnChange = dialog.findViewById(R.id.btn_change);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);

        // Change writes the slot and pushes the edit before closing the dialog.
        btnChange.setOnClickListener(view -> {
            emailList[order] = edtEmail.getText().toString();
            sendEditedEmailToParse();
            dialog.cancel();
        });

        btnCancel.setOnClickListener(view -> dialog.cancel());

        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Change is enabled only while the text is a valid address; before the first
                // keystroke it keeps its layout state.
                if (ValidationUtils.isValidEmail(editable))
                    btnChange.setEnabled(true);
                else
                    btnChange.setEnabled(false);
            }
        });
    }

    /**
     * Both lists are cleared first. If leakData has an entry at order, that entry is replaced by
     * one with no sources and no data, and the list is sent with the addresses. The other entries
     * keep their indexes, so each still matches its slot. Nothing is sent when leakData is null or
     * too short.
     */
    private void sendEditedEmailToParse() {
        final ArrayList<String> emails = new ArrayList<>();

        this.adapter.update(new ArrayList());
        this.socialAdapter.update(new ArrayList());

        // Uses the same compaction as sendEmailToParse, so null slots are dropped from the address
        // list.
        for(int i=0;i<emailList.length;i++) {
            if(emailList[i]!=null)
                emails.add(emailList[i]);
        }

        if(leakData!=null && leakData.size()>order) {
            // The cleared entry keeps the keys that fetchData reads. A later fetch of this slot
            // therefore finds empty distinct_sources and a data map without FullContact, and shows
            // the empty view.
            HashMap<String, Object> cleared = new HashMap<>();
            cleared.put("distinct_sources", new ArrayList<>());
            cleared.put("data", new HashMap<>());
            leakData.set(order, cleared);

            NetworkUtils.sendFromEdit(MyApp.ANDROID_ID, emails, leakData);

            if(emailList!=null && emailList.length>order && emailList[order]!=null) {
                email.setText(emailList[order]);
                addMail.setVisibility(View.GONE);

                ib_edit.setVisibility(View.VISIBLE);
                email.setVisibility(View.VISIBLE);

                // The empty view is shown because the replaced entry has no sources; the report is
                // not fetched again here.
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The leak list scrolls vertically with dividers and the social list scrolls horizontally;
     * both adapters start empty.
     */
    void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_rv_notifications));
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter = new ReportDetailsTempAdapter(getActivity());
        socialAdapter = new SocialAdapter(getActivity());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManagerSocial =
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerViewSocial.setLayoutManager(linearLayoutManagerSocial);
        recyclerViewSocial.setAdapter(socialAdapter);
    }

    /**
     * Loads the check result for the address in this slot, then fills the scan date, the leak
     * sources and the social profiles.
     */
    void fetchData() {
        final String myEmail = emailList[order];

        if (myEmail != null && !myEmail.isEmpty()) {
            final HashMap<String, Object> params = new HashMap<>();
            final List<String> userEmails = new ArrayList<>();
            userEmails.add(myEmail);
            params.put("mails", userEmails);


            NetworkUtils.getCheckMail(new FindCallback() {
                @Override
                public void done(Object objects, Throwable throwable) {
                    // Results are handled in this overload; the returned objects are cast to a
                    // list of ParseObject.
                    final ArrayList<ParseObject> list = (ArrayList<ParseObject>)objects;

                    // isAdded stops the update when the fragment is no longer attached by the time
                    // the response arrives, since getString needs an attached fragment. Only the
                    // first returned object is read.
                    if(list != null && !list.isEmpty() && isAdded()) {
                        final ParseObject parseObject = list.get(0);

                        final ArrayList<HashMap<String, Object>> leaks = (ArrayList<HashMap<String, Object>>)parseObject.get("leak_data");
                        final Date d = (Date)parseObject.get("last_check_date");

                        // The pattern puts hours and minutes first, then day, month and four-digit
                        // year separated by dots.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm - dd.MM.yyyy");
                        System.out.println(sdf.format(d));
                        lastCheckDate = sdf.format(d);
                        txtDate.setText(getString(R.string.scan_date) +" "+lastCheckDate);

                        // Saved before the checks below, so a later edit can replace this slot's
                        // entry.
                        leakData = leaks;

                        // Entries are positional: with two entries, order 2 has no data, so the
                        // empty view is shown and the list is hidden.
                        if (leaks == null || leaks.isEmpty() || leaks.size()<=order) {
                            if (myEmail != null) {
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            recyclerView.setVisibility(View.GONE);
                            return;
                        }

                        // Each entry holds a distinct_sources list for the leak adapter and a data
                        // map whose FullContact list supplies the social handles.
                        HashMap<String, Object> map = leaks.get(order);
                        ArrayList<HashMap> distinctResult = (ArrayList<HashMap>)map.get("distinct_sources");

                        if(distinctResult.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }

                        // The adapter is updated even with an empty list, which clears the rows
                        // from an earlier address.
                        adapter.update(distinctResult);

                        HashMap<String, Object> dataResult = (HashMap<String,Object>)map.get("data");

                        // Only the first FullContact record is used. Each of the four networks is
                        // added only when its key is present, in the order twitter, facebook,
                        // linkedin, instagram.
                        ArrayList<HashMap> fullContactResult = (ArrayList<HashMap>)dataResult.get("FullContact");

                        if (fullContactResult != null && !fullContactResult.isEmpty()) {
                            HashMap<String, String> resultData = fullContactResult.get(0);

                            String twitter = resultData.get("twitter");
                            String facebook = resultData.get("facebook");
                            String linkedin = resultData.get("linkedin");
                            String instagram = resultData.get("instagram");

                            ArrayList<SocialData> socialData = new ArrayList<>();

                            if (twitter != null) {
                                socialData.add(new SocialData(SocialData.SOCIAL_TYPE.TWITTER, twitter));
                            }
                            if (facebook != null) {
                                socialData.add(new SocialData(SocialData.SOCIAL_TYPE.FACEBOOK, facebook));
                            }
                            if (linkedin != null) {
                                socialData.add(new SocialData(SocialData.SOCIAL_TYPE.LINKEDIN, linkedin));
                            }
                            if (instagram != null) {
                                socialData.add(new SocialData(SocialData.SOCIAL_TYPE.INSTAGRAM, instagram));
                            }

                            // The header is shown together with the row but is not hidden with it;
                            // when no handles are found, only the row is hidden.
                            if (!socialData.isEmpty()) {
                                linearSocial.setVisibility(View.VISIBLE);
                                txtSocialHeader.setVisibility(View.VISIBLE);
                            } else {
                                linearSocial.setVisibility(View.GONE);
                            }

                            socialAdapter.update(socialData);

                        } else {
                            linearSocial.setVisibility(View.GONE);
                        }
                    }

                }

                @Override
                public void done(List list, ParseException e) {

                }
            }, MyApp.ANDROID_ID);

        } else {
            // A null slot only hides the list; an empty string also shows the empty view.
            if (myEmail != null) {
                emptyView.setVisibility(View.VISIBLE);
            }

            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the device record for MyApp.ANDROID_ID, copies its addresses into emailList and, if
     * this slot has one, shows it and loads its report.
     */
    void getEmails() {
        NetworkUtils.getMails((list, e) -> {
            if (list != null && !list.isEmpty()) {
                Device device = new Device(list.get(0));

                ArrayList<String> emails = device.getEmailList();

                // The copy is positional, so the server's first address lands in slot 0. At most
                // three addresses fit in emailList, and slots past the returned count keep their
                // earlier values.
                for(int i=0;i<emails.size();i++)
                    emailList[i] = emails.get(i);

                // Shows emails.get(order), which holds the same value as emailList[order] after
                // the copy above.
                if(emails!=null && emails.size()>order) {
                    email.setText(emails.get(order));
                    addMail.setVisibility(View.GONE);

                    ib_edit.setVisibility(View.VISIBLE);
                    email.setVisibility(View.VISIBLE);
                    fetchData();
                }

            }
        }, MyApp.ANDROID_ID);

    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {

    }
}
