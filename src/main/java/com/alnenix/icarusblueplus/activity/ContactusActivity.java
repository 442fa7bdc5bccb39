/*
 * A contact form that emails the user's name, address and description, together with device build
 * details and app identifiers, through MailService. The send button stays disabled until the
 * description has more than one character. A press starts a worker thread that checks name
 * resolution, builds an HTML body and sends it, setting mailSent only on success. A main-looper
 * handler polls that thread every 100 ms and, once it has ended, shows a result toast and closes
 * the screen on success. onCreate also checks the INTERNET permission, and while resumed the
 * activity receives MainActivity's data callbacks, handling only errors.
 */
package com.alnenix.icarusblueplus.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alnenix.icarusblueplus.MailService.MailService;
import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

import java.net.InetAddress;
import java.util.Locale;

/**
 * Activity which handles the Contact us form.
 */
public class ContactusActivity extends MyBaseActivity implements BluetoothDataObject {
    public static final String TAG = ContactusActivity.class.getSimpleName();

    /**
     * Request code passed to requestPermissions so the result can be matched to this request.
     */
    private final static int REQUEST_INTERNET = 1;
    /**
     * Written by the send thread and read by the main-thread poll once that thread has ended.
     */
    public boolean mailSent = false;

    private Button sendButton;
    private TextView subtitle;


