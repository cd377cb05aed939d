/*
 * Runs a full-screen camera scanner that returns the first QR code passing a configured check.
 * onCreate reads texts, a validation regex, a Luhn flag and styling from a JSON "config" extra. It
 * then stacks the preview, an overlay with the framing rectangle, buttons and texts in one
 * FrameLayout, and binds CameraX preview and image analysis use cases to the activity lifecycle.
 * Each analysed frame goes to an ML Kit barcode scanner. An accepted code is returned in the
 * "result" extra and ends the activity, while rejected codes reveal a help button. The lifecycle
 * callbacks keep the screen on while the activity is visible and release the analyzer and scanner
 * on destroy.
 */
package at.solravik.scanner;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrQrActivity extends AppCompatActivity {
    public static final String TAG = "OcrActivity";
    FrameLayout mFrameLayout;
    ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    QrPreviewOverlayView mOverlayView;
    Preview preview;
    /**
     * The whole scanned value must match this pattern; it comes from the required config keys.
     */
    String regex;
    /**
     * When true, a value must also pass luhnTest.
     */
    Boolean isLuhn;
    String headerText;
    String cancelText;
    String noteText;

    String errorText;
    /**
     * Read from the config, but not used elsewhere in this class.
     */
    Boolean showHelp = false;
    ImageAnalysis imageAnalysis;
    BarcodeScanner scanner;
    /**
     * Styling values below keep these initial values when the config omits their key; colors are
     * strings in the form Color.parseColor accepts.
     */
    String maskColor = "#99000000";
    String frameColor = "#ff004689";
    String headerColor = "#ff004689";
    String noteColor = "#ff004689";
    String cancelButtonColor = "#ff004689";
    Integer noteTextSize = 15;
    /**
     * The frame's width as a share of the screen width; the next field is its height as a share of
     * that width, and both set the help button's offset.
     */
    Double widthToScreenRatio = 0.6;
    Double heightToWidthRatio = 1d;
    Integer cornerRadius = 0;
    Integer borderLength = 50;
    Integer borderWidth = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            // The required keys are read in order. A missing one throws, which skips the rest of
            // the config and leaves every field not yet read at its initial value.
            JSONObject parsedConfig = new JSONObject(Objects.requireNonNull(intent.getStringExtra("config")));
            regex = parsedConfig.getString("regex");
            isLuhn = parsedConfig.getBoolean("isLuhn");

            headerText = parsedConfig.getString("headerText");
            cancelText = parsedConfig.getString("cancelText");
            noteText = parsedConfig.getString("noteText");
            errorText = parsedConfig.getString("errorText");
            showHelp = parsedConfig.getBoolean("showHelp");
            
            //styling:

            maskColor = parsedConfig.has("maskColor") ? parsedConfig.getString("maskColor") : maskColor;
            // Each optional key is checked with has(), so an absent key keeps the initial value
            // instead of throwing.
            frameColor = parsedConfig.has("frameColor") ? parsedConfig.getString("frameColor") : frameColor;
            headerColor = parsedConfig.has("headerColor") ? parsedConfig.getString("headerColor") : headerColor;
            noteColor = parsedConfig.has("noteColor") ? parsedConfig.getString("noteColor") : noteColor;
            cancelButtonColor = parsedConfig.has("cancelButtonColor") ? parsedConfig.getString("cancelButtonColor") : cancelButtonColor;
            noteTextSize = parsedConfig.has("noteTextSize") ? parsedConfig.getInt("noteTextSize") : noteTextSize;
            widthToScreenRatio = parsedConfig.has("widthToScreenRatio") ? parsedConfig.getDouble("widthToScreenRatio") : widthToScreenRatio;
            heightToWidthRatio = parsedConfig.has("heightToWidthRatio") ? parsedConfig.getDouble("heightToWidthRatio") : heightToWidthRatio;
            cornerRadius = parsedConfig.has("cornerRadius") ? parsedConfig.getInt("cornerRadius") : cornerRadius;
            borderLength = parsedConfig.has("borderLength") ? parsedConfig.getInt("borderLength") : borderLength;
            borderWidth = parsedConfig.has("borderWidth") ? parsedConfig.getInt("borderWidth") : borderWidth;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // cover layout -----------------------
        PreviewView cameraPreview = new PreviewView(this);

        // overlay layout -----------------------
        try {
            mOverlayView = new QrPreviewOverlayView(this);
            // The same two ratios passed here are used again below to compute the help button's
            // margin.
            mOverlayView.setConfig(maskColor, frameColor, borderLength, borderWidth, widthToScreenRatio, heightToWidthRatio);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // merge two layouts----------------
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.addView(cameraPreview);
        mFrameLayout.addView(mOverlayView);
        // Add help button-----------------------------------
        Button btnHelp = new Button(this);
        btnHelp.getBackground().setColorFilter(Color.parseColor("#FFFFA500"), PorterDuff.Mode.MULTIPLY);
        btnHelp.setText("Hilfe");
        btnHelp.setTextSize(18f);
        // The button starts hidden, and a scanned code that fails the check makes it visible.
        btnHelp.setVisibility(View.INVISIBLE);
        mFrameLayout.addView(btnHelp);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Help ends the scan with result code 0 and no "result" extra, which differs from
                // a successful scan only by that missing extra.
                setResult(0, intent);
                finish();
            }
        });

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btnHelp.getLayoutParams();
        layoutParams.width = WRAP_CONTENT;
        layoutParams.height = WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        // Add cancel button--------------------------------------
        Button btnCancel = new Button(this);
        btnCancel.getBackground().setColorFilter(Color.parseColor(cancelButtonColor), PorterDuff.Mode.MULTIPLY);
        btnCancel.setText(cancelText);
        mFrameLayout.addView(btnCancel);
        FrameLayout.LayoutParams cancelButtonLayoutParams = (FrameLayout.LayoutParams) btnCancel.getLayoutParams();
        cancelButtonLayoutParams.width = WRAP_CONTENT;
        cancelButtonLayoutParams.height = WRAP_CONTENT;
        cancelButtonLayoutParams.gravity = Gravity.END;

        btnCancel.setLayoutParams(cancelButtonLayoutParams);
        btnCancel.setOnClickListener(v -> {
            // Cancel returns RESULT_OK with no data, so the caller tells the three exits apart by
            // both code and extra.
            setResult(RESULT_OK);
            finish();
        });

        // Add text header---------------------------------------
        try {
            RectF rect = mOverlayView.getFramingRect();
            TextView headerTextView = new TextView(this);
            headerTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // The top padding puts the header line about 20 px above the frame's top edge: a
            // rectangle top of 400 with a 60 px line height gives padding 320.
            headerTextView.setPadding(0, (int) (rect.top - headerTextView.getLineHeight() - 20), 0, 0);
            headerTextView.setTextSize(20.f);
            headerTextView.setText(headerText);
            headerTextView.setTextColor(Color.parseColor(headerColor));
            mFrameLayout.addView(headerTextView);

        // Add note text-----------------------------------------
            TextView noteTextView = new TextView(this);
            noteTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // The note starts 10 px below the frame's bottom edge.
            noteTextView.setPadding(0, (int) (rect.bottom + 10), 0, 0);
            noteTextView.setTextSize(noteTextSize);
            noteTextView.setTextColor(Color.parseColor(noteColor));
            noteTextView.setText(noteText);

            mFrameLayout.addView(noteTextView);

            setContentView(mFrameLayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Position button below the qr frame:

        btnHelp.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so it runs only at the first layout, when the button
                // has a measured height.
                btnHelp.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Here is where you can safely use the height method of the button.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                btnHelp.setLayoutParams(layoutParams);
                int btnHeight = btnHelp.getHeight();
                // With center gravity, the top margin moves the button down by half the frame
                // height, half its own height and 24 px. A 1080 px wide screen with ratios 0.6 and
                // 1 and a 120 px button gives 324 + 60 + 24 = 408.
                layoutParams.setMargins(0, (int)(screenWidth * widthToScreenRatio * heightToWidthRatio/2 + btnHeight/2 + 24) , 0, 0);
                btnHelp.setLayoutParams(layoutParams);
            }
        });

        // The same flag is added again in onResume and cleared in onPause and onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Initialize CameraX
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // Build Preview Use Case: the preview fills the screen, which is not laid out yet
        Size size = new Size(mOverlayView.getScreenResolution().x, mOverlayView.getScreenResolution().y);
        preview = new Preview.Builder()
                .setTargetResolution(size)
                .build();

        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build();

        // Build a ImageAnalysis use case
        imageAnalysis = new ImageAnalysis.Builder()
                .build();

        // Frames are analysed on a cached thread pool by one scanner client, closed with the activity.
        scanner = BarcodeScanning.getClient(options);
        imageAnalysis.setAnalyzer(Executors.newCachedThreadPool(),
                new ImageAnalysis.Analyzer() {
                    @SuppressLint("UnsafeOptInUsageError")
                    @SuppressWarnings("UnstableApiUsage")
                    @Override
                    public void analyze(@NonNull ImageProxy imageProxy) {
                        // Every path closes the proxy, because ImageAnalysis delivers no further
                        // frames until the current one is closed.
                        if (imageProxy.getImage() == null) {
                            imageProxy.close();
                            return;
                        }
                        
                        // The frame's rotation is passed so the scanner reads the image upright.
                        InputImage image = InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());
                        scanner.process(image)
                                .addOnSuccessListener(barcodes -> {
                                    // Task completed successfully
                                    for (Barcode barcode : barcodes) {
                                        String barcodeResult = barcode.getRawValue();
                                        // The first valid code ends the activity. Empty, unreadable
                                        // (null) or invalid codes only reveal the help button.
                                        if (barcodeResult != null && !barcodeResult.equals("") && checkFormatValidity(barcodeResult)) {
                                            Intent intent = new Intent();
                                            intent.putExtra("result", barcodeResult);
                                            setResult(0, intent);
                                            finish();
                                            break;
                                        }
                                        // Invalid code: offer the help button
                                        else {
                                            btnHelp.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // The proxy is closed only after every code in the frame has
                                    // been checked.
                                    imageProxy.close();
                                })
                                .addOnFailureListener(e -> {
                                    // Task failed with an exception
                                    imageProxy.close();
                                });
                    }
                });

        // Binding runs on the main thread once the provider is ready. unbindAll first removes any
        // earlier use cases, so only this preview and this analysis are bound to the activity
        // lifecycle.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                cameraProvider.unbindAll();

                cameraProvider.bindToLifecycle(
                        OcrQrActivity.this,
                        CameraSelector.DEFAULT_BACK_CAMERA,
                        preview,
                        imageAnalysis);

                // The preview draws into the PreviewView added to the layout earlier.
                preview.setSurfaceProvider(cameraPreview.getSurfaceProvider());

            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * String.matches requires the whole value to match the regex, not just part of it; with isLuhn
     * false the Luhn test is skipped.
     */
    private boolean checkFormatValidity(String barcodeResult) {
        return barcodeResult.matches(regex) &&
                barcodeResult != "" &&
                (!isLuhn || luhnTest(barcodeResult));

    }

    /**
     * Walks the digits from the right, doubling every second one, and turns a result above 9 into
     * its ones digit plus one (16 becomes 7). The value passes when the sum ends in 0. For
     * 79927398713 the plain digits sum to 42 and the doubled ones to 28, so 70 passes. A value of
     * one character or fewer fails, and a non-digit character throws NumberFormatException.
     */
    private boolean luhnTest(String barcodeResult) {
        int length = barcodeResult.length();
        int multiplier = 0;
        int sum = 0;
        if (length > 1) {
            for (int i = barcodeResult.length() - 1; i >= 0; i--) {
                int digit = Integer.parseInt(barcodeResult.substring(i, i + 1));
                if (multiplier != 0) {
                    digit *= 2;

                    if (digit > 9) {
                        digit = (digit % 10) + 1;
                    }
                }
                sum += digit;
                // Toggles between 0 and 1, so doubling applies to every second digit.
                multiplier = (multiplier ^ 1);
            }
            if (sum % 10 == 0) {
                return true;
            } else
                return false;
        } else
            return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The analyzer is removed before the scanner it calls is closed.
        imageAnalysis.clearAnalyzer();
        scanner.close();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }
}
