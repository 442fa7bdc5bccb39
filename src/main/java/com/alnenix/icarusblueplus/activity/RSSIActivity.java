/*
 * Shows three one-byte module settings (receiver RSSI, transmitter RSSI and a hysterese value). It
 * reads them from the connected device when the screen opens, and sends them back from the Write
 * button or when the screen pauses. onCreate starts a 100 ms timer whose task walks a step counter
 * on the UI thread: a request, a multi-read request, then a parse of the reply into the int fields
 * and the text boxes, after which it stops. Text watchers parse each box into its int field and,
 * from Android O, move the matching seek bar, whose listener writes the value back as text. The
 * Read button runs a second 50 ms step timer that sends six pairs of read requests at offsets 126
 * apart.
 */
package com.alnenix.icarusblueplus.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.functions.Functions;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class RSSIActivity extends MyBaseActivity {
    private final String TAG = RSSIActivity.class.getSimpleName();

    /**
     * Boxes holding the values as decimal text; a watcher on each parses it into the matching int
     * field below.
     */
    private EditText receiverRSSI, transmitterRSSI;
    /**
     * From Android O these bars mirror the boxes in both directions; below O they are hidden and
     * disabled.
     */
    private SeekBar receiverSeekbar, transmitterSeekbar, hystereseSeekbar;
    /**
     * onCreate overwrites these titles with a notice when no device is connected.
     */
    private TextView receiverTitle, transmitterTitle, hystereseTitle;
    private EditText hysterese;

    private Button read_eepromButton, write_eepromButton;


    /**
     * Timer_Step picks the switch case the read task runs on its next tick and rises by one per
     * step; startTimer resets both values to 0.
     */
    private int Timer_value, Timer_Step;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Same roles as the pair above, for the Read button's timer.
     */
    private int EEPROMTimer_value = 0, EEPROMTimer_Step = 0;
    private Timer EEPROMtimer;
    private TimerTask EEPROMtimerTask;

    /**
     * These are the values onPause and the Write button write, each cast to one byte, so only the low 8 bits are kept;
     * for example 300 becomes 44.
     */
    private int ReceiverRSSI_int = 0, TransmitterRSSI_int = 0, Hysterese_int = 0;

    /**
     * The start methods set these flags and the stop methods clear them. Each start method does
     * nothing while its flag is set. Each posted UI runnable checks its flag again, because a tick
     * already queued by runOnUiThread can still run after Timer.cancel.
     */
    private boolean TimerRunning_flg = false, EEPROMTimerRunning_flg = false;

//=============================== OnCreate =======================================================

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes MainActivity.Language_active the default locale and pushes it into the resource
        // configuration before setContentView, so the layout inflates with that language's
        // strings; when the languages already match, the configuration is left alone.
        if (!Locale.getDefault().getLanguage().equals(MainActivity.Language_active)) {
            Locale myLocale = new Locale(MainActivity.Language_active);
            Configuration conf = new Configuration();
            Locale.setDefault(myLocale);
            conf.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        }


        setContentView(R.layout.activity_rssi);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow leads to onSupportNavigateUp, which goes back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        receiverRSSI = (EditText) findViewById(R.id.value_receiver_rssi);
        transmitterRSSI = (EditText) findViewById(R.id.value_transmitter_rssi);

        receiverSeekbar = (SeekBar) findViewById(R.id.receiver_seekBar);
        transmitterSeekbar = (SeekBar) findViewById(R.id.transmitter_seekBar);

        receiverTitle = (TextView) findViewById(R.id.title_receiver_rssi);
        transmitterTitle = (TextView) findViewById(R.id.title_transmitter_rssi);

        hysterese = (EditText) findViewById(R.id.value_hysterese);
        hystereseTitle = (TextView) findViewById(R.id.title_hysterese);
        hystereseSeekbar = (SeekBar) findViewById(R.id.hysterese_seekBar);

        read_eepromButton = (Button) findViewById(R.id.read_eeprom_button);
        write_eepromButton = (Button) findViewById(R.id.write_eeprom_button);




        //---------------------------------------------------------------------------

        startTimer();

//----------------------------------------------------------------------------------------
        if (!MainActivity.DeviceConnected_flg) {
            // By this point the read timer has already started, even without a connection; only
            // the titles report the missing device.
            receiverTitle.setText("not connected");
            transmitterTitle.setText("not connected");
            hystereseTitle.setText("not connected");
        }



        read_eepromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Does nothing while an earlier Read sequence is still running, because
                // startEEPROMTimer checks its flag.
                startEEPROMTimer();

            }
        });

        write_eepromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Uses the same first argument, 17, as the read timer's step 1, and the same byte
                // order (receiver, transmitter, hysterese) in which step 2 unpacks the reply.
                Functions.send_write_EEPROM_array(17,
                        new byte[]{(byte) ReceiverRSSI_int,(byte) TransmitterRSSI_int,(byte) Hysterese_int});
            }
        });


