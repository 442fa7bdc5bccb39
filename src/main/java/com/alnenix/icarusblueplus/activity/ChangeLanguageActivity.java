/*
 * Lets the user pick one of six app languages from a radio-button list and, after a confirmation
 * dialog, stores the choice and restarts the app. The checked state lives in the static array: the
 * static readLanguage fills it from the stored setting on every resume, and the adapter's click
 * handlers rewrite it so that one entry is true. The static adapter and activity references let
 * those static paths refresh the list and finish or relaunch the app. onCreate must run before
 * readLanguage, since it creates the adapter and sets activity. While resumed, the activity also
 * receives MainActivity's data callbacks, of which it handles only errors.
 */
package com.alnenix.icarusblueplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

import java.util.Locale;

/**
 * Activity which handles choosing preferred language for application.
 */
public class ChangeLanguageActivity extends MyBaseActivity implements BluetoothDataObject {
    public static final String TAG = ChangeLanguageActivity.class.getSimpleName();

    /**
     * Row order is the index order used everywhere: 0 English, 1 Dutch, 2 German, 3 Italian, 4
     * Spanish, 5 Portuguese. The switches in saveSetting and readLanguage hard-code these indexes,
     * so reordering or adding an entry needs the same change there and in array.
     */
    public static int Language_Array[] = {
            R.string.change_language_english,
            R.string.change_language_dutch,
            R.string.change_language_german,
            R.string.change_language_italian,
            R.string.change_language_spanish,
            R.string.change_language_portugues};

    /**
     * Checked state per row, indexed like Language_Array and equal to it in length. It is static,
     * so it is shared by the adapter, readLanguage and every instance of this activity.
     */
    public static Boolean[] array = {false, false, false, false, false, false};

    /**
     * Static so that readLanguage can call notifyDataSetChanged on it; it stays null until
     * onCreate builds it.
     */
    public static ChangeLanguageListAdapter mChangeLanguageListAdapter;
    private ListView mlistView1;
    private String Buttonnumber = "";

    /**
     * Set at the end of onCreate; the dialog's confirm button uses it to finish this screen and
     * start the relaunch.
     */
    public static Activity activity;

    /**
     * Applies the active language and sets up the language list.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // The language is switched before super.onCreate and setContentView so the toolbar title
        // and list rows are inflated from the resources of the active language. When the default
        // locale already matches, nothing is changed.
        Locale currentlocale = Locale.getDefault();
        if (!currentlocale.getLanguage().equals(MainActivity.Language_active)) {
            String languageToLoad = MainActivity.Language_active;
            Locale locale = new Locale(languageToLoad);
            Configuration config = new Configuration();
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        super.onCreate(bundle);
        setContentView(R.layout.activity_change_language);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.change_language_toolbar_title);

        mChangeLanguageListAdapter = new ChangeLanguageListAdapter(getLayoutInflater());

        mlistView1 = (ListView) findViewById(R.id.Change_language_listView);

        mlistView1.setAdapter(mChangeLanguageListAdapter);
        mlistView1.setOnItemClickListener((parent, view, position, id) ->
                Toast.makeText(getApplicationContext(), "selected Item is " + position, Toast.LENGTH_LONG).show());

        activity = this;

    }

    /**
     * Bind the activity to bluetooth with MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registering here and clearing in onPause means MainActivity's callbacks reach this
        // screen only while it is in the foreground.
        MainActivity.onReceiveddatahandler = this;
        // Re-reads the stored language on each resume, so a pick that was cancelled or never
        // confirmed does not stay checked.
        readLanguage(this);
    }

    /**
     * UnBinds activity from bluetooth for good practice.
     */
    @Override
    public void onPause() {
        super.onPause();
        MainActivity.onReceiveddatahandler = null;
    }

    /**
     * When the up button is pressed go back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Two-letter codes that are stored in the shared setting. readLanguage matches the same
     * strings literally, so a code changed here must also be changed there.
     */
    public enum Language {
        English("en"),
        Netherlands("nl"),
        Germany("de"),
        Italy("it"),
        Spain("es"),
        Portugal("pt");

        private String country_code;

        /**
         * Receives a string (country_code) and sets it the country code.
         *
         * @param language Country code to set.
         */
        Language(String language) {
            this.country_code = language;
        }

        /**
         * Gets the country code from the enum.
         *
         * @return Returns the country code of given language.
         */
        public String getCountryCode() {
            return country_code;
        }
    }

    /**
     * This handle the list with languages.
     */
    private static class ChangeLanguageListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private View.OnTouchListener listener = null;
        public String language = "";

        ChangeLanguageListAdapter(LayoutInflater inflater) {
            this.mInflater = inflater;
        }

