/*
 * Robolectric tests of the Payment plugin's Google Pay calls through Host. Each test can swap the
 * Wallet.service factory to choose the PaymentsClient the plugin gets, and tearDown puts the
 * original back. In the paid case loadPaymentData fails with a resolvable exception whose
 * PendingIntent opens Sheet. Sheet finishes at once with the result and data held in static
 * fields, so each makePaymentRequest is answered with that result.
 */
package at.solravik.payment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.tellevio.solravik.hofer.Host;

import java.util.List;
import java.util.function.BiFunction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentPluginTest {
    /**
     * The factory in place before any test, kept so tearDown can restore it and a Paid client does
     * not reach later tests in the same JVM.
     */
    private static final BiFunction<Activity, Wallet.WalletOptions, PaymentsClient> UNPAID = Wallet.service;
    /**
     * PaymentData JSON for the sheet to return; the plugin must answer with this same text as
     * data.
     */
    private static final String PAYMENT = "{\"apiVersion\":2,\"paymentMethodData\":{\"tokenizationData\":{\"token\":\"tok_1\"}}}";
    /**
     * Static because the system creates Sheet from the PendingIntent, so nothing can be passed to
     * it; sheet() sets both before each call.
     */
    private static int sheetResult;
    private static Intent sheetData;

    @After
    public void unpaid() {
        Wallet.service = UNPAID;
    }

    @Test
    public void unpaidGooglePayCannotPay() throws Exception {
        Host host = new Host();
        // With the original factory Google Pay is not ready: canMakePayments answers false and
        // makePaymentRequest rejects with code 6.
        assertEquals("{\"canMakePayments\":false}", call(host, "canMakePayments").getJSONObject("data").toString());
        assertEquals("6", call(host, "makePaymentRequest").getJSONObject("error").getString("code"));
    }

    /** Paid (here only): loadPaymentData's resolution is a sheet whose result goes through the plugin's launcher. */
    @Test
    public void paymentSheetResultAnswersTheCall() throws Exception {
        // A one-element array lets the lambda record the environment the plugin asks for.
        int[] environment = new int[1];
        Wallet.service = (activity, options) -> {
            environment[0] = options.environment;
            return new Paid(activity);
        };
        // Host comes after the swap because the client is built while Host starts, as the
        // environment check right after it shows.
        Host host = new Host();
        assertEquals(WalletConstants.ENVIRONMENT_TEST, environment[0]);

        // RESULT_OK with the PaymentData extra resolves with the payment JSON.
        assertEquals(PAYMENT, sheet(host, Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.wallet.PaymentData", PAYMENT)).getJSONObject("data").toString());
        // Cancelled gives code 3; OK without data or without the extra gives code 4.
        assertEquals("3", sheet(host, Activity.RESULT_CANCELED, null).getJSONObject("error").getString("code"));
        assertEquals("4", sheet(host, Activity.RESULT_OK, null).getJSONObject("error").getString("code"));
        assertEquals("4", sheet(host, Activity.RESULT_OK, new Intent()).getJSONObject("error").getString("code"));
        // Any other result gives code 2 with INVALID_PAYMENT_STATUS and the result code as
        // message, RESULT_FIRST_USER being 1.
        JSONObject other = sheet(host, Activity.RESULT_FIRST_USER, null).getJSONObject("error");
        assertEquals("2 INVALID_PAYMENT_STATUS 1", other.getString("code") + " " + other.getString("message"));
    }

    private static JSONObject sheet(Host host, int result, Intent data) throws Exception {
        sheetResult = result;
        sheetData = data;
        return call(host, "makePaymentRequest");
    }

    private static JSONObject call(Host host, String method) throws Exception {
        List<String> out = host.run("{\"pluginId\":\"Payment\",\"methodName\":\"" + method + "\",\"options\":{\"apiVersion\":2,\"apiVersionMinor\":0}}");
        // The last JSON line is the final answer after any earlier lines; get throws if nothing
        // was answered.
        return new JSONObject(out.stream().filter(line -> line.startsWith("{")).reduce((first, last) -> last).get());
    }

    private static final class Paid implements PaymentsClient {
        private final Activity activity;

        Paid(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
            return Tasks.forResult(true);
        }

        @Override
        public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
            // An explicit intent for Sheet wrapped in a PendingIntent that the plugin can launch.
            PendingIntent sheet = PendingIntent.getActivity(activity, 0, new Intent(activity, Sheet.class), PendingIntent.FLAG_IMMUTABLE);
            // RESOLUTION_REQUIRED with a PendingIntent makes the failure resolvable, so the plugin
            // launches the sheet instead of rejecting.
            return Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, sheet)));
        }
    }

    /** The payment sheet: answers with the result the test set. */
    public static class Sheet extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // Reports the static result and data and finishes straight away, so the plugin's
            // launcher callback runs within the same makePaymentRequest.
            setResult(sheetResult, sheetData);
            finish();
        }
    }
}
