/*
 * Connects a Capacitor web layer to Google Pay on Android. load registers an activity-result
 * handler and builds one PaymentsClient for the test or production environment. canMakePayments
 * resolves a readiness flag. makePaymentRequest saves its call, stores its callback id and opens
 * the Google Pay sheet through the registered launcher. The sheet's outcome reaches the handler,
 * which looks up the saved call by that stored id, then resolves or rejects it and releases it.
 */
package at.solravik.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import org.json.JSONException;

@CapacitorPlugin(name = "Payment")
public class PaymentPlugin extends Plugin {

    private PaymentsClient paymentsClient;
    /**
     * The result handler and handlePaymentSuccess both look up the call by this id, so each new
     * payment request replaces the call they answer.
     */
    private String paymentCallbackId;

    private ActivityResultLauncher<IntentSenderRequest> gPayActivityResultHandler;

    /**
     * Each constant pairs a message with a string code, and rejections pass the two as separate
     * arguments.
     */
    enum PaymentPluginError {
        MISSING_ARGUMENT("MISSING_ARGUMENT", "0"),
        INVALID_PAYMENT_STATUS("INVALID_PAYMENT_STATUS", "2"),
        PAYMENT_CANCELLED("PAYMENT_CANCELLED", "3"),
        NO_PAYMENT_TOKEN("NO_PAYMENT_TOKEN", "4"),
        NOT_READY_TO_PAY("NOT_READY_TO_PAY", "6"),
        COULD_NOT_PARSE_PAYMENT_RESULT("COULD_NOT_PARSE_PAYMENT_RESULT", "7"),
        ;
        final String message;
        final String code;

        PaymentPluginError(String message, String code) {
            this.message = message;
            this.code = code;
        }
    }

    @Override
    public void load() {
        // The launcher is registered while the plugin loads, before the activity starts, as
        // AndroidX requires for result registration.
        this.registerGPayActivityResultHandler();
        // A missing config key gives false, so the test environment is the default.
        boolean isProd = getConfig().getBoolean("useGooglePayProductionEnvironment", false);
        int environment = isProd ? WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST;
        this.createPaymentsClient(getActivity(), environment);
    }

    private void registerGPayActivityResultHandler() {
        this.gPayActivityResultHandler = bridge.registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
            // If no call is saved under the stored id, the result is dropped without answering
            // anything.
            PluginCall savedCall = bridge.getSavedCall(paymentCallbackId);
            if (savedCall == null) {
                return;
            }
            switch (result.getResultCode()) {
            case Activity.RESULT_OK:
                Intent data = result.getData();
                if (data == null) {
                    savedCall.reject(PaymentPluginError.NO_PAYMENT_TOKEN.message, PaymentPluginError.NO_PAYMENT_TOKEN.code);
                    break;
                }
                PaymentData paymentData = PaymentData.getFromIntent(data);
                if (paymentData == null) {
                    savedCall.reject(PaymentPluginError.NO_PAYMENT_TOKEN.message, PaymentPluginError.NO_PAYMENT_TOKEN.code);
                    break;
                }
                // handlePaymentSuccess answers the same saved call before the release below.
                this.handlePaymentSuccess(paymentData);
                break;
            case Activity.RESULT_CANCELED:
                savedCall.reject(PaymentPluginError.PAYMENT_CANCELLED.message, PaymentPluginError.PAYMENT_CANCELLED.code);
                break;
            default:
                // The result code is appended to the message, so code 1 gives
                // "INVALID_PAYMENT_STATUS 1".
                savedCall.reject(PaymentPluginError.INVALID_PAYMENT_STATUS.message + " "  + result.getResultCode(), PaymentPluginError.INVALID_PAYMENT_STATUS.code);
                break;
            }
            // The call is answered: the bridge lets it go.
            bridge.releaseCall(savedCall);
        });
    }

    private void createPaymentsClient(Activity activity, int environment) {
        Wallet.WalletOptions walletOptions =
            new Wallet.WalletOptions.Builder().setEnvironment(environment).build();
        paymentsClient = Wallet.getPaymentsClient(activity, walletOptions);
    }

    @PluginMethod
    public void canMakePayments(final PluginCall call) {
        // The whole call payload is used as the readiness request JSON, so the web side sends the
        // Google Pay request format directly.
        IsReadyToPayRequest isReadyToPayRequest = IsReadyToPayRequest.fromJson(call.getData().toString());

        Task<Boolean> task = paymentsClient.isReadyToPay(isReadyToPayRequest);
        task.addOnCompleteListener(getActivity(), completedTask -> {
            JSObject ret = new JSObject();
            // A failed readiness check resolves with false, so this listener never rejects the
            // call.
            if (completedTask.isSuccessful()) {
                ret.put("canMakePayments", completedTask.getResult());
            } else {
                ret.put("canMakePayments", false);
            }
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void makePaymentRequest(final PluginCall call) {
        PaymentDataRequest paymentDataRequest = PaymentDataRequest.fromJson(call.getData().toString());

        // The call is saved because it is answered later in the result handler, not in this
        // method.
        bridge.saveCall(call);
        this.paymentCallbackId = call.getCallbackId();

        // The sheet is reached through the failure listener: a ResolvableApiException carries the
        // pending intent that opens it, and its outcome arrives in the registered handler.
        paymentsClient.loadPaymentData(paymentDataRequest).addOnFailureListener(getActivity(),
                e -> {
                    // Handle failure

                    try {
                        PendingIntent pendingIntent = ((ResolvableApiException) e).getResolution();
                        IntentSenderRequest gPayDialogRequest = new IntentSenderRequest.Builder(
                            pendingIntent.getIntentSender()).build();
                        
                        this.gPayActivityResultHandler.launch(gPayDialogRequest);
                        
                    } catch (Exception dialogException) {
                        // A failure that is not a ResolvableApiException fails the cast and lands
                        // here, as does any error while building or launching the request; the
                        // call is rejected with the original exception and released at once.
                        call.reject(PaymentPluginError.NOT_READY_TO_PAY.message, PaymentPluginError.NOT_READY_TO_PAY.code, e);
                        bridge.releaseCall(call);
                    }
        });
    }

    @PluginMethod
    public void completeLastTransaction(final PluginCall call) {
        call.unimplemented("Not implemented on Android.");
    }

    /**
     * The payment data's JSON string is parsed into a JSObject for the resolve; a string that
     * cannot be parsed rejects the call with code "7" instead.
     */
    private void handlePaymentSuccess(PaymentData paymentData) {
        PluginCall savedCall = bridge.getSavedCall(paymentCallbackId);
        try {
            savedCall.resolve(new JSObject(paymentData.toJson()));
        } catch (JSONException e) {
            savedCall.reject(PaymentPluginError.COULD_NOT_PARSE_PAYMENT_RESULT.message, PaymentPluginError.COULD_NOT_PARSE_PAYMENT_RESULT.code);
        }
    }
}
