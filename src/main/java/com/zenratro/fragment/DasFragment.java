package com.zenratro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenratro.activity.DasActivity;
import com.zenratro.config.Configuration;
import com.zenratro.display.DisplayUtils;
import com.zenratro.lifecycle.ZenratroPackageBroadcastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the capture SDKs' fragments, hosted by a DasActivity: it shares the activity's
 * configuration and view model, tells its lifecycle listeners about each step (what they throw
 * goes to the exception listeners) and talks to the SDK through the in-app broadcast bus.
 */
public abstract class DasFragment<C extends Configuration, VM extends ViewModel> extends Fragment {

	private final List<FragmentLifecycleAdapter> lifecycleListeners = new ArrayList<>();
	private final List<FragmentExceptionListener> exceptionListeners = new ArrayList<>();
	private C configuration;

	/**
	 * The hosting activity's view model; set before onBeforeCreated.
	 */
	public VM viewModel;

	/**
	 * Dialogs and popups the fragment shows, to be discarded together.
	 */
	public final DialogRegistry dialogRegistry = new DialogRegistry();
	public final PopupWindowRegistry popupWindowRegistry = new PopupWindowRegistry();

	public abstract Class<? extends C> getConfigurationClass();

	public abstract Class<? extends VM> getViewModelClass();

	public C getConfiguration() {
		return configuration;
	}

	public final void addLifecycleListener(final FragmentLifecycleAdapter listener) {
		lifecycleListeners.add(listener);
	}

	public final void addExceptionListener(final FragmentExceptionListener listener) {
		exceptionListeners.add(listener);
	}

	/**
	 * Hands the throwable to the exception listeners; without any it is rethrown.
	 */
	protected final void notifyException(final Throwable throwable) {
		if (exceptionListeners.isEmpty()) {
			throw throwable instanceof RuntimeException ? (RuntimeException) throwable : new IllegalStateException(throwable);
		}
		for (FragmentExceptionListener listener : new ArrayList<>(exceptionListeners)) {
			listener.onException(this, throwable);
		}
	}

	private interface Event {
		void send(FragmentLifecycleAdapter listener);
	}

	private void dispatch(final Event event) {
		for (FragmentLifecycleAdapter listener : new ArrayList<>(lifecycleListeners)) {
			try {
				event.send(listener);
			} catch (RuntimeException e) {
				notifyException(e);
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		configuration = getConfigurationClass().cast(((DasActivity) requireActivity()).getConfiguration());
		viewModel = new ViewModelProvider(requireActivity()).get(getViewModelClass());
		dispatch(listener -> listener.onBeforeCreated(this, savedInstanceState));
		super.onCreate(savedInstanceState);
		dispatch(listener -> listener.onCreated(this, savedInstanceState));
	}

	@Override
	public void onResume() {
		super.onResume();
		dispatch(listener -> listener.onResumed(this));
	}

	@Override
	public void onPause() {
		dispatch(listener -> listener.onPaused(this));
		super.onPause();
	}

	@Override
	public void onDestroy() {
		dispatch(listener -> listener.onDestroyed(this));
		dialogRegistry.discard();
		popupWindowRegistry.discard();
		super.onDestroy();
	}

	public void broadcastIntent(final Intent intent) {
		ZenratroPackageBroadcastHelper.INSTANCE.send(requireContext(), intent);
	}

	/**
	 * Runs the task on the main thread through the activity the fragment is attached to; once the
	 * fragment is no longer attached, the task is dropped.
	 */
	public void runOnUiThread(final Runnable task) {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(() -> {
				if (getActivity() != null) {
					task.run();
				}
			});
		}
	}

	/**
	 * The full size of the screen in pixels.
	 */
	public Point getDisplaySize() {
		final Point size = new Point();
		DisplayUtils.getDefaultDisplay(requireContext()).getRealSize(size);
		return size;
	}
}
