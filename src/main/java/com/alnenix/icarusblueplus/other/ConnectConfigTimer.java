/*
 * Runs the Bluetooth connect and configuration-loading sequence as a state machine driven by a
 * java.util.Timer, one step per tick chosen by connectCounter. startConnectTimer registers this
 * object as MainActivity's received-data handler and schedules HandleConnectTimer. The steps
 * connect, wait for bonding and service discovery, enable notifications and optionally store a new
 * receiver record. They then compare the EEPROM CRC, read the EEPROM page by page when it differs,
 * and finally request IO values, a mapped BLE/IO/error value set and the PLC app identifier. Steps
 * 6 to 13 wait until MainActivity's sent and received package counts match before sending. State
 * is shared through static fields of MainActivity, UartService, ConnectUITimer and this class, and
 * stopConnectTimer ends the sequence.
 */
package com.alnenix.icarusblueplus.other;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alnenix.icarusblueplus.activity.ErrorActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.UartService;
import com.alnenix.icarusblueplus.fragment.DeviceManagerFragment;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Only onError acts on the BluetoothDataObject callbacks; progress is otherwise polled on each
 * tick.
 */
public class ConnectConfigTimer implements BluetoothDataObject {
    /**
     * Ticks since a step last made progress; most steps reset it, and at maxConnectionDelay (600
     * ticks) the attempt is either restarted or dropped.
     */
    public static int delayCounter=0;
    public static int maxConnectionDelay= 600;

    /**
     * Set true at every (re)start in step 0; this class never sets it back to false.
     */
    public static boolean ResetCounter=false;
    /**
     * EEPROM page size for step 8, set back to 100 on each start; a page's offset is this value
     * times NumberOfBytes_Multiply.
     */
    public static int NumberOfBytes_int=100;
    /**
     * Advances once per completed step and once per EEPROM page; step 13 sets it to
     * progressCounter_Max.
     */
    public static int progressCounter =0;
    public static int progressCounter_Max =30;

    private final String TAG = ConnectConfigTimer.class.getSimpleName();

    /**
     * Address handed to mService.connect in step 0, again on every restart.
     */
    private String                    MACaddressConnect  = "";
    private String                    retry_MACaddressConnect= "";
    private int                       bondState= 0;
    /**
     * Ticks spent in steps 7 to 13 without progress before the latest message is resent.
     */
    private int maxResendDelay=10;
    private int resendDelayCounter=0;
    /**
     * Ticks seen in BOND_BONDED; BOND_BONDING sets it back to 0, so discovery starts on the tenth
     * bonded tick in a row.
     */
    private int bondDelayCounter=0;
    private int errorCode=0;
    private int connectCounter =0;
    /**
     * Index of the next EEPROM page to request in step 8.
     */
    private int NumberOfBytes_Multiply = 0;
    /**
     * Sub-tick counter for step 2: notifications go out at 3, the step ends at 6.
     */
    private int     waitTimerCycle = 0;
    /**
     * CRC32 of the locally stored EEPROM blob, compared in step 7 with the value read from the
     * device.
     */
    private int database_crc32_calculated=0;

    private int     eeprom_crc32_value=0;
    /**
     * Counts restarts caused by connection status 133; it is only logged.
     */
    private int numberOfRetrys=0;
    /**
     * Ticks since status 133 was first seen; the first such tick disconnects and the tenth
     * restarts the sequence.
     */
    private int retryDelayCounter=0;

    private Timer ConnectTimer;
    private Context mContext;
    /**
     * Cleared by stopConnectTimer so that a tick already fired does nothing.
     */
    private boolean Connect_tmr_Running_flg = false;
    /**
     * Whether step 3 creates and stores a new receiver record.
     */
    private  boolean createBond_bool=false;
    //Constructor
    public ConnectConfigTimer(Context context){
        mContext = context;
    }