        @Override
        public int getCount() {
            // One row per entry of Language_Array.
            return Language_Array.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in its tag, so the findViewById lookups run only
            // when a row is first inflated.
            View listViewItem = view;
            ViewHolder holder;
            Context context = parent.getContext();
            if (listViewItem == null) {
                holder = new ViewHolder();
                listViewItem = mInflater.inflate(R.layout.listview_row_radiobutton, parent, false);

                holder.textInListView = listViewItem.findViewById(R.id.textview_radiobutton);
                holder.radioButtonInListView = listViewItem.findViewById(R.id.radioButton);
                listViewItem.setTag(holder);
            } else {
                holder = (ViewHolder) listViewItem.getTag();
            }
            holder.textInListView.setText(Language_Array[position]);
            // Checked state comes from the shared array, so a recycled row shows the state for its
            // new position, not its old one.
            holder.radioButtonInListView.setChecked(array[position]);

            if (listener != null) {
                listViewItem.setOnTouchListener(listener);

            }
            // The text and the radio button do the same thing: mark only this position, redraw,
            // and ask for confirmation. The listeners are set on each bind so they capture the
            // current position of a recycled row.
            holder.textInListView.setOnClickListener(v -> {
                for (int i = 0; i < array.length; i++) {
                    if (i == position) {
                        array[i] = true;
                    } else {
                        array[i] = false;
                    }
                }
                // Redrawing first makes the chosen radio appear checked behind the dialog.
                notifyDataSetChanged();
                saveSetting(context);
            });
            holder.radioButtonInListView.setOnClickListener(v -> {
                for (int i = 0; i < array.length; i++) {
                    if (i == position) {
                        array[i] = true;
                    } else {
                        array[i] = false;
                    }
                }
                notifyDataSetChanged();
                saveSetting(context);
            });
            return listViewItem;
        }

        /**
         * Alert dialog to confirm choice of language.
         */
        public void saveSetting(Context context) {
            // Finds the true entry and maps its index to a code; index 0 and any index without a
            // case fall to English. Example: a tap on row 2 leaves only array[2] true, so language
            // becomes "de". The code is kept in the adapter's field until the confirm button reads
            // it.
            for (int i = 0; i < array.length; i++) {
                if (array[i]) {
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    switch (i) {
                        case 1:
                            language = Language.Netherlands.getCountryCode();
                            break;
                        case 2:

                            language = Language.Germany.getCountryCode();

                            break;
                        case 3:
                            language = Language.Italy.getCountryCode();
                            break;
                        case 4:
                            language = Language.Spain.getCountryCode();
                            break;
                        case 5:
                            language = Language.Portugal.getCountryCode();
                            break;
                        default:
                            language = Language.English.getCountryCode();
                            break;
                    }
                    // setupping dialog.
                    alertDialog.setTitle(R.string.change_language_alertdialog_title);
                    alertDialog.setMessage(context.getResources().getString(R.string.change_language_alertdialog_message));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.change_language_alertdialog_btn_pos), (dialog, which) -> {
                        // On confirm, the code is written to shared settings under
                        // MainActivity.savedLanguage before both activities finish. The package's
                        // launch intent then starts the app again from its entry screen.
                        Functions.saveSharedSetting(context, MainActivity.savedLanguage, language);
                        activity.finish();
                        MainActivity.mainActivity.finish();

                        Intent refresh = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        activity.startActivity(refresh);

                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.change_language_alertdialog_btn_neg), (dialog, which) -> {
                        // On cancel, readLanguage restores the marks from the stored setting, so
                        // the previous language shows as checked again.
                        readLanguage(context);
                        // cancels the dialog.
                        dialog.dismiss();
                    });
                    alertDialog.show();

                }
            }


        }

        private static class ViewHolder {

            private TextView textInListView;
            private RadioButton radioButtonInListView;
        }

        View.OnClickListener settingsButton_1Listener = v -> {

        };
    }

    /**
     * Clears every mark and sets the one for the stored code. An empty string (nothing stored yet)
     * or any unknown code checks English. Example: "it" sets array[3]. It ends by refreshing the
     * list, so the adapter must already exist.
     */
    public static void readLanguage(Context context) {
        String language = Functions.readSharedSetting(context, MainActivity.savedLanguage, "");


        for (int i = 0; i < array.length; i++) {
            array[i] = false;
        }

        switch (language) {
            case "nl":
                array[1] = true;
                break;
            case "de":

                array[2] = true;

                break;
            case "it":
                array[3] = true;
                break;
            case "es":
                array[4] = true;
                break;
            case "pt":
                array[5] = true;

                break;
            default:
                array[0] = true;
                break;
        }

        mChangeLanguageListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int error) {
        // The error code is logged as at least two hex digits, e.g. 10 as "0A". The bottom sheet
        // opens only when ErrorActivity reports no dialog presenting, so errors do not stack
        // sheets.
        Log.e(TAG, "error: " + String.format("%02X", error));
        if (!ErrorActivity.dialogPresenting) {
            ErrorActivity.showErrorBottomSheet(error, this);
        }
    }

    @Override
    public void onEEPROMdataChanged() {
        //not in use.
    }

    @Override
    public void onExecuterdataChanged() {
        //not in use.
    }
}
