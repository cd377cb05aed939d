package com.zenratro.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenratro.config.Configuration;
import com.zenratro.lifecycle.ZenratroPackageBroadcastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the capture SDKs' activities. It receives its configuration from startActivity, keeps
 * an activity-scoped view model, tells its lifecycle listeners about each step and talks to the
 * SDK through the in-app broadcast bus.
 */
public abstract class DasActivity extends AppCompatActivity {

	/**
	 * Flags startActivity adds when it starts from a context that is not an activity, such as
	 * the application context the SDKs start from.
	 */
	public static final int launchMode = Intent.FLAG_ACTIVITY_NEW_TASK;

	private static final String EXTRA_CONFIGURATION = "com.zenratro.activity.DasActivity.configuration";

	private final List<ActivityLifecycleAdapter> lifecycleListeners = new ArrayList<>();
	private Configuration configuration;

	/**
	 * An instance of getViewModelClass(), kept across configuration changes; set before
	 * onBeforeCreated.
	 */
	public ViewModel viewModel;

	public static void startActivity(final Context context, final Class<?> activityClass,
			final Configuration configuration) {
		startActivity(context, new Intent(context, activityClass), configuration);
	}

	public static void startActivity(final Context context, final Intent intent, final Configuration configuration) {
		intent.putExtra(EXTRA_CONFIGURATION, configuration);
		if (!(context instanceof Activity)) {
			intent.addFlags(launchMode);
		}
		context.startActivity(intent);
	}

	/**
	 * The class of the configuration the activity expects.
	 */
	public abstract Class getConfigurationClass();

	public abstract Class getViewModelClass();

	public Configuration getConfiguration() {
		return configuration;
	}

	public final void addActivityLifecycleListener(final ActivityLifecycleAdapter listener) {
		lifecycleListeners.add(listener);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(final Bundle savedInstanceState) {
		configuration = (Configuration) getConfigurationClass().cast(getIntent().getSerializableExtra(EXTRA_CONFIGURATION));
		viewModel = new ViewModelProvider(this).get((Class<ViewModel>) getViewModelClass());
		for (ActivityLifecycleAdapter listener : new ArrayList<>(lifecycleListeners)) {
			listener.onBeforeCreated(this, savedInstanceState);
		}
		super.onCreate(savedInstanceState);
		for (ActivityLifecycleAdapter listener : new ArrayList<>(lifecycleListeners)) {
			listener.onCreated(this, savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (ActivityLifecycleAdapter listener : new ArrayList<>(lifecycleListeners)) {
			listener.onResumed(this);
		}
	}

	@Override
	protected void onPause() {
		for (ActivityLifecycleAdapter listener : new ArrayList<>(lifecycleListeners)) {
			listener.onPaused(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		for (ActivityLifecycleAdapter listener : new ArrayList<>(lifecycleListeners)) {
			listener.onDestroyed(this);
		}
		super.onDestroy();
	}

	/**
	 * Shows the fragment in the container, on the back stack, at once.
	 */
	public void startFragment(final int containerId, final Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(containerId, fragment)
				.addToBackStack(null)
				.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	public void registerBroadcastReceiver(final BroadcastReceiver receiver, final String... actions) {
		registerBroadcastReceiver(receiver, Arrays.asList(actions));
	}

	public void registerBroadcastReceiver(final BroadcastReceiver receiver, final List<String> actions) {
		ZenratroPackageBroadcastHelper.INSTANCE.register(this, receiver, actions);
	}

	public void unregisterBroadcastReceiver(final BroadcastReceiver receiver) {
		ZenratroPackageBroadcastHelper.INSTANCE.unregister(this, receiver);
	}

	public void broadcastIntent(final Intent intent) {
		broadcastIntent(intent, null);
	}

	/**
	 * The runnable runs once the intent has been delivered.
	 */
	public void broadcastIntent(final Intent intent, final Runnable after) {
		ZenratroPackageBroadcastHelper.INSTANCE.send(this, intent, after);
	}

	public void keepScreenAutoOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void keepScreenAutoOff() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * While the activity is resumed, an NFC tag held to the device is taken by this activity (and
	 * ignored) instead of opening the system's tag popup. Call it from onResume.
	 */
	public void inhibitNfcPopup() {
		final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter != null) {
			nfcAdapter.enableReaderMode(this, tag -> { },
					NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F
							| NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE
							| NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
					null);
		}
	}
}