    /**
     * Sets the target address and bond options, then starts ticking. A Timer is created only if
     * none exists, and the task's first run comes 100 ms after scheduling. Until
     * Connect_tmr_Running_flg is set true below, HandleConnectTimer returns at once.
     */
    public void startConnectTimer (String MACaddressConnect_temp,boolean bond,int bondState_temp) {
        MACaddressConnect=MACaddressConnect_temp;
        retry_MACaddressConnect=MACaddressConnect_temp;
        connectCounter =0;
        // Makes this object the receiver of MainActivity's data callbacks, so onError can rewind
        // the EEPROM read.
        MainActivity.onReceiveddatahandler = ConnectConfigTimer.this;
        if(ConnectTimer==null) {
            ConnectTimer = new Timer();
            Log.d(TAG, "       NewConnectTimer()");
        }

        // Ticks repeat every ConnectUITimer.connectTimerCycle_value ms, so every tick count in
        // this class is a multiple of that period.
        ConnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                HandleConnectTimer();
            }
        }, 100,ConnectUITimer.connectTimerCycle_value ); //first run after 100 ms

        Connect_tmr_Running_flg = true;
        NumberOfBytes_int=100; //starting point indication
        delayCounter=0;
        connectCounter=0; //start with 0
        progressCounter=0;
        createBond_bool=bond;
        bondState=bondState_temp;

    }

    //stop Connect timer
    public void stopConnectTimer()
    {
        Log.d(TAG, "stopConnectTimer");
        Connect_tmr_Running_flg = false;
        MainActivity.onReceiveddatahandler = null;
        if(ConnectTimer != null) {
            ConnectTimer.cancel();
            ConnectTimer.purge();
            ConnectTimer = null;
        }
    }
    //--------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------timer for send connect commands-------------------------------------------------
    //--------------------------------------------------------------------------------------------------------------------------

    public void HandleConnectTimer() {
        if (!Connect_tmr_Running_flg)
        {
            return;
        }

        // With no UartService nothing advances, and no timeout counter moves either.
        if (MainActivity.mService != null) {
            Log.d(TAG, "  connectCounter: " + connectCounter + "  Send_Package_cnt: " + MainActivity.Send_Package_cnt + " Receive_Package_cnt: " + MainActivity.Receive_Package_cnt + "  progressCounter: " + progressCounter);

            switch (connectCounter) {
                case 0:
                    // Clearing the active error means the errorCode check at the end of the tick
                    // sees only errors raised during this attempt.
                    MainActivity.bluetoothdata.get_module(MainActivity.Module.Error.getValue()).get_variable(MainActivity.Error.ActiveError.getValue()).shortValue = 0; //Reset active error
                    ResetCounter = true;
                    //*******************reset counters***************************
                    MainActivity.Send_Package_cnt = 0;
                    MainActivity.Receive_Package_cnt = 0;
                    // A restart reads the EEPROM from its first page and waits the whole bond
                    // delay again.
                    NumberOfBytes_Multiply = 0;
                    bondDelayCounter = 0;
                    // Step 15 waits, logging, until this GATT reference is non-null again.
                    MainActivity.temp_bluetoothGatt = null;

                    //*******************Connect to device***************************
                    if (MainActivity.mService.connect(MACaddressConnect)) { //Connect to device
                        MainActivity.TryToConnectDeviceAddress=MACaddressConnect;
                        // Looks up the display name by address; if no receiver matches,
                        // TryToConnectDeviceName keeps its previous value.
                        for(int i=0;i < MainActivity.receivers.get_ReceiverCount();i++) {
                            if (MainActivity.receivers.get_Receiver(i).getMACaddress().equals(MACaddressConnect)) {
                                MainActivity.TryToConnectDeviceName=MainActivity.receivers.get_Receiver(i).getDescription();
                                Log.d(TAG, "TryToConnectDeviceName: " + MainActivity.TryToConnectDeviceName);
                                break;
                            }
                        }
                        // Below Android M the bond check is skipped and step 1 follows. From M
                        // upward step 15 waits on the bond state, starts service discovery and
                        // then jumps to step 1.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            connectCounter++;
                        }
                        else{
                            connectCounter=15;
                        }
                        progressCounter++;
                        delayCounter = 0;
                        DeviceManagerFragment.connectButtonPressed =false;

                    } else {
                        Log.e(TAG, "Connecting FAIL!!!!!!!");
                    }
                    break;
                case 1:
                    // Waits here until the connection flag is raised; MtuChanged is then set true
                    // so step 2 can proceed.
                    if (MainActivity.DeviceConnected_flg) {
                        Log.d(TAG, "DeviceConnected_flg: " + MainActivity.DeviceConnected_flg);
                        connectCounter++;
                        progressCounter++;
                        delayCounter = 0;

                        MainActivity.connectCreateBond = false;
                        UartService.MtuChanged = true;
                    }
                    break;
                case 2:
                    Log.d(TAG, "MTU: " + UartService.MtuChanged);
                    // Example: entering with waitTimerCycle 0, notifications are enabled on the
                    // third tick and step 3 follows on the sixth.
                    if (UartService.MtuChanged) {
                        waitTimerCycle++;
                        if (waitTimerCycle == 3) {
                            //*******************Enable notifications***************************
                            MainActivity.mService.enableTXNotification();
                        } else if (waitTimerCycle == 6) {
                            waitTimerCycle = 0;
                            connectCounter++;
                            progressCounter++;
                        }
                    }
                    break;

                case 3:
                    Log.d(TAG, "createBond_bool: " + createBond_bool);
                    // The new record gets six empty 3000-byte blobs (indices 0 to 5), is inserted
                    // into the database and becomes the connected device. It takes the
                    // connectReceiver* address and name, not MACaddressConnect.
                    if (createBond_bool) {
                        int NewReceiverPos = MainActivity.receivers.add_Receiver();
                        MainActivity.receivers.get_Receiver(NewReceiverPos).set_description(MainActivity.connectReceiverDeviceDescription);
                        MainActivity.receivers.get_Receiver(NewReceiverPos).set_macaddress(MainActivity.connectReceiverMACaddress);
                        MainActivity.receivers.get_Receiver(NewReceiverPos).set_blob(new byte[3000], 0);
                        MainActivity.receivers.get_Receiver(NewReceiverPos).set_blob(new byte[3000], 1);
                        MainActivity.receivers.get_Receiver(NewReceiverPos).set_blob(new byte[3000], 2);
                        MainActivity.receivers.get_Receiver(NewReceiverPos).set_blob(new byte[3000], 3);
                        MainActivity.receivers.get_Receiver(NewReceiverPos).set_blob(new byte[3000], 4);
                        MainActivity.receivers.get_Receiver(NewReceiverPos).set_blob(new byte[3000], 5);
                        MainActivity.db.insertReceiver(NewReceiverPos);
                        MainActivity.ConnectedDevicePosition = NewReceiverPos;
                        MainActivity.ConnectedDeviceAddress = MainActivity.connectReceiverMACaddress;
                        MainActivity.ConnectedDeviceName = MainActivity.connectReceiverDeviceDescription;
                        Log.d(TAG, "ConnectedDevicePosition: " + MainActivity.ConnectedDevicePosition + " ConnectedDeviceAddress: " + MainActivity.ConnectedDeviceAddress + " ConnectedDeviceName: " + MainActivity.ConnectedDeviceName);
                        connectCounter++;
                        progressCounter++;
                        delayCounter = 0;
                    } else {
                        Log.d(TAG, "bonding not necessary");
                        connectCounter++;
                        progressCounter++;
                        delayCounter = 0;
                    }
                    break;
                case 4:
                    // A missing RX service is only logged; the sequence moves on regardless.
                    if (MainActivity.RxServiceNotFound) {
                        Log.e(TAG, "RxServiceNotFound!!");
                    }
                    connectCounter++;
                    progressCounter++;
                    delayCounter = 0;
                    break;

                case 5: //calculate the CRC32 of the EEPROM data stored in the database

                    // Waits while no connected device is selected. Otherwise it computes the CRC32
                    // over the stored EEPROM blob from offset 0, bounded by the CRC offset, and
                    // turns the four result bytes into an int.
                    if (MainActivity.ConnectedDevicePosition>=0) {
                        MainActivity.RxServiceFound = true;
                        Log.d(TAG, "RxServiceFound = true ");

                        Log.d(TAG, "AppWriteCounter: " + MainActivity.receivers.get_Receiver(MainActivity.ConnectedDevicePosition).getAppWriteCounter() + " ReceiverWriteCounter: " + MainActivity.receivers.get_Receiver(MainActivity.ConnectedDevicePosition).getReceiverWriteCounter());
                        byte[] crc32_result = Functions.calculatecrc32(MainActivity.receivers.get_Receiver(MainActivity.ConnectedDevicePosition).get_blob(MainActivity.Module.Eeprom.getValue()).getBlob_array(), 0, MainActivity.AddressOffset.EEPROMCRC32Offset.getValue());
                        database_crc32_calculated = Functions.ArrayToInteger(crc32_result, 4, 0);
                        Log.d(TAG, " database_crc32_calculated: " + database_crc32_calculated);
                        connectCounter++;
                        progressCounter++;
                        delayCounter = 0;
                    }
                    else
                    {
                        Log.d(TAG, "ConnectedDevicePosition: " + MainActivity.ConnectedDevicePosition);
                    }
                    break;

                case 6:  //request eeprom CRC32 value

                    // Every gated step waits here until each sent package has been answered.
                    if(MainActivity.Send_Package_cnt==MainActivity.Receive_Package_cnt) {
                        Functions.send_read_EEPROM(4, MainActivity.AddressOffset.EEPROMCRC32Offset.getValue());
                        connectCounter++;
                        progressCounter++;
                        delayCounter = 0;
                        resendDelayCounter = 0;
                    }
                    break;

                case 7:  //check whether eeprom CRC32 value is still the same


                    if(MainActivity.Send_Package_cnt==MainActivity.Receive_Package_cnt&&MainActivity.messageReceived) {
                        // Takes the four-byte value at the CRC offset from the connected
                        // receiver's EEPROM data. A match skips the page read and goes straight to
                        // step 9.
                        eeprom_crc32_value = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.EEPROMCRC32Offset.getValue(), 4);
                        Log.d(TAG, "eeprom_crc32_value:" + eeprom_crc32_value + " database_crc32_calculated: " + database_crc32_calculated);
                        if(eeprom_crc32_value==database_crc32_calculated) {
                            connectCounter = 9; //equal values do not need updating of EEPROM data
                            progressCounter++;
                            delayCounter = 0;
                            resendDelayCounter = 0;
                            Log.d(TAG, "CRC32 waarde's zijn gelijk! ");
                        }
                        else
                        {
                            connectCounter++;
                            progressCounter++;
                            delayCounter = 0;
                            resendDelayCounter = 0;
                        }
                    }
                    break;
                case 8: //read the EEPROM page by page

                    if(MainActivity.Send_Package_cnt==MainActivity.Receive_Package_cnt&&MainActivity.messageReceived) {
                        // Example with 100-byte pages: multipliers 0, 1, 2 give offsets 0, 100,
                        // 200. The request at offset 2000 (multiplier 20) is the 21st and last,
                        // covering bytes 0 to 2099, before step 9.
                        int offsetAddress = NumberOfBytes_int * NumberOfBytes_Multiply;
                        Functions.send_read_EEPROM(NumberOfBytes_int, offsetAddress);
                        Log.d(TAG, "offsetAddress: " + offsetAddress);
                        progressCounter++;
                        NumberOfBytes_Multiply++;
                        delayCounter = 0;
                        resendDelayCounter = 0;
                        if (offsetAddress >= 2000) {
                            connectCounter = 9; //max address reached, send next multi command
                        }
                    }
                    break;
                case 9: //get values not in eeprom, local device, like io and ble

                    if(MainActivity.Send_Package_cnt==MainActivity.Receive_Package_cnt&&MainActivity.messageReceived) {

                        // Requests two IO values starting at NumInputs, then jumps to step 12.
                        Functions.send_read_multi(MainActivity.Module.IO.getValue(),MainActivity.IO.NumInputs.getValue(),2);
                        connectCounter = 12; //send config mapped array next
                        progressCounter++;
                        delayCounter = 0;
                    }
                    break;
                // stopConnectTimer does not leave this method, so the checks after the switch
                // still run on this tick.
                case 100: //finished request EEPROM
                    resendDelayCounter = 0;
                    delayCounter = 0;
                    Log.d(TAG, "configLoading_done = true");
                    stopConnectTimer();
                    ConnectUITimer.configLoading_done = true;

                    break;
                case 12:
                    if(MainActivity.Send_Package_cnt==MainActivity.Receive_Package_cnt) {
                        // Sends 2 BLE module/variable byte pairs in the first array and 6 pairs
                        // (BLE, IO and error) in the second; each count matches the pairs listed.
                        Functions.send_config_mapped_array(0, 2, new byte[]{

                                (byte)MainActivity.Module.BLE.getValue(),(byte)MainActivity.BLE.AppInput.getValue(),
                                (byte)MainActivity.Module.BLE.getValue(),(byte)MainActivity.BLE.Status.getValue(),}, 6, new byte[]{

                                (byte)MainActivity.Module.BLE.getValue(),(byte)MainActivity.BLE.AppOutput.getValue(),
                                (byte)MainActivity.Module.BLE.getValue(),(byte)MainActivity.BLE.ButtonSwitchState.getValue(),
                                (byte)MainActivity.Module.IO.getValue(),(byte)MainActivity.IO.Inputs.getValue(),
                                (byte)MainActivity.Module.IO.getValue(),(byte)MainActivity.IO.BatterijSpanning.getValue(),
                                (byte)MainActivity.Module.Error.getValue(),(byte)MainActivity.Error.Status.getValue(),
                                (byte)MainActivity.Module.Error.getValue(),(byte)MainActivity.Error.ActiveError.getValue()

                        });
                        connectCounter++;
                        progressCounter++;
                        delayCounter = 0;
                        resendDelayCounter = 0;
                    }
                    break;
                // The step moves to 100 before sending the identifier request, and step 100 does
                // not wait for the reply.
                case 13: //request the PLC app identifier and finish
                    if(MainActivity.Send_Package_cnt==MainActivity.Receive_Package_cnt) {
                        connectCounter = 100;
                        progressCounter = progressCounter_Max;
                        delayCounter = 0;
                        resendDelayCounter = 0;

                       Functions.send_read_multi( MainActivity.Module.Executer.getValue(),MainActivity.Executer.PLCAppIdentifier.getValue(),1);
                    }
                    break;

                case 15:
                    //*******************bonding****************************
                    if (MainActivity.temp_bluetoothGatt != null) {

                        int deviceBondState = MainActivity.temp_bluetoothGatt.getDevice().getBondState();
                        Log.d(TAG, "bondstate: " + deviceBondState);

                        // With no bond and no bond requested, discovery starts at once; with
                        // BOND_NONE while connectCreateBond is true, the step keeps waiting.
                        if (deviceBondState == BluetoothDevice.BOND_NONE&&!MainActivity.connectCreateBond)
                        {
                            Log.i(TAG, "BOND_NONE");
                            // Attempts to discover services after successful connection.
                            boolean result = MainActivity.temp_bluetoothGatt.discoverServices();
                            Log.i(TAG, "Attempting to start service discovery:" + result);
                            connectCounter =1;
                            progressCounter++;
                            delayCounter = 0;
                        }
                        else if(deviceBondState == BluetoothDevice.BOND_BONDING){
                            Log.i(TAG, "waiting for bonding to complete");
                            bondDelayCounter = 0;
                        }
                        else if (deviceBondState == BluetoothDevice.BOND_BONDED) { //start discovering services
                            bondDelayCounter++;
                            if (bondDelayCounter==10) { //wait 10 timer cycles after bonding
                                // Attempts to discover services after successful connection.
                                boolean result = MainActivity.temp_bluetoothGatt.discoverServices();
                                Log.i(TAG, "Attempting to start service discovery:" + result);
                                connectCounter =1;
                                progressCounter++;
                                delayCounter = 0;
                            }
                        }
                    } else
                    {
                        Log.e(TAG, "temp_bluetoothGatt = null");
                    }
                    break;
            }

            // Runs after the step, so a step that reset delayCounter leaves it at 1.
            delayCounter++;

            // Example: step 6 sends and clears resendDelayCounter, then moves to 7, which counts 1
            // on the same tick. Ten ticks without progress then trigger a resend.
            if(connectCounter>6&&connectCounter<14) {
                resendDelayCounter++;
            }
            if(resendDelayCounter >=maxResendDelay)
            {
                resendDelayCounter=0;
                Log.e(TAG, "maxResendDelay = 30");
                delayCounter=0; //reset drop connection timeout while resending
                Functions.resendLatestMessage(true);
            }
            // After 600 stuck ticks: if the RX link is down, restart from step 0. If it is up,
            // disconnect, clear configProgressRunning and stop.
            if ( delayCounter>=maxConnectionDelay) {
                Log.e(TAG, "delaycounter = 60 (30 sec.)   RxConnected: " + UartService.RxConnected);
                if (!UartService.RxConnected) {
                    connectCounter = 0;
                    delayCounter = 0;
                    progressCounter = 0;
                }
                else
                {
                    MainActivity.mService.disconnect();
                    ConnectUITimer.configProgressRunning = false;
                    stopConnectTimer();
                }
            }
            Log.d(TAG, "numberOfRetrys: " + numberOfRetrys);
            // Status 133 disconnects on the first tick it is seen. retryDelayCounter then counts
            // up on each later tick until it reaches 10.
            if(MainActivity.bluetoothConnectionStatus==133)
            {
                if(retryDelayCounter==0) //disconnect first, then wait before retrying
                {
                    Log.d(TAG, "bluetoothConnectionStatus: " + MainActivity.bluetoothConnectionStatus);
                    MainActivity.mService.disconnect();
                    retryDelayCounter++;
                }else
                {
                    retryDelayCounter++;
                    Log.d(TAG, "retryDelayCounter:"+retryDelayCounter);
                }
            }

            // Restart from step 0. Clearing the status keeps the same 133 from starting another
            // round.
            if(retryDelayCounter==10) //restart the connect procedure
            {
                numberOfRetrys++;
                connectCounter=0;
                delayCounter=0;
                progressCounter=0;
                retryDelayCounter=0;
                MainActivity.bluetoothConnectionStatus=0;

            }
             // Step 0 clears this active error, so only errors raised during this attempt reach
             // the check below.
             errorCode = MainActivity.bluetoothdata.get_module(MainActivity.Module.Error.getValue()).get_variable (MainActivity.Error.ActiveError.getValue()).shortValue;

                // Status 22, a not-bonded error or a disabled adapter abandons the attempt instead
                // of retrying.
                if (MainActivity.bluetoothConnectionStatus==22||errorCode==ErrorActivity.ErrorList_Protocol.ERROR_DEVICE_NOT_BONDED.getValue()||!MainActivity.mBluetoothAdapter.isEnabled()) {
                    MainActivity.mService.disconnect();
                    ConnectUITimer.configProgressRunning = false;
                    stopConnectTimer();

                }
            // Clearing configProgressRunning, here or elsewhere, ends the attempt; after the
            // branch above this disconnects a second time.
            if (!ConnectUITimer.configProgressRunning)
            {
                MainActivity.mService.disconnect();
                stopConnectTimer();
            }
            Log.d(TAG, "delayCounter: " + delayCounter);
        }else
        {
            Log.e(TAG, "mService: " + MainActivity.mService);
        }
    }
    /**
     * EEPROM and executer data changes are not used; steps 7 to 13 poll the package counters and
     * messageReceived instead.
     */
    @Override
    public void onEEPROMdataChanged() {

    }

    @Override
    public void onExecuterdataChanged() {

    }
    /**
     * Only a protocol message time-out changes state; other codes are just logged.
     */
    @Override
    public void onError(int error_code) {
        Log.e(TAG, "error: " + error_code);
        // A protocol time-out restarts the page-by-page EEPROM read at offset 0, with progress set back to 8.
        if(error_code==ErrorActivity.ErrorList_Protocol.ERROR_PROTOCOL_MSG_TIMEOUT.getValue()) { //restart reading the EEPROM from the first page
            connectCounter=8;
            progressCounter=8;
            NumberOfBytes_Multiply=0;
        }

    }
}