//----------------------------------------------------------------------------------------


        receiverRSSI.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Integer.parseInt throws on an empty box or on text such as "-". The empty catch
                // then leaves ReceiverRSSI_int at its previous value, so clearing the box does not
                // zero the value sent later.
                try {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // setProgress keeps the bar inside its own range. When the progress
                        // actually changes, the bar's listener rewrites this box with the bar's
                        // value and re-enters this watcher. The inner call stops there, because
                        // setting the same progress again reports no change.
                        receiverSeekbar.setProgress(Integer.parseInt(s.toString()));
                        }
                    ReceiverRSSI_int = Integer.parseInt(s.toString());
                    // Keeps the cursor at the end after the seek bar or the read timer replaces
                    // the text.
                    receiverRSSI.setSelection(s.length());

                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });


        transmitterRSSI.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Same parse, bar sync and cursor handling as the receiver box; a failed parse
                // leaves TransmitterRSSI_int unchanged.
                try {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        transmitterSeekbar.setProgress(Integer.parseInt(s.toString()));
                        }

                    TransmitterRSSI_int = Integer.parseInt(s.toString());
                    transmitterRSSI.setSelection(s.length());

                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });



        hysterese.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Same handling as the other two boxes; a failed parse leaves Hysterese_int
                // unchanged.
                try {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        hystereseSeekbar.setProgress(Integer.parseInt(s.toString()));
                        }

                    Hysterese_int = Integer.parseInt(s.toString());
                    hysterese.setSelection(s.length());

                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });



