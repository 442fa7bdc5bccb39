/*
 * Runs the connect-and-load-configuration sequence on a repeating Timer and passes each tick to
 * the UI thread. A step counter moves through three steps. The first tick starts a
 * ConnectConfigTimer for the chosen address. Later ticks show and advance a progress dialog until
 * configLoading_done is set or configProgressRunning is cleared, and the last step opens the home
 * fragment and stops. The class reads and writes static state shared with MainActivity and
 * ConnectConfigTimer, such as the service, error data, progress counters and connection flags.
 * startUIConnectTimer must be called first, and stopUIConnectTimer ends the sequence from any step
 * and closes the dialog.
 */
package com.alnenix.icarusblueplus.other;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ProgressBar;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.ErrorActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectUITimer {
    private final String TAG = ConnectUITimer.class.getSimpleName();
    /**
     * Step index: 0 starts the config timer, 1 tracks progress and 2 finishes. Values above 2 fall
     * to the default branch and do nothing.
     */
    private int connectUICounter = 0;
    private int errorCode = 0;
    /**
     * Counts the connect attempts started by step 0. This class only increments and logs it and
     * never resets it.
     */
    private int retryConnectCounter = 0;
    /**
     * Tick period in milliseconds passed to Timer.schedule. It is read at each start, so a change
     * takes effect on the next startUIConnectTimer.
     */
    public static int connectTimerCycle_value = 42;
    /**
     * Public static so other code can report that configuration has loaded. This class only clears
     * it, and step 1 moves on to step 2 once it is true.
     */
    public static boolean configLoading_done;
    /**
     * Guards both the Timer tick and the runnable it posts. Clearing it in stopUIConnectTimer
     * makes ticks that are already queued do nothing.
     */
    private boolean ConnectUI_tmr_Running_flg = false;
    /**
     * Shared flag: step 0 sets it, and the cancel button and a not-bonded error clear it. A tick
     * that ends with it false disconnects the service and stops.
     */
    public static boolean configProgressRunning;
    private ConnectConfigTimer connectConfigTimer = null;
    private Timer connectUiTimer;
    private ProgressDialog progressBarDialog;
    private MainActivity mainActivity;
    private String mMACaddressConnect;
    /**
     * Last ConnectConfigTimer.progressCounter value seen by step 1. It is used to detect progress
     * and, once it reaches 3 or more, to stop if the device is no longer connected.
     */
    private int oldProgressCounter = 0;
    private Context mContext;
    private ProgressBar progressBar;
    private boolean mCreateBond = false;

    public void startUIConnectTimer(MainActivity activity, String MACaddress, Context context, Boolean createBond) {
        mainActivity = activity;
        mMACaddressConnect = MACaddress;
        mContext = context;
        mCreateBond = createBond;
        // Resetting the step and the done flag makes every run start at step 0 and wait for a new
        // configuration load, instead of reusing the result of a previous connect.
        connectUICounter = 0;
        configLoading_done = false;
        MainActivity.bluetoothConnectionStatus = 0;

        // A cancelled Timer cannot be scheduled again, so stopUIConnectTimer discards it and a new
        // one is created here only when none is held.
        if (connectUiTimer == null) {
            connectUiTimer = new Timer();
            Log.d(TAG, "     startUIConnectTimer()");
        }

        // The first tick comes after 200 ms, then one follows every connectTimerCycle_value ms (42
        // by default) with fixed delay between runs.
        connectUiTimer.schedule(new TimerTask() {
            public void run() {
                HandleUIConnectTimer();
            }

        }, 200, connectTimerCycle_value);

        ConnectUI_tmr_Running_flg = true;
    }

    /**
     * May be called from any step, from the dialog's cancel button or from inside a tick. The flag
     * is cleared first so a runnable already posted to the UI thread returns without acting.
     */
    public void stopUIConnectTimer() {
        ConnectUI_tmr_Running_flg = false;
        if (connectUiTimer != null) {
            connectUiTimer.cancel();
            connectUiTimer.purge();
            connectUiTimer = null;
            Log.d(TAG, "     stopUIConnectTimer()");
        }
        if (progressBarDialog != null) {
            progressBarDialog.dismiss();
            progressBarDialog = null;
        }
    }

    /**
     * Runs on the Timer thread and posts all work to the UI thread, where dialog and fragment
     * calls must run. The flag is checked again inside the runnable because a stop can happen
     * between posting and running.
     */
    public void HandleUIConnectTimer() {
        if (ConnectUI_tmr_Running_flg) {
            mainActivity.runOnUiThread(new Runnable() {

                public void run() {
                    if (ConnectUI_tmr_Running_flg) {

                        // Until the service exists the whole tick is skipped and the step does not
                        // advance.
                        if (MainActivity.mService != null) {
                            // Reads the active error from the Error module on every tick. Only the
                            // not-bonded value is acted on below.
                            errorCode = MainActivity.bluetoothdata.get_module(MainActivity.Module.Error.getValue()).get_variable(MainActivity.Error.ActiveError.getValue()).shortValue;

                            switch (connectUICounter) {
                                case 0:
                                    ConnectUITimer.configProgressRunning = true;
                                    // An existing config timer is stopped and restarted, so a
                                    // repeated step 0 never leaves two config timers running.
                                    if (connectConfigTimer == null) {
                                        connectConfigTimer = new ConnectConfigTimer(mContext);
                                        connectConfigTimer.startConnectTimer(mMACaddressConnect, mCreateBond, 0);
                                    } else {
                                        connectConfigTimer.stopConnectTimer();
                                        connectConfigTimer.startConnectTimer(mMACaddressConnect, mCreateBond, 0);
                                    }
                                    retryConnectCounter++;
                                    connectUICounter++;
                                    // Both counters are reset together so step 1 compares against
                                    // a fresh zero. For example, when the config timer raises
                                    // progressCounter to 1, the bar advances on the next tick.
                                    oldProgressCounter = 0;
                                    ConnectConfigTimer.progressCounter = 0;
                                    break;
                                case 1:
                                    // Created on the first step-1 tick. The failure branch and
                                    // stopUIConnectTimer null it, so a later run builds a new one.
                                    if (progressBarDialog == null) {
                                        progressBarDialog = new ProgressDialog(mContext);
                                        if (MainActivity.connectCreateBond) {
                                            progressBarDialog.setTitle(R.string.progressDialog_waiting_for_pairing_title);
                                        } else {
                                            progressBarDialog.setTitle(R.string.progressDialog_cofiguration_title);
                                        }
                                        progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        // Not cancelable, so only the negative button or the
                                        // sequence itself can close the dialog.
                                        progressBarDialog.setCancelable(false);
                                        progressBarDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                                mContext.getResources().getText(R.string.progressDialog_cofiguration_btn_neg),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Cancelling clears the config load and the progress
                                                        // flag and asks for a disconnect, then stops the
                                                        // timer, which also dismisses this dialog.
                                                        MainActivity.loadConfig = false;
                                                        MainActivity.WantedDisconnect = true;
                                                        ConnectUITimer.configProgressRunning = false;
                                                        stopUIConnectTimer();
                                                    }
                                                });
                                        progressBarDialog.setProgress(0);
                                        // The maximum comes from ConnectConfigTimer so that each
                                        // counted step fills one unit of the bar.
                                        progressBarDialog.setMax(ConnectConfigTimer.progressCounter_Max);
                                        progressBarDialog.show();
                                    }
                                    // The title is set again on every tick so it follows
                                    // MainActivity.connectCreateBond if that flag changes during
                                    // the run.
                                    if (MainActivity.connectCreateBond) {
                                        progressBarDialog.setTitle(R.string.progressDialog_waiting_for_pairing_title);
                                    } else {
                                        progressBarDialog.setTitle(R.string.progressDialog_cofiguration_title);
                                    }

                                    // The bar moves one unit on each tick that sees a rise,
                                    // whatever its size. A jump from 2 to 5 advances it by one,
                                    // and the next comparison uses 5.
                                    if (oldProgressCounter < ConnectConfigTimer.progressCounter) {
                                        oldProgressCounter = ConnectConfigTimer.progressCounter;
                                        progressBarDialog.incrementProgressBy(1);
                                    }

                                    if (errorCode == ErrorActivity.ErrorList_Protocol.ERROR_DEVICE_NOT_BONDED.getValue()) {
                                        ConnectUITimer.configProgressRunning = false;
                                    }

                                    // On success the dialog reference is kept, so step 2 can
                                    // dismiss and clear it on the next tick.
                                    if (configLoading_done) {
                                        Log.d(TAG, "config loaded!");
                                        progressBarDialog.dismiss();
                                        connectUICounter++;
                                    } else if (!ConnectUITimer.configProgressRunning) {
                                        progressBarDialog.dismiss();
                                        progressBarDialog = null;
                                        Log.d(TAG, " retryConnectCounter: " + retryConnectCounter + " errorCode: " + errorCode + " bluetoothConnectionStatus: " + MainActivity.bluetoothConnectionStatus);
                                        stopUIConnectTimer();
                                    }
                                    break;
                                case 2:
                                    // Selects the first navigation item under the "control" tag
                                    // before the home fragment is loaded.
                                    MainActivity.navItemIndex = 0;
                                    MainActivity.CURRENT_TAG = "control";
                                    progressBarDialog.dismiss();
                                    progressBarDialog = null;
                                    mainActivity.loadHomeFragment();
                                    stopUIConnectTimer();
                                    connectUICounter++;
                                    break;
                                default:
                                    break;
                            }
                            // Runs after every step. Any tick that ends with configProgressRunning
                            // false, including a not-bonded error in step 1, disconnects the
                            // service even if the step already stopped the timer.
                            if (!ConnectUITimer.configProgressRunning) {
                                MainActivity.mService.disconnect();
                                stopUIConnectTimer();
                            }

                            // Once three or more progress steps have been seen, losing the
                            // connection ends the sequence without calling disconnect.
                            if (oldProgressCounter >= 3 && !MainActivity.DeviceConnected_flg) {
                                stopUIConnectTimer();
                            }
                        }
                    }
                }
            });
        }
    }
}
