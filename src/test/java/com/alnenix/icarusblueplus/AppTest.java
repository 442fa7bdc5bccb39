/*
 * Base class for the Robolectric tests. Before each test it clears the app's static state: the
 * database handle, the receiver list and the config-loaded flag. It then builds a new phone
 * through Host. After each test it closes that host.
 */
package com.alnenix.icarusblueplus;

import android.app.Application;

import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.other.ConnectUITimer;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the app's tests: a new phone per test, the app's shared state reset as in a new process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected Host host;

    @Before
    public void freshPhone() {
        // Static fields outlive activities inside the test JVM. Without this reset, one test's
        // database, receivers and loaded configuration would carry into the next.
        MainActivity.db = null;
        MainActivity.receivers.clear();
        ConnectUITimer.configLoading_done = false;
        host = new Host().setUpPhone();
    }

    @After
    public void closeApp() {
        host.close();
    }
}