    /**
     * Sets up the Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //checking language settings
        Locale currentlocale = Locale.getDefault();
        // The language is switched before super.onCreate and setContentView so the form's texts
        // and hints load from the active language's resources.
        if (!currentlocale.getLanguage().equals(MainActivity.Language_active)) {
            String languageToLoad = MainActivity.Language_active;
            Locale locale = new Locale(languageToLoad);
            Configuration config = new Configuration();
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.contact_us_toolbar_title);


        // The fields are assigned before the watchers and the click listener that read them are
        // attached.
        editName = findViewById(R.id.username_textview);
        editMailAddress = findViewById(R.id.mailaddress_textview);
        editDescription = findViewById(R.id.description_textview);
        sendButton = findViewById(R.id.button_send);
        subtitle = findViewById(R.id.contactus_subtitle);
        subtitle.setText(R.string.contact_us_subtitle);
        editName.setHint(R.string.contact_us__your_name_hint);
        editMailAddress.setHint(R.string.contact_us_your_email_hint);
        editDescription.setHint(R.string.contact_us_description_hint);

        sendButton.setText(R.string.contact_us_send_button);

        // Enabled later by DescriptiontextWatcher.
        sendButton.setEnabled(false);


        // check if the user enabled internet permission.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.INTERNET)) {

                // When the system says a rationale should be shown, a dialog explaining the
                // permission is posted to the main looper 100 ms later instead of a permission
                // request. Its single button dismisses it, and touches outside the dialog do not.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    final AlertDialog alertDialog = new AlertDialog.Builder(ContactusActivity.this).create();

                    alertDialog.setTitle(R.string.contact_us_permission_internet_title);
                    alertDialog.setMessage(getResources().getString(R.string.contact_us_permission_internet_message));
                    // not being able to proceed without confirming.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.contact_us_permission_internet_neg_btn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // cancels the dialog.
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }, 100);
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.INTERNET},
                        REQUEST_INTERNET);
            }
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Created on the main looper so the poll and its toasts run on the UI thread while
                // the network work runs on thr.
                final Handler handler = new Handler(Looper.getMainLooper());
                Thread thr = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The lookup and the send block on the network, so they run on this worker
                        // thread. If the name does not resolve, nothing is sent and mailSent stays
                        // false.
                        if (isInternetAvailable()) {

                            // 50 is only the starting capacity; the builder grows to fit the body.
                            StringBuilder sb = new StringBuilder(50);

                            // user input is HTML-escaped since the mail body is HTML
                            sb.append("<b>Name: </b>" + TextUtils.htmlEncode(editName.getText().toString()) + "<br>");
                            sb.append("<b>E-mail: </b>" + TextUtils.htmlEncode(editMailAddress.getText().toString()) + "<br>");
                            sb.append("<b>Description: </b>" + TextUtils.htmlEncode(editDescription.getText().toString()) + "<br>");
                            sb.append("<b>Device info: </b>" + "<br>");
                            // Build fields are inserted as the system reports them, without
                            // escaping.
                            sb.append("<b>MODEL: </b>" + Build.MODEL + "<br>");
                            sb.append("<b>ID: </b>" + Build.ID + "<br>");
                            sb.append("<b>MANUFACTURER: </b>" + Build.MANUFACTURER + "<br>");
                            sb.append("<b>BRAND: </b>" + Build.BRAND + "<br>");
                            sb.append("<b>TYPE: </b>" + Build.TYPE + "<br>");
                            sb.append("<b>USER: </b>" + Build.USER + "<br>");
                            sb.append("<b>VERSION_CODES.BASE: </b>" + Build.VERSION_CODES.BASE + "<br>");
                            sb.append("<b>VERSION.INCREMENTAL: </b>" + Build.VERSION.INCREMENTAL + "<br>");
                            sb.append("<b>VERSION.SDK: </b>" + Build.VERSION.SDK + "<br>");
                            sb.append("<b>BOARD: </b>" + Build.BOARD + "<br>");
                            sb.append("<b>BRAND: </b>" + Build.BRAND + "<br>");
                            sb.append("<b>HOST: </b>" + Build.HOST + "<br>");
                            sb.append("<b>FINGERPRINT: </b>" + Build.FINGERPRINT + "<br>");
                            sb.append("<b>VERSION.RELEASE: </b>" + Build.VERSION.RELEASE + "<br>");
                            sb.append("<b>DISPLAY: </b>" + Build.DISPLAY + "<br>");
                            sb.append("<b>HARDWARE: </b>" + Build.HARDWARE + "<br>");
                            sb.append("<b>USER: </b>" + Build.USER + "<br>");
                            sb.append("<b>APP NAME: </b>" + getResources().getString(R.string.app_name) + "<br>");
                            sb.append("<b>BRAND-ID: </b>" + getResources().getString(R.string.app_brand_id) + "<br>");

                            try {
                                // The HTML built above is passed as the last argument.
                                MailService mailer = new MailService("feedback@mail.example",
                                        "sales@company.example", "Icarus Blue 5.0 feedback",
                                        "TextBody", sb.toString());

                                mailer.sendAuthenticated();
                                // Set only once the mail has gone out. A send failure is logged
                                // in the catch below and leaves it false.
                                mailSent = true;
                            } catch (Exception e) {
                                // The exception text is logged with the message as its tag, and
                                // mailSent keeps the false value set before the thread started.
                                Log.e("Failed sending email.", e.toString());

                            }

                        }
                    }
                });
                // Reset before the thread starts so a true left over from an earlier press is not
                // reported. The check runs every 100 ms until the worker has ended, and then reads
                // what it set.
                mailSent = false;
                thr.start();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a worker that ends after 350 ms is seen alive at 100, 200 and
                        // 300 ms, and its result is read at 400 ms.
                        if (thr.isAlive()) {
                            handler.postDelayed(this, 100);
                        } else if (!mailSent) {
                            // This toast appears both when the lookup fails and when sending
                            // throws, since either leaves mailSent false.
                            Toast.makeText(ContactusActivity.this, "Internet not available", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ContactusActivity.this, "Send successfully", Toast.LENGTH_LONG).show();
                            // Only a successful send closes the form; on failure the typed text
                            // stays, so the user can press send again.
                            ContactusActivity.this.finish();
                        }
                    }
                }, 100);
            }
        });

        editName.addTextChangedListener(NametextWatcher);
        editMailAddress.addTextChangedListener(MailtextWatcher);
        editDescription.addTextChangedListener(DescriptiontextWatcher);


    }

    /**
     * When a home button is pressed we will go back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private TextWatcher NametextWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    private TextWatcher MailtextWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    private TextWatcher DescriptiontextWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables send once the description holds at least two characters, e.g. "ab" but not
            // "a". The button is not disabled again if the text is shortened later.
            if (s.length() > 1) {
                sendButton.setEnabled(true);
            }

        }
    };

    /**
     * Resolves a fixed host name to test connectivity. This blocks on the network, so it must be
     * called off the main thread, as the send thread does. Any exception, such as an unknown host
     * when offline, is logged and gives false; a resolved address gives true.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress address;
            address = InetAddress.getByName("google.com");
            return !address.equals("");
        } catch (Exception ex) {
            Log.d("MailService", ex.toString());
            return false;
        }
    }

    /**
     * Assigned in onCreate. The send thread reads their text.
     */
    public EditText editName;
    public EditText editMailAddress;
    public EditText editDescription;


    /**
     * Bind the activity to bluetooth with MainActivity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registering here and clearing in onPause routes MainActivity's callbacks to this screen
        // only while it is in the foreground.
        MainActivity.onReceiveddatahandler = this;

    }

    /**
     * Unbinds the activity with bluetooth service
     */
    @Override
    public void onPause() {
        super.onPause();
        MainActivity.onReceiveddatahandler = null;
    }

    @Override
    public void onError(int error) {
        // The error is logged as hex, e.g. 255 as "FF". The bottom sheet is shown only when
        // ErrorActivity reports no dialog presenting.
        Log.e(TAG, "error: " + String.format("%02X", error));
        if (!ErrorActivity.dialogPresenting) {
            ErrorActivity.showErrorBottomSheet(error, this);
        }

    }

    @Override
    public void onEEPROMdataChanged() {

    }

    @Override
    public void onExecuterdataChanged() {

    }
}
