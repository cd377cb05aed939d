/*
 * Runs a full-screen camera scan that reads text with ML Kit and returns the first code found in
 * it. onCreate reads the JSON "config" extra into the fields and builds the preview, the overlay,
 * a cancel button and two labels placed from the overlay's frame rectangle. Once the camera
 * provider is ready, it binds a back-camera preview and an analyzer. Each analyzed frame goes to
 * the one shared recognizer, and every recognized line passes through checkForValidCode, which
 * applies the two regexes, a length window and an optional check by luhnTest. The first non-empty
 * code is put in the result intent under "result" and the activity finishes.
 */
package at.solravik.scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Size;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrTextActivity extends AppCompatActivity {

    public static final String TAG = "OcrTextActivity";

    ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    Preview preview;
    ImageAnalysis imageAnalysis;
    TextRecognizer recognizer;

    /**
     * Set only from the config. lineRegex must match the whole trimmed line; codeRegex picks the
     * code out of it.
     */
    String lineRegex;
    String codeRegex;
    /**
     * Digits per returned code, and also the width of the window that checkForValidCode slides
     * over the line.
     */
    Integer length;
    Boolean isLuhn;
    /**
     * Fields with initializers are defaults, kept when the config lacks the matching key.
     */
    String cancelButtonColor = "#ff004689";
    String headlineText;
    Integer headlineTextSize = 25;
    Integer headlinePaddingBottom = 30;
    String cancelText;
    String subtitleText;
    Integer subtitleTextSize = 15;
    Integer subtitlePaddingTop = 30;
    String maskColor = "#99000000";
    String frameColor = "#ff004689";
    Integer frameBorderRadius = 8;
    Integer frameBorderStrokeWidth = 3;
    /**
     * Fractions of the screen's width and height that the overlay frame spans. With 0.7 and 0.08
     * on a 1080×2340 screen, the frame is 756×187 pixels.
     */
    Double frameWidthRateToScreenResolution = 0.7;
    Double frameHeightRateToScreenResolution = 0.08;
    TextPreviewOverlayView mOverlayView;
    FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        try {
            // The config is the JSON text of the plugin call's data, put under "config" by
            // ScannerPlugin.startActivity.
            JSONObject config = new JSONObject(Objects.requireNonNull(intent.getStringExtra("config")));
            // The first seven keys are required: getString, getInt and getBoolean throw
            // JSONException when a key is absent, which skips every read after it. The has()
            // checks below make the remaining keys optional.
            this.lineRegex = config.getString("lineRegex");
            this.codeRegex = config.getString("codeRegex");
            this.length = config.getInt("length");
            this.isLuhn = config.getBoolean("isLuhn");

            this.headlineText = config.getString("headlineText");
            this.cancelText = config.getString("cancelText");
            this.subtitleText = config.getString("subtitleText");

            if (config.has("cancelButtonColor")) {
                this.cancelButtonColor = config.getString("cancelButtonColor");
            }

            if (config.has("headlineTextSize")) {
                this.headlineTextSize = config.getInt("headlineTextSize");
            }

            if (config.has("subtitleTextSize")) {
                this.subtitleTextSize = config.getInt("subtitleTextSize");
            }

            if (config.has("maskColor")) {
                this.maskColor = config.getString("maskColor");
            }

            if (config.has("frameColor")) {
                this.frameColor = config.getString("frameColor");
            }

            if (config.has("frameBorderRadius")) {
                this.frameBorderRadius = config.getInt("frameBorderRadius");
            }

            if (config.has("frameBorderStrokeWidth")) {
                this.frameBorderStrokeWidth = config.getInt("frameBorderStrokeWidth");
            }

            if (config.has("frameWidthRateToScreenResolution")) {
                this.frameWidthRateToScreenResolution = config.getDouble("frameWidthRateToScreenResolution");
            }

            if (config.has("frameHeightRateToScreenResolution")) {
                this.frameHeightRateToScreenResolution = config.getDouble("frameHeightRateToScreenResolution");
            }

            if (config.has("headlinePaddingBottom")) {
                this.headlinePaddingBottom = config.getInt("headlinePaddingBottom");
            }

            if (config.has("subtitlePaddingTop")) {
                this.subtitlePaddingTop = config.getInt("subtitlePaddingTop");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PreviewView previewView = new PreviewView(this);

        mOverlayView = new TextPreviewOverlayView(this);
        try {
            // setConfig must run before getFramingRect and getScreenResolution, which read the
            // screen size and ratios it stores.
            mOverlayView.setConfig(this.maskColor, this.frameColor, this.frameBorderRadius, this.frameBorderStrokeWidth, this.frameWidthRateToScreenResolution, this.frameHeightRateToScreenResolution);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Children stack in the order they are added: the camera preview at the bottom, the mask
        // overlay above it, then the button and labels on top.
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.addView(previewView);
        mFrameLayout.addView(mOverlayView);

        final Button cancelButton = new Button(this);
        // MULTIPLY tints the button's existing background drawable with the configured color
        // instead of replacing it.
        cancelButton.getBackground().setColorFilter(Color.parseColor(this.cancelButtonColor), PorterDuff.Mode.MULTIPLY);
        cancelButton.setText(this.cancelText);
        mFrameLayout.addView(cancelButton);
        // addView gave the button default FrameLayout params, so the cast holds. They are narrowed
        // to wrap content with END gravity, which leaves the button in the top end corner.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cancelButton.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.END;
        cancelButton.setLayoutParams(params);
        // Cancelling sets a result with no data intent, which ScannerPlugin.scanCodeResult turns
        // into a null code.
        cancelButton.setOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });

        try {
            final RectF frame = mOverlayView.getFramingRect();
            final TextView headline = new TextView(this);
            headline.setGravity(Gravity.CENTER_HORIZONTAL);
            // Each label fills the layout, so its top padding alone sets where its text appears:
            // the headline ends about headlinePaddingBottom + 20 pixels above the frame top. With
            // the frame top at 1076, a 60-pixel line height and the default 30, padding is 1076 -
            // 60 - 30 - 20 = 966.
            headline.setPadding(0, (int) (frame.top - headline.getLineHeight() - headlinePaddingBottom - 20), 0, 0);
            headline.setTextSize(headlineTextSize);
            headline.setText(headlineText);
            mFrameLayout.addView(headline);

            final TextView subtitle = new TextView(this);
            subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
            // The subtitle starts subtitlePaddingTop below the frame's bottom edge, for example
            // 1263 + 30 = 1293 for a frame from 1076 to 1263.
            subtitle.setPadding(0, (int) (frame.bottom + subtitlePaddingTop), 0, 0);
            subtitle.setTextSize(subtitleTextSize);
            subtitle.setText(subtitleText);
            mFrameLayout.addView(subtitle);

            setContentView(mFrameLayout);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keeps the screen on while scanning. onResume sets the flag again; onPause and onDestroy
        // clear it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // The preview fills the screen, which is not laid out yet.
        Size size = new Size(mOverlayView.getScreenResolution().x, mOverlayView.getScreenResolution().y);
        preview = new Preview.Builder().setTargetResolution(size).build();

        // Built with defaults. The analyzer is attached below, and this use case is bound together
        // with the preview once the provider is ready.
        imageAnalysis = new ImageAnalysis.Builder().build();

        // Every frame must be closed in both listeners. By default CameraX's ImageAnalysis
        // delivers no new frame until the current one is closed. One recognizer serves every frame
        // and is closed with the activity.
        recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        // Frames are analyzed on a cached thread pool, off the main thread. recognizer.process
        // runs asynchronously, so this lambda returns before recognition finishes.
        imageAnalysis.setAnalyzer(Executors.newCachedThreadPool(), image -> {
            // A proxy with no underlying media image cannot be converted, so it is closed and
            // skipped to keep frames coming.
            if (image.getImage() == null) {
                image.close();
                return;
            }

            // Passing the frame's rotation lets ML Kit read the text upright however the sensor is
            // mounted.
            InputImage inputImage = InputImage.fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees());
            Task<Text> task = recognizer.process(inputImage);
            task.addOnSuccessListener(visionText -> {
                // Lines are checked block by block, then line by line, so the first qualifying
                // line in that order wins.
                for (Text.TextBlock textBlock : visionText.getTextBlocks()) {
                    for (Text.Line line : textBlock.getLines()) {
                        String linedText = line.getText();
                        String validCode = checkForValidCode(linedText);

                        if (!validCode.equals("")) {
                            Intent data = new Intent();
                            data.putExtra("result", validCode);
                            // The code travels in the data intent under "result". ScannerPlugin
                            // reads only that extra, not the result code.
                            setResult(Activity.RESULT_CANCELED, data);
                            finish();
                            // The first code is the result.
                            image.close();
                            return;
                        }
                    }
                }
                image.close();
            }).addOnFailureListener(e -> {
                image.close();
            });
        });

        // Runs on the main thread once the provider is available. unbindAll drops any earlier
        // bindings before both use cases are bound to this activity's lifecycle, so the camera
        // stops and starts with it.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                cameraProvider.unbindAll();
                cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis);

                // Attaching the surface provider lets the bound preview draw into the PreviewView
                // that was added to the layout.
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Returns the first run of `length` digits in the trimmed line's codeRegex match (its first
     * group), space-stripped, Luhn-checked when isLuhn is set. Returns an empty string when the
     * line does not match lineRegex or no window qualifies.
     */
    private String checkForValidCode(String line) {
        // Only leading and trailing whitespace is trimmed here; inner spaces are removed later,
        // after the regexes run.
        String lineWithoutWhitespace = line.trim();
        String codeWithoutWhitespace;

        // An empty lineRegex falls back to codeRegex. The field itself is overwritten, so later
        // calls use the fallback directly.
        if (this.lineRegex.equals("")) {
            this.lineRegex = this.codeRegex;
        }

        // String.matches needs the whole trimmed line to match, while find below only needs
        // codeRegex to occur somewhere in it.
        if (lineWithoutWhitespace.matches(lineRegex)) {
            Matcher matcher = Pattern.compile(codeRegex).matcher(lineWithoutWhitespace);
            // The code is the regex's first group, or its whole match when it has no group.
            if (matcher.find()) {
                lineWithoutWhitespace = matcher.group(matcher.groupCount() > 0 ? 1 : 0);
            }

            // Only space characters are removed, so "1234 5678" becomes "12345678". Tabs or other
            // separators stay and make the windows containing them fail the digit test.
            codeWithoutWhitespace = lineWithoutWhitespace.replaceAll(" ", "");

            // Slide a window of the configured length over the line and take the first valid digit run
            for (int end = length; end < codeWithoutWhitespace.length() + 1; end++) {
                // Example with length 4: "A123456" gives the windows A123, 1234, 2345 and so on,
                // and returns 1234 unless Luhn rejects it, in which case 2345 is tried next. A
                // line shorter than length gives no window, so the result is empty.
                String code = codeWithoutWhitespace.substring(end - length, end);

                // A window with a letter or leftover separator is skipped; the later windows are
                // still tried.
                if (!code.matches("\\d+"))
                    continue;

                if (isLuhn) {
                    if (!luhnTest(code)) {
                        continue;
                    }
                }

                return code;
            }
        }

        return "";
    }

    /**
     * Luhn check: starting from the rightmost digit, every second digit is doubled, a doubled
     * value above 9 has 9 taken off (14 becomes 4 + 1 = 5), and the code is valid when the sum is
     * a multiple of 10. For "18", 8 + 1×2 = 10, so it passes; a single digit always fails.
     */
    private boolean luhnTest(String code) {
        if (code.length() > 1) {
            int checksum = 0;
            boolean double_within_sums = false;

            for (int i = code.length() - 1; i >= 0; i--) {
                // Callers pass only windows that matched \d+, so each one-character substring
                // parses.
                String current_digit = code.substring(i, i + 1);
                int digit = Integer.parseInt(current_digit);

                if (double_within_sums) {
                    digit *= 2;
                    if (digit > 9) {
                        digit = digit % 10 + 1;
                    }
                }
                checksum += digit;
                double_within_sums = !double_within_sums;
            }

            return checksum % 10 == 0;
        } else {
            return false;
        }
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

        // The analyzer is detached before the recognizer it calls is closed.
        imageAnalysis.clearAnalyzer();
        recognizer.close();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
