/*
 * Shows a scanning animation and the email passed in the intent, counts down 15 seconds, then
 * fades out the scanning panel. If the intent says no purchase was made, it shows a non-cancelable
 * subscription dialog, and the back key closes the activity; otherwise it returns the email with
 * RESULT_OK and finishes. Separately, once billing connects, an empty subscription purchase
 * history also brings up that dialog. A completed purchase goes to onPurchasesUpdated, which sends
 * the device and order ids through NetworkUtils, dismisses the dialog and returns the email. The
 * countdown and billing paths run independently and share purchaseDialog, email and
 * mBillingClient.
 */
package software.talrolor.hackerdefenser.ui;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import software.talrolor.hackerdefenser.MyApp;
import software.talrolor.hackerdefenser.R;
import software.talrolor.hackerdefenser.utils.AlertManager;
import software.talrolor.hackerdefenser.utils.NetworkUtils;

public class ResultsActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    @BindView(R.id.iv_gif)
    ImageView scanningGif;

    @BindView(R.id.tv_countdown)
    TextView tvCountdown;

    @BindView(R.id.partial_scanning)
    ConstraintLayout partialScanning;

    @BindView(R.id.tv_email)
    TextView tvEmail;

    /**
     * Built by the countdown path and the billing-history path. The field points to the most
     * recently built one, which is the one onPurchasesUpdated and onDestroy dismiss.
     */
    private Dialog purchaseDialog;

    private List<String> skuList = new ArrayList<>();

    private BillingClient mBillingClient;


    /**
     * Set from the "email" extra and left null if it is absent; it is returned in the result
     * intent.
     */
    private String email;

    private CountDownTimer countDownToResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        ButterKnife.bind(this);

        // The local shadows the field. Both hold the same value when the extra is present, and
        // tvEmail shows the local.
        String email = getIntent().getStringExtra("email");
        if(email!=null){
            this.email = email;
        }

        // A missing extra counts as no purchase, which leads to the dialog path.
        boolean didPurchase = getIntent().getBooleanExtra("didPurchase", false);

        Glide.with(this).asGif().load(R.drawable.scanning).into(scanningGif);


        tvEmail.setText(email);

        // Runs for 15000 ms and ticks every 1000 ms. Each tick shows the whole seconds left; for
        // example, 9800 ms shows 9.
        countDownToResults = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                tvCountdown.setText( String.valueOf(seconds) );
            }

            public void onFinish() {
                // The result branch runs in onAnimationEnd, so it waits for the 600 ms fade to
                // finish.
                partialScanning.animate().alpha(0).setDuration(600).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(!didPurchase){
                            partialScanning.setVisibility(View.GONE);

                            purchaseDialog = new Dialog(ResultsActivity.this, R.style.TransparentDialog);
                            purchaseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // Not cancelable, so touching outside does not dismiss it; the key
                            // listener below handles the back key.
                            purchaseDialog.setCancelable(false);
                            purchaseDialog.setContentView(R.layout.dialog_payment2);
                            // Avoids showing a dialog on an activity that is already closing.
                            if (!isFinishing()) {
                                purchaseDialog.show();
                            }


                            // Starts the subscription flow for SKU "montly_basic"; the outcome
                            // arrives in onPurchasesUpdated.
                            Button purchaseButton = purchaseDialog.findViewById(R.id.btn_purchase);
                            purchaseButton.setOnClickListener((v) -> {
                                BillingFlowParams.Builder builder =
                                        BillingFlowParams.newBuilder()
                                                .setSku("montly_basic")
                                                .setType(BillingClient.SkuType.SUBS);
                                mBillingClient.launchBillingFlow(ResultsActivity.this, builder.build());
                            });
                            // Back finishes the activity without setting a result and consumes the
                            // key; other keys pass through.
                            purchaseDialog.setOnKeyListener(((dialog, keyCode, event) -> {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    finish();
                                    return true;

                                }
                                return false;

                            }));
                        }
                        else {
                            // A purchase was already made, so the email goes back to the caller
                            // with RESULT_OK.
                            Intent intent = new Intent();
                            intent.putExtra("email", email);
                            setResult(Activity.RESULT_OK,intent);

                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });

            }
        };

        // The timer starts before the billing connection, so the two paths can finish in either
        // order.
        countDownToResults.start();

        mBillingClient = BillingClient.newBuilder(this).setListener(ResultsActivity.this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {

                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
                    // Runs only after a successful setup. An OK response with an empty history
                    // shows the purchase dialog; a non-empty history or an error does nothing
                    // here.
                    mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (responseCode, list) -> {
                       if(responseCode == BillingClient.BillingResponse.OK &&list!=null){

                           if(list.isEmpty()){
                               purchaseDialog = new Dialog(ResultsActivity.this, R.style.TransparentDialog);
                               purchaseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                               purchaseDialog.setCancelable(false);
                               purchaseDialog.setContentView(R.layout.dialog_payment2);
                               if (!isFinishing()) {
                                   purchaseDialog.show();
                               }


                               Button purchaseButton = purchaseDialog.findViewById(R.id.btn_purchase);
                               purchaseButton.setOnClickListener((v) -> {
                                   BillingFlowParams.Builder builder =
                                           BillingFlowParams.newBuilder()
                                                   .setSku("montly_basic")
                                                   .setType(BillingClient.SkuType.SUBS);
                                   mBillingClient.launchBillingFlow(ResultsActivity.this, builder.build());
                               });
                               purchaseDialog.setOnKeyListener(((dialog, keyCode, event) -> {
                                   if (keyCode == KeyEvent.KEYCODE_BACK) {
                                       finish();
                                       return true;

                                   }
                                   return false;

                               }));



                           }
                       }

                    });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null) {
            if (!purchases.isEmpty()) {


                // Takes the device id from MyApp and sends it with the email, then sends the first
                // purchase's order id with the device id. Only purchases.get(0) is used.
                String deviceId = MyApp.ANDROID_ID;

                NetworkUtils.sendDeviceId(deviceId, email);

                NetworkUtils.sendSubscriptionId(purchases.get(0).getOrderId(), deviceId);

                // Dismisses the dialog only when it exists, is showing and the activity is not
                // closing.
                if (!isFinishing() &&purchaseDialog!=null &&purchaseDialog.isShowing()) {
                    purchaseDialog.dismiss();
                }
                Intent intent = new Intent();
                intent.putExtra("email", email);
                setResult(Activity.RESULT_OK,intent);

                if (!isFinishing()) {
                    finish();
                }
            }
        } else if (responseCode != BillingClient.BillingResponse.USER_CANCELED) {
            // Handle any other error codes.

            AlertManager.show(ResultsActivity.this, getString(R.string.invalid_mail));
        }
    }



    /**
     * Builds SKU query parameters from the type and list and passes the client's response to
     * listener unchanged. mBillingClient must already exist, so call this only after onCreate.
     */
    public void querySkuDetailsAsync(final String skuType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        mBillingClient.querySkuDetailsAsync(skuDetailsParams,
                (responseCode, skuDetailsList) -> {
                    listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                });


    }



    /**
     * Null-safe, so it works when neither path has built the dialog.
     */
    private void dismissPurchaseDialog() {
        if (purchaseDialog!=null && purchaseDialog.isShowing()) {
            purchaseDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps onFinish from touching a destroyed activity. Dismissing the
        // dialog keeps it from staying attached to one.
        countDownToResults.cancel();
        dismissPurchaseDialog();
        super.onDestroy();
    }
}
