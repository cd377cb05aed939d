package com.talbetro.vddocumentcapture;

import static androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY;
import static androidx.core.text.HtmlCompat.fromHtml;

import android.widget.Button;
import android.widget.TextView;

import com.zenratro.config.Configuration;
import com.zenratro.config.PropertyNameNotFoundException;
import com.zenratro.log.Log;

import java.util.ArrayList;

/**
 * Help Activity to provide information about the document capture process.
 */
public abstract class HelpActivity extends BaseDocumentActivity {

    /**
     * Registering the listener here makes setupHelpView run on creation.
     */
    public HelpActivity() {
        addActivityLifecycleListener(new HelpActivityLifecycleListener(this));
    }

    /**
     * Prepare the help layout, filling in the configured help text and the list of documents.
     */
    public final void setupHelpView() {
        final Configuration configuration = getConfiguration();
        // Retrieve all the elements required to display
        setContentView(R.layout.activity_help);
        final TextView documentText = findViewById(R.id.vd_document_text_view);
        final StringBuilder sb = new StringBuilder();
        // The launching intent must carry this list. Each document name goes on its own line.
        final ArrayList<String> types = this.getIntent().
                getStringArrayListExtra("com.zenratro.documentCapture.helpActivity.documents");
        for (String type : types) {
            sb.append(type).append("<br>");
        }

        // Help texts with style
        try {
            // A missing userHelpText is only logged, and the text view keeps its layout default.
            documentText.setText(fromHtml(configuration.getString("userHelpText"), FROM_HTML_MODE_LEGACY));
        } catch (PropertyNameNotFoundException exception) {
            Log.e(getClass().getSimpleName(), exception);
        }

        final TextView typesText = findViewById(R.id.vd_document_documents_text_view);
        typesText.setText(fromHtml(sb.toString(), FROM_HTML_MODE_LEGACY));

        // Back button
        Button backButton = findViewById(R.id.vd_document_back_button);
        // Back closes this activity.
        backButton.setOnClickListener(new HelpBackClickListener(this));
    }
}
