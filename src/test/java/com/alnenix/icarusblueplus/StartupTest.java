package com.alnenix.icarusblueplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alnenix.icarusblueplus.Database.SQLiteDBHelper;
import com.alnenix.icarusblueplus.activity.AddReceiverActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.StartupActivity;
import com.alnenix.icarusblueplus.onBoarding.OnBoardingActivity;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start job: disclaimer, scan, and routing from StartupActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;

    @Before
    public void freshPhone() {
        // A new phone is a new process: the app's shared state starts empty.
        MainActivity.db = null;
        MainActivity.receivers.clear();
        host = new Host().setUpPhone();
    }

    @Test
    public void acceptingWithNothingStoredLeadsToAddingAReceiver() {
        host.start();
        assertEquals(StartupActivity.class, host.current().getClass());
        assertTrue(host.screen().contains(app.getString(R.string.disclaimer_title)));

        host.click(app.getString(R.string.disclaimer_positiveBtn));
        host.advance(3000);

        assertTrue(MainActivity.mainActivity != null);
        assertEquals(OnBoardingActivity.class, host.current().getClass());
        host.click(app.getString(R.string.onboarding_finish));
        host.advance(500);
        assertEquals(AddReceiverActivity.class, host.current().getClass());
    }

    @Test
    public void storedReceiverOutOfRangeIsListedInTheDeviceManager() {
        new SQLiteDBHelper(app).insertReceiver("Boat", "00:11:22:33:44:55");
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        host.advance(3000);

        assertEquals(MainActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Boat"));
    }
}