//-----------------------------------------------------------------------------------------------------------------

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The seek bar listeners are attached only from Android O, matching the watchers,
            // which call setProgress only there.
            if (receiverSeekbar != null) {
                receiverSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser is ignored, so this also runs when a watcher calls setProgress.
                        // The value is copied into the box, and the box's watcher then updates
                        // ReceiverRSSI_int.
                        receiverRSSI.setText(String.valueOf(progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            if (transmitterSeekbar != null) {
                transmitterSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // As with the receiver bar, every progress change, whether from the user
                        // or from setProgress, becomes text in the transmitter box.
                        transmitterRSSI.setText(String.valueOf(progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            if (hystereseSeekbar != null) {
                hystereseSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Every progress change becomes text in the hysterese box, whose watcher
                        // then sets Hysterese_int.
                        hysterese.setText(String.valueOf(progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

        } else {

            // версии ниже Oreo - невидимые сикбары
            receiverSeekbar.setVisibility(View.INVISIBLE);
            transmitterSeekbar.setVisibility(View.INVISIBLE);
            hystereseSeekbar.setVisibility(View.INVISIBLE);

            // Disabled as well as hidden so they take no input; on these versions the boxes alone
            // set the int fields.
            receiverSeekbar.setEnabled(false);
            transmitterSeekbar.setEnabled(false);
            hystereseSeekbar.setEnabled(false);
        }

    }  //------------------------- on Create

    @Override
    public boolean onSupportNavigateUp() {


        // Returning true tells the support library that the up navigation was handled.
        this.onBackPressed();

        return true;
    }


    @Override
    public void onPause() {
        super.onPause();

        // The fields hold 0 until step 2 of the read timer has parsed a reply, so nothing is
        // written while that read is still running.
        if (TimerRunning_flg) {
            return;
        }
        // The no-argument Handler uses the looper of the calling thread. onPause runs on the main
        // thread, so the delayed send runs there too.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sends the three current values with 17 as the first argument, the same number
                // step 1 of the read timer uses. The Handler posts the send 100 ms after the pause.
                Functions.send_write_EEPROM_array(17,
                        new byte[]{(byte) ReceiverRSSI_int,(byte) TransmitterRSSI_int,(byte) Hysterese_int});
                          }
        }, 100);
    }




    private void startTimer() {
        //set a new Timer
        if (!TimerRunning_flg)
        {
            // Each start needs a fresh Timer, because stoptimertask cancels the old one and a
            // cancelled Timer cannot schedule again.
            timer = new Timer();
            //initialize the TimerTask's job
            initializeTimerTask();
            TimerRunning_flg = true;
            Timer_value = 0;
            Timer_Step = 0;
            // The first tick comes after 100 ms, then one every 100 ms. With one step per tick,
            // the two requests go out at about 100 and 200 ms, and the reply is parsed at about
            // 300 ms.
            timer.schedule(timerTask, 100, 100);
        }
    }


    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            // cancel stops further ticks but does not remove a runnable already queued on the UI
            // thread; clearing the flag below makes such a runnable do nothing.
            timer.cancel();
            timer = null;
        }
        TimerRunning_flg = false;
    }


    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // TimerTask.run is called on the Timer's own background thread. runOnUiThread
                // moves each step to the UI thread, because step 2 sets text on views.
                runOnUiThread(new Runnable() {
                    public void run() {
                        //здесь код выполняемый в UI потоке
                        if (TimerRunning_flg) {

                            Log.d(TAG, "               Timer_value = " + Timer_value + " Timer_Step = " + Timer_Step);

                            // Steps 0 and 1 only send and do not wait for an answer; the next tick
                            // simply moves on to the following step.
                            switch (Timer_Step) {

                                case 0:                         //  запрос пакетом 4-х байт
                                    Functions.send_read_EEPROM(4, 0);
                                    Timer_Step++;
                                    break;

                                case 1:

                                    // Sends the Eeprom module value with 17 and 3; step 2 reads
                                    // back with the same module, 17 and 3.
                                    Functions.send_read_multi(MainActivity.Module.Eeprom.getValue(), 17, 3);
                                    Timer_Step++;
                                    break;

                                case 2:                           //парсинг принятых байтов
                                    // Looks up the data for the device at
                                    // MainActivity.ConnectedDevicePosition. Indexes 0 to 2 hold
                                    // receiver, transmitter and hysterese in that order.
                                    byte[] array = MainActivity.receivers.readArray(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), 17, 3);

                                    // Java bytes are signed, so each value widens to an int from
                                    // -128 to 127. A stored 0xC8 arrives as -56, and the (byte)
                                    // casts on write turn it back into the same byte.
                                    ReceiverRSSI_int = array[0];
                                    TransmitterRSSI_int = array[1];
                                    Hysterese_int = array[2];

                                    Log.d(TAG, "Receiver: " + ReceiverRSSI_int + " Transmitter: " + TransmitterRSSI_int + " Hyster: " + Hysterese_int );


                                    // Each setText fires that box's watcher. From Android O the
                                    // watcher moves the seek bar, and it parses the text into the
                                    // same int field again.
                                    receiverRSSI.setText(String.valueOf(ReceiverRSSI_int));
                                    transmitterRSSI.setText(String.valueOf(TransmitterRSSI_int));
                                    hysterese.setText(String.valueOf(Hysterese_int));

                                    // The read runs once per onCreate. Stopping here also clears
                                    // TimerRunning_flg, which lets onPause send the values from
                                    // then on.
                                    stoptimertask();

                                    break;

                            }
                        }
                    }
                });
            }
        };
    }

