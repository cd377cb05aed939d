/*
 * Starts a DasActivity subclass through DasActivity.startActivity with a loaded configuration and
 * builds it from the resulting intent. The test checks the order of its lifecycle callbacks and
 * that it reads the configuration back. It then checks that a fragment started into it gets the
 * same view model instance and configuration and lands on the back stack.
 */
package com.zenratro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModel;

import com.talbetro.vddocumentcapture.config.VDDocumentConfiguration;
import com.zenratro.fragment.DasFragment;
import com.zenratro.fragment.FragmentLifecycleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DasActivityTest {

    /**
     * Both the test activity and the test fragment name this class as their view model, which is
     * what lets the test expect one shared instance.
     */
    public static class Model extends ViewModel {
    }

    public static class TestActivity extends DasActivity {
        final List<String> events = new ArrayList<>();

        public TestActivity() {
            // Registered in the constructor, before Robolectric runs onCreate, so the listener
            // also receives onBeforeCreated.
            addActivityLifecycleListener(new ActivityLifecycleAdapter() {
                @Override
                public void onBeforeCreated(DasActivity activity, Bundle state) {
                    // Records whether the view model already exists as a Model; the expected
                    // "before true" requires it to be set before this callback.
                    events.add("before " + (viewModel instanceof Model));
                }

                @Override
                public void onCreated(DasActivity activity, Bundle state) {
                    FrameLayout container = new FrameLayout(activity);
                    // Id 1 is the container that startFragment(1, fragment) later targets.
                    container.setId(1);
                    setContentView(container);
                    events.add("created");
                }

                @Override
                public void onResumed(DasActivity activity) {
                    events.add("resumed");
                }
            });
        }

        @Override
        public Class getConfigurationClass() {
            return VDDocumentConfiguration.class;
        }

        @Override
        public Class getViewModelClass() {
            return Model.class;
        }
    }

    public static class TestFragment extends DasFragment<VDDocumentConfiguration, Model> {
        final List<String> events = new ArrayList<>();

        public TestFragment() {
            addLifecycleListener(new FragmentLifecycleAdapter() {
                @Override
                public void onCreated(DasFragment fragment, Bundle state) {
                    events.add("created");
                }
            });
        }

        @Override
        public Class<VDDocumentConfiguration> getConfigurationClass() {
            return VDDocumentConfiguration.class;
        }

        @Override
        public Class<Model> getViewModelClass() {
            return Model.class;
        }
    }

    @Test
    public void startedActivityAndItsFragmentsShareConfigurationAndViewModel() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        VDDocumentConfiguration configuration = new VDDocumentConfiguration(application.getResources());
        // Values load as strings; "YES" is what getBoolean("showtutorial") must read back as true
        // for both the activity and the fragment.
        configuration.load(Collections.singletonMap("showtutorial", "YES"));
        DasActivity.startActivity(application, TestActivity.class, configuration);

        Intent started = shadowOf(application).getNextStartedActivity();
        // The intent is started from the application, not from an activity, which Android allows
        // only with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // setup() drives create, start and resume, which produce the three expected events in that
        // order.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, started).setup().get();
        assertEquals(List.of("before true", "created", "resumed"), activity.events);
        assertTrue(activity.getConfiguration().getBoolean("showtutorial"));

        TestFragment fragment = new TestFragment();
        activity.startFragment(1, fragment);
        assertEquals(List.of("created"), fragment.events);
        assertSame(activity.viewModel, fragment.viewModel);
        assertTrue(fragment.getConfiguration().getBoolean("showtutorial"));
        // One back-stack entry shows that startFragment adds the fragment to the back stack.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
