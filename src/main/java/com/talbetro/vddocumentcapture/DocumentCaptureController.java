package com.talbetro.vddocumentcapture;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.talbetro.vddocumentcapture.document.DocumentFace;
import com.talbetro.vddocumentcapture.other.Arrow;
import com.talbetro.vddocumentcapture.other.DocumentRectangleOrFace;
import com.talbetro.vddocumentcapture.other.LightSpotsView;
import com.talbetro.vddocumentcapture.other.Rectangle;
import com.zenratro.config.Configuration;
import com.zenratro.config.IllegalColorValueException;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.lib.entities.resources.Document;
import com.zenratro.resource.database.IBlockingResourcesDatabase;
import com.zenratro.util.Thread;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The capture screen's guidance: help texts, the side hint, the frame and its colour, the corner
 * arrows, the bright spots, the progress and the tick. It also owns the countdown that reports a
 * time without picture. Views are touched on the UI thread only.
 */
public final class DocumentCaptureController {

    /**
     * Tokens of the work posted on the help thread, so each kind can be cancelled alone.
     */
    private static final Object HINTS = new Object();
    private static final Object COUNTDOWN = new Object();
    private static final long HINT_DELAY_MS = 3000L;

    public final DocumentCaptureFragment fragment;

    public TextView helpTextView;
    public TextView hintView;
    public View progressView;
    public ImageView imageView;
    public View flipView;
    public ImageView tickView;
    public ImageView helpDocumentsImageView;
    public DocumentRectangleOrFace documentRectangleOrFace;
    public Rectangle rectangle;
    public LightSpotsView lightSpotsView;
    public Arrow topLeftArrow;
    public Arrow topRightArrow;
    public Arrow bottomLeftArrow;
    public Arrow bottomRightArrow;

    /**
     * Colour of the frame; -1 draws none.
     */
    public final AtomicInteger circleColor = new AtomicInteger(-1);
    public final AtomicInteger pendingFrame = new AtomicInteger(-1);
    public int currentBrightnessLevel = 1;
    /**
     * The help image stays hidden.
     */
    public boolean hidden;
    /**
     * The corner arrows follow the document.
     */
    public boolean enabled = true;
    public CharSequence helpText = "";
    public CharSequence obverseText = "";
    public CharSequence reverseText = "";
    public CharSequence passportText = "";
    public CharSequence documentEmptyText = "";
    public CharSequence tooFarText = "";
    public CharSequence tooCloseText = "";
    public Spanned obverseHint;
    public Spanned reverseHint;
    public Spanned passportHint;
    public int hintBackgroundColor;
    public int hintTextColor = Color.WHITE;
    public int secondLevelColor;
    public int thirdLevelColor;
    public int fourthLevelColor;
    /**
     * Seconds without a picture after which the delegate hears of it.
     */
    public int secondsWithoutCapture;
    public boolean showDialog;
    /**
     * The side hint shows once the help delay is over.
     */
    public boolean pendingHint = true;

    private Rect region;

