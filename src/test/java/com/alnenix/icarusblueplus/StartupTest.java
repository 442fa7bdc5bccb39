/*
 * Checks where StartupActivity sends the user once the disclaimer is accepted. With nothing
 * stored, the app shows onboarding and then the add-receiver screen. With a stored receiver that
 * is out of range, it ends on the main screen, which lists that receiver.
 */
package com.alnenix.icarusblueplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnenix.icarusblueplus.activity.AddReceiverActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.StartupActivity;
import com.alnenix.icarusblueplus.onBoarding.OnBoardingActivity;

import org.junit.Test;

/** The start job: disclaimer, scan, and routing from StartupActivity. */
public class StartupTest extends AppTest {

    @Test
    public void acceptingWithNothingStoredLeadsToAddingAReceiver() {
        host.start();
        assertEquals(StartupActivity.class, host.current().getClass());
        // An empty permission result for request 2 must not close the disclaimer.
        host.current().onRequestPermissionsResult(2, new String[0], new int[0]); // an interrupted request
        assertTrue(host.screen().contains(app.getString(R.string.disclaimer_title)));

        host.click(app.getString(R.string.disclaimer_positiveBtn));
        host.advance(3000);

        // The main activity is created even though onboarding is what shows.
        assertTrue(MainActivity.mainActivity != null);
        assertEquals(OnBoardingActivity.class, host.current().getClass());
        host.click(app.getString(R.string.onboarding_finish));
        host.advance(500);
        assertEquals(AddReceiverActivity.class, host.current().getClass());
    }

    @Test
    public void storedReceiverOutOfRangeIsListedInTheDeviceManager() {
        host.storeReceiver("Boat", "00:11:22:33:44:55");
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        host.advance(1000);
        // The search that restarts on return must end on the main screen after 3.5 seconds.
        host.leaveAndReturn(); // the search starts again
        host.advance(3500);

        assertEquals(MainActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Boat"));
    }
}