//-------------------------------------------------------------------------    Таймер чтения данных с шести блоков модуля

    private void startEEPROMTimer() {
        //установка нового Timer
        if (!EEPROMTimerRunning_flg)
        {
            EEPROMtimer = new Timer();
            //initialize the TimerTask's job
            initializeEEPROMTimerTask();
            EEPROMTimerRunning_flg = true;
            EEPROMTimer_value = 0;
            EEPROMTimer_Step = 0;
            // The first tick comes after 100 ms, then one every 50 ms. Steps 0 to 11 go out
            // between about 100 and 650 ms, and step 12, at about 700 ms, stops the timer.
            EEPROMtimer.schedule(EEPROMtimerTask, 100, 50);
        }
    }

    public void stopEEPROMtimertask() {
        //stop the timer, if it's not already null
        if (EEPROMtimer != null) {
            // As with the read timer, the cancelled Timer is dropped and the next start builds a
            // new one.
            EEPROMtimer.cancel();
            EEPROMtimer = null;
        }
        EEPROMTimerRunning_flg = false;
    }


    public void initializeEEPROMTimerTask() {
        EEPROMtimerTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    // The flag check below drops a tick that was queued before stopEEPROMtimertask
                    // ran.
                    public void run() {
                        //здесь код выполняемый в UI потоке
                        if (EEPROMTimerRunning_flg) {

                            Log.d(TAG, "               EEPROMTimer_value = " + EEPROMTimer_value + " EEPROMTimer_Step = " + EEPROMTimer_Step);


                            // Each even step calls send_read_EEPROM with 127 and an offset from
                            // EEPROMCRC32Offset that grows by 126 per block (0, 126, 252, 378,
                            // 504, 630). The next odd step sends send_read_multi for the Eeprom
                            // module with 16 and 126. For example, step 6 requests block 3 at
                            // offset +378 and step 7 follows it.
                            switch (EEPROMTimer_Step) {

                                case 0:                         //  запрос блока 0
                                    Functions.send_read_EEPROM(127, MainActivity.AddressOffset.EEPROMCRC32Offset.getValue());
                                    EEPROMTimer_Step++;
                                    break;

                                case 1:

                                    Functions.send_read_multi(MainActivity.Module.Eeprom.getValue(), 16, 126);
                                    EEPROMTimer_Step++;
                                    break;

                                case 2:                         //  запрос блока 1
                                    Functions.send_read_EEPROM(127, MainActivity.AddressOffset.EEPROMCRC32Offset.getValue() + 126);
                                    EEPROMTimer_Step++;
                                    break;

                                case 3:

                                    Functions.send_read_multi(MainActivity.Module.Eeprom.getValue(), 16, 126);
                                    EEPROMTimer_Step++;
                                    break;

                                case 4:                         //  запрос блока 2
                                    Functions.send_read_EEPROM(127, MainActivity.AddressOffset.EEPROMCRC32Offset.getValue() + 252);
                                    EEPROMTimer_Step++;
                                    break;

                                case 5:

                                    Functions.send_read_multi(MainActivity.Module.Eeprom.getValue(), 16, 126);
                                    EEPROMTimer_Step++;
                                    break;

                                case 6:                         //  запрос блока 3
                                    Functions.send_read_EEPROM(127, MainActivity.AddressOffset.EEPROMCRC32Offset.getValue() + 378);
                                    EEPROMTimer_Step++;
                                    break;

                                case 7:

                                    Functions.send_read_multi(MainActivity.Module.Eeprom.getValue(), 16, 126);
                                    EEPROMTimer_Step++;
                                    break;

                                case 8:                         //  запрос блока 4
                                    Functions.send_read_EEPROM(127, MainActivity.AddressOffset.EEPROMCRC32Offset.getValue() + 504);
                                    EEPROMTimer_Step++;
                                    break;

                                case 9:

                                    Functions.send_read_multi(MainActivity.Module.Eeprom.getValue(), 16, 126);
                                    EEPROMTimer_Step++;
                                    break;

                                case 10:                         //  запрос блока 5
                                    Functions.send_read_EEPROM(127, MainActivity.AddressOffset.EEPROMCRC32Offset.getValue() + 630);
                                    EEPROMTimer_Step++;
                                    break;

                                case 11:

                                    Functions.send_read_multi(MainActivity.Module.Eeprom.getValue(), 16, 126);
                                    EEPROMTimer_Step++;
                                    break;

                                case 12:
                                    // Step 12 ends the sequence and clears EEPROMTimerRunning_flg,
                                    // so the Read button can start it again.
                                    stopEEPROMtimertask();
                                    break;
                            }

                        }


                    }
                });
            }
        };
    }


}