    public DocumentCaptureController(DocumentCaptureFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Reads the texts and colours of the guidance and adds the views the layout lacks: the side
     * hint and the progress. The help image is also the one that flips for the reverse.
     */
    public void applyConfiguration(Activity activity, Configuration configuration)
            throws IllegalColorValueException, PropertyNameNotFoundException {
        imageView = helpDocumentsImageView;
        flipView = helpDocumentsImageView;
        final ViewGroup root = (ViewGroup) helpTextView.getParent();
        hintView = new TextView(activity);
        hintView.setVisibility(View.INVISIBLE);
        final RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(hintView, hintParams);
        progressView = new ProgressBar(activity);
        progressView.setVisibility(View.INVISIBLE);
        final RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(progressView, progressParams);

        secondsWithoutCapture = configuration.getInteger("secondsWithoutPicture");
        obverseHint = html(configuration.getString("obversenotfoundtext"));
        reverseHint = html(configuration.getString("reversenotfoundtext"));
        passportHint = html(configuration.getString("passportnotfoundtext"));
        obverseText = obverseHint;
        reverseText = reverseHint;
        passportText = passportHint;
        tooFarText = html(configuration.getString("documentveryfar"));
        tooCloseText = html(configuration.getString("documentveryclose"));
        enabled = configuration.getBoolean("arrows");
        hidden = !configuration.getBoolean("fixedtemplate");
        hintBackgroundColor = configuration.getColor("textbackgroundcolor");
        secondLevelColor = configuration.getColor("documentdetectedoklevel1color");
        thirdLevelColor = configuration.getColor("documentdetectedoklevel2color");
        fourthLevelColor = configuration.getColor("documentdetectedoklevel3color");
        tickView.setColorFilter(configuration.getColor("tickcolor"));
    }

    private static Spanned html(String text) {
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public synchronized void setHelpText(CharSequence text) {
        helpText = text == null ? "" : text;
    }

    public void showHelp() {
        if (!hidden) {
            Thread.runOnUiThread(new ShowViewTask(this));
        }
    }

    public void hideHelp() {
        Thread.runOnUiThread(new HideViewTask(this));
    }

    /**
     * Draws the frame around the region in the current circle colour.
     */
    public void showHelpCircle(Activity activity, Rect region, Point displaySize) {
        final int color = circleColor.get();
        Thread.runOnUiThread(() -> documentRectangleOrFace.show(region, color));
    }

    /**
     * Lays the help image over the region the document goes in.
     */
    public void updateLayout(Activity activity, Rect region, Point displaySize) {
        configure(activity, region, displaySize);
        if (region == null) {
            return;
        }
        Thread.runOnUiThread(() -> {
            helpDocumentsImageView.setX(region.left);
            helpDocumentsImageView.setY(region.top);
            final ViewGroup.LayoutParams params = helpDocumentsImageView.getLayoutParams();
            params.width = region.width();
            params.height = region.height();
            helpDocumentsImageView.setLayoutParams(params);
        });
    }

    public void configure(Activity activity, Rect region, Point displaySize) {
        this.region = region;
    }

    /**
     * The help image names the document and side to show; no side clears it.
     */
    public void updateDocumentHelp(String documentId, DocumentFace face, Rect region, IBlockingResourcesDatabase database) {
        final Document document = documentId == null ? null : database.getDocumentById(documentId);
        final String name = face == null ? null : (document != null ? document.getId() : "") + " " + face.name();
        Thread.runOnUiThread(() -> helpDocumentsImageView.setContentDescription(name));
    }

    /**
     * The side hint of the document, shown with the help delay.
     */
    public void setHint(String documentId, DocumentFace face, Rect region, IBlockingResourcesDatabase database) {
        new DocumentHintUpdater(this, documentId, face == DocumentFace.REVERSE).run();
        updateDocumentHelp(documentId, face, region, database);
    }

    public void setPendingHint(boolean pendingHint) {
        this.pendingHint = pendingHint;
    }

    /**
     * Shows the side hint after the help delay, unless clearDocumentHints comes first.
     */
    public void updateDocumentHelpSize(Activity activity, Configuration configuration, ResourceReleaser releaser) {
        final Handler help = releaser.helpHandler;
        if (help != null) {
            help.postAtTime(() -> Thread.runOnUiThread(() -> {
                if (pendingHint && hintView != null) {
                    hintView.setVisibility(View.VISIBLE);
                }
            }), HINTS, SystemClock.uptimeMillis() + HINT_DELAY_MS);
        }
    }

    public static void clearDocumentHints(ResourceReleaser releaser) {
        if (releaser.helpHandler != null) {
            releaser.helpHandler.removeCallbacksAndMessages(HINTS);
        }
    }

    /**
     * The bright spots found: the spot view shows while there are some.
     */
    public void updateDocumentList(List<String> spots) {
        Thread.runOnUiThread(() -> lightSpotsView.setVisibility(spots.isEmpty() ? View.INVISIBLE : View.VISIBLE));
    }

    /**
     * The corner arrows lead the document at rect into the frame; null clears them.
     */
    public void setHintRect(Rect rect) {
        Thread.runOnUiThread(new CornerUpdateRunnable(fragment, rect));
    }

    public void setDetectedRectangle(Rect rect) {
        Thread.runOnUiThread(() -> rectangle.setRect(rect));
    }

    /**
     * The manual shutter shows: the guidance steps aside.
     */
    public void reset() {
        setHintRect(null);
        setDetectedRectangle(null);
        Thread.runOnUiThread(() -> hintView.setVisibility(View.INVISIBLE));
    }

    /**
     * A picture is about to be taken: the guidance clears and the tick shows over the frame.
     */
    public void prepareCapture() {
        setHintRect(null);
        setDetectedRectangle(null);
        Thread.runOnUiThread(() -> startCapture(fragment.getActivity(), region, null));
    }

    public void startCapture(FragmentActivity activity, Rect rect, Point displaySize) {
        tickView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the countdown: when secondsWithoutCapture pass without a picture, the time without
     * picture is reported and the countdown starts again. A running countdown starts over.
     */
    public void start(Activity activity, Configuration configuration, ResourceReleaser releaser) {
        stopCountDown(releaser);
        tickView.post(() -> tickView.setVisibility(View.INVISIBLE));
        final Handler help = releaser.helpHandler;
        if (help != null && secondsWithoutCapture > 0) {
            help.postAtTime(new StartCaptureTask(this, activity, configuration, releaser), COUNTDOWN,
                    SystemClock.uptimeMillis() + secondsWithoutCapture * 1000L);
        }
    }

    public static void stopCountDown(ResourceReleaser releaser) {
        if (releaser.helpHandler != null) {
            releaser.helpHandler.removeCallbacksAndMessages(COUNTDOWN);
        }
    }
}
