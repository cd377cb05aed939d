package at.solravik.veridassdks;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Capacitor plugin "ZenratroSdks": the web page's way to the document and selfie capture SDKs,
 * which {@link ZenratroSdks} wraps.
 */
@CapacitorPlugin(name = "ZenratroSdks")
public class ZenratroSdksPlugin extends Plugin {

    private ZenratroSdks zenratroSdks;

    @Override
    public void load() {
        super.load();
        this.zenratroSdks = new ZenratroSdks(bridge);
    }

    /**
     * The SDK answers later, once per captured side, so the call is kept alive and saved;
     * ZenratroSdks releases it when the capture finishes.
     */
    @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
    public void startDocumentCapture(PluginCall call) {
        call.setKeepAlive(true);
        bridge.saveCall(call);
        zenratroSdks.setKeepScreenOnLayoutFlag(true);
        zenratroSdks.startDocumentCapture(call.getData(), call);
    }

    @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
    public void startSelfieCapture(PluginCall call) {
        call.setKeepAlive(true);
        bridge.saveCall(call);
        zenratroSdks.setKeepScreenOnLayoutFlag(true);
        zenratroSdks.startSelfieCapture(call.getData(), call);
    }

    @PluginMethod
    public void setChallenge(PluginCall call) {
        zenratroSdks.setChallenge(call.getString("jwsToken"));
        call.resolve();
    }

    @PluginMethod
    public void getVersion(PluginCall call) {
        call.resolve(zenratroSdks.getVersion());
    }

    @PluginMethod
    public void isDocumentCaptureStarted(PluginCall call) {
        JSObject result = new JSObject();
        result.put("value", zenratroSdks.isDocumentCaptureStarted());
        call.resolve(result);
    }

    @PluginMethod
    public void isSelfieCaptureStarted(PluginCall call) {
        JSObject result = new JSObject();
        result.put("value", zenratroSdks.isSelfieCaptureStarted());
        call.resolve(result);
    }

    /** Sends the event, without data, to the page's listeners of eventName. */
    public void notifyListeners(String eventName) {
        notifyListeners(eventName, new JSObject());
    }
}
