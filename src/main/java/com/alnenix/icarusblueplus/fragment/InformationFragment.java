/*
 * Shows an information screen made of two lists: a three-row help list whose taps open the online
 * manual, the contact screen or the website, and a five-row list with device versions, the device
 * MAC address and the app version. The fragment sets itself as MainActivity.onReceiveddatahandler
 * in onCreate and onResume and clears it in onPause, so MainActivity's data and error callbacks
 * reach it only while it is the registered handler. When a device is connected, onResume sends a
 * read request for the executer version data. onExecuterdataChanged redraws the info list, and its
 * getView reads the current values from MainActivity.receivers. Errors open ErrorActivity's bottom
 * sheet unless one is already showing.
 */
package com.alnenix.icarusblueplus.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.ContactusActivity;
import com.alnenix.icarusblueplus.activity.ErrorActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.UserManualActivity;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;
import com.alnenix.icarusblueplus.version.Version;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class InformationFragment extends Fragment implements BluetoothDataObject {
    public FragmentManager fragmentManager;
    /**
     * mlistView1 holds the help list (HelpListAdapter) and mlistView2 the information list
     * (InformationListAdapter). Both are found in onCreateView and get their adapters and click
     * listeners in onActivityCreated.
     */
    ListView mlistView1;
    ListView mlistView2;

    private HelpListAdapter mHelpListAdapter = null;
    private InformationListAdapter mInformationListAdapter = null;

    private final String TAG = InformationFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get a reference to the fragment manager
        fragmentManager = getFragmentManager();
        // Registering here as well as in onResume makes this fragment the handler from creation
        // on. The field is one shared static, so whichever fragment registered last receives the
        // callbacks.
        MainActivity.onReceiveddatahandler = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflatedView = inflater.inflate(R.layout.fragment_information, container, false);
        mlistView1 = (ListView) inflatedView.findViewById(R.id.information_listView1);
        mlistView2 = (ListView) inflatedView.findViewById(R.id.information_listView2);
        // The information list is enabled explicitly so its rows can be tapped, which routes to
        // onListviewItemClick_2.
        mlistView2.setEnabled(true);
        return inflatedView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After the fragment's activity is just created, we can complete the
        // rest of the fragment setup, which is listener setup
        mHelpListAdapter = new HelpListAdapter(getActivity().getLayoutInflater());
        mInformationListAdapter = new InformationListAdapter(getActivity().getLayoutInflater(), getContext());
        // Each list forwards the row position unchanged, so the positions tested in the click
        // handlers match the row order set in each adapter's getView.
        mlistView1.setAdapter(mHelpListAdapter);
        mlistView2.setAdapter(mInformationListAdapter);
        mlistView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListviewItemClick_1(view, position, id);
            }
        });
        mlistView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListviewItemClick_2(view, position, id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.onReceiveddatahandler = this;
        // request the executer version data
        if (MainActivity.DeviceConnected_flg) {
            // Asks the executer module for data starting at the VersionHAL offset with a count of
            // 32. The displayed values are read again from MainActivity.receivers whenever
            // onExecuterdataChanged redraws the list.
            Functions.send_read_multi(MainActivity.Module.Executer.getValue(), MainActivity.Executer.VersionHAL.getValue(), 32);

            //get the values
            int eeprom_version = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.EepromVersionAddressOffset.getValue(), 2);

            // The EEPROM version is read with a size argument of 2 from the data held in
            // MainActivity.receivers. It is only logged and is not shown in either list.
            Log.d(TAG, "EEPROMversie: " + eeprom_version);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "              onPause()");
        // Clearing the shared handler stops callbacks while the fragment is paused; onResume sets
        // it again.
        MainActivity.onReceiveddatahandler = null;
    }


    /**
     * Handles taps on the help list, where i is the row position 0 to 2 in the order
     * HelpListAdapter.getView sets the titles. Row 0 opens UserManualActivity only when
     * isNetworkAvailable is true and otherwise shows a long toast. Row 1 opens ContactusActivity.
     * Row 2 hands the app_website string to whatever app handles ACTION_VIEW for that URI. Any
     * other position does nothing.
     */
    public void onListviewItemClick_1(View view, int i, long l) {
        if (i == 0) {
            if (isNetworkAvailable())
            {
                Intent intent = new Intent(getActivity(), UserManualActivity.class);
                startActivity(intent);
            }
            else
            {
                Toast.makeText(getActivity(), R.string.information_online_manual_not_connected, Toast.LENGTH_LONG).show();
            }

        }

        if (i == 1) {
            Intent intent = new Intent(getActivity(), ContactusActivity.class);
            startActivity(intent);
        }

        if (i == 2) {
            String lang = Locale.getDefault().getLanguage();
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_website)));
            startActivity(myIntent);
        }
    }

    /**
     * Returns true only when the ConnectivityManager reports an active network that is connected.
     * With no active network, getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * EEPROM updates change nothing on this screen.
     */
    @Override
    public void onEEPROMdataChanged() {

    }

    @Override
    public void onExecuterdataChanged() {
        // notifyDataSetChanged makes the ListView call InformationListAdapter.getView again, which
        // re-reads the version values. This relies on onActivityCreated having created the
        // adapter.
        mInformationListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(final int error) {
        // The error code is logged as at least two uppercase hex digits, for example 10 becomes
        // "0A" and 300 becomes "12C".
        Log.e(TAG, "error: " + String.format("%02X", error));
        //is the error dialog presenting at this moment?

            if (!ErrorActivity.dialogPresenting) {   // not showing --> execute
                // ErrorActivity.dialogPresenting is checked first, so a burst of errors opens one
                // bottom sheet instead of several.
                ErrorActivity.showErrorBottomSheet(error, getActivity());
            }

    }

    /**
     * Taps on the information list arrive here and are ignored.
     */
    public void onListviewItemClick_2(View view, int i, long l) {

    }

    /**
     * Backs the information list with five fixed rows. Positions 0 to 3 show the HAL, application
     * and softdevice versions and the serial number of the connected device, and position 4 shows
     * the app version. getItem and getItemId both return the position itself.
     */
    private static class InformationListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        Context context;

        InformationListAdapter(LayoutInflater inflater, Context context) {
            mInflater = inflater;
            this.context = context;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Name and value are shown side by side in the same row
            ViewHolder holder = new ViewHolder();
            // Every call inflates a new row instead of reusing convertView, so each redraw after
            // notifyDataSetChanged builds rows with the current values. The holder only groups the
            // two TextViews for this call.
            View view = mInflater.inflate(R.layout.listview_row_text, parent, false);
            holder.textInListViewLeft = (TextView) view.findViewById(R.id.title3);
            holder.textInListViewRight = (TextView) view.findViewById(R.id.titleright);
            // Sets the left text "Name"
            if (position == 0) {
                holder.textInListViewLeft.setText(R.string.information_help_version_hal);
            }

            if (position == 1) {
                holder.textInListViewLeft.setText(R.string.information_help_version_application);
            }

            if (position == 2) {
                holder.textInListViewLeft.setText(R.string.information_help_version_softdevice);
            }

            if (position == 3) {
                holder.textInListViewLeft.setText(R.string.information_help_version_serialnumber);
            }

            if (position == 4) {
                holder.textInListViewLeft.setText(R.string.information_help_app_version);
                // The right text set here for position 4 is replaced at the end of getView by
                // Version.GetNC().
                holder.textInListViewRight.setText("59.0");

            }


            if (MainActivity.DeviceConnected_flg) {
                // Rows 0 to 2 are read with a size of 4 from the executer module at the matching
                // version offset of the connected device. HAL and application versions print in
                // decimal and the softdevice version as hex with at least two digits, so 140 shows
                // as "8C".
                if (position == 0) {
                    // Sets the right text "Value"
                    int version_HAL = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Executer.getValue(), MainActivity.Executer.VersionHAL.getValue(), 4);
                    holder.textInListViewRight.setText(String.valueOf(version_HAL));
                }
                if (position == 1) {
                    int version_application = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Executer.getValue(), MainActivity.Executer.VersionApplication.getValue(), 4);
                    holder.textInListViewRight.setText(String.valueOf(version_application));

                }
                if (position == 2) {
                    int version_softdevice = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Executer.getValue(), MainActivity.Executer.VersionSoftdevice.getValue(), 4);
                    holder.textInListViewRight.setText(String.format("%02X", version_softdevice));
                }
                if (position == 3) {
                    // The serial number row shows the connected receiver's MAC address converted
                    // to text.
                    holder.textInListViewRight.setText(String.valueOf(MainActivity.receivers.get_Receiver(MainActivity.ConnectedDevicePosition).getMACaddress()));
                }
            } else {
                // Without a connection, rows 0 to 3 show the not-connected string, and because
                // each row is freshly inflated no earlier value remains visible.
                if (position == 0) {
                    holder.textInListViewRight.setText(R.string.information_help_not_connected);
                }
                if (position == 1) {
                    holder.textInListViewRight.setText(R.string.information_help_not_connected);
                }
                if (position == 2) {
                    holder.textInListViewRight.setText(R.string.information_help_not_connected);
                }
                if (position == 3) {
                    holder.textInListViewRight.setText(R.string.information_help_not_connected);
                }
            }
            // This runs after both branches, so the app version row shows the same text whether or
            // not a device is connected.
            if (position == 4) {
                holder.textInListViewRight.setText(String.valueOf(Version.GetNC()));
            }
            return view;
        }

        /**
         * Returns the last-modified time of the installed APK file at ApplicationInfo.sourceDir,
         * formatted as day-month-year with 24-hour time. SimpleDateFormat uses the default locale
         * and time zone. Any exception, such as the package not being found, leaves returnVal at
         * its initial value.
         */
        public static String getAppTimeStamp(Context context) {
            String returnVal = "";
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai;
                ai = pm.getApplicationInfo(context.getPackageName(), 0);
                File appFile = new File(ai.sourceDir);
                long time = appFile.lastModified();
                Format formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                returnVal = formatter.format(time);
            } catch (Exception e) {
            }

            return returnVal;
        }


        static class ViewHolder {
            TextView textInListViewLeft;
            TextView textInListViewRight;
        }

        public class Holder {
            TextView tv;
        }
    }

    /**
     * Backs the help list with three rows titled online manual, contact us and website. This row
     * order must stay in step with onListviewItemClick_1, which acts on the same positions.
     */
    private static class HelpListAdapter extends BaseAdapter {
        Context context;
        private final LayoutInflater mInflater;
        private View.OnTouchListener listener = null;

        HelpListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            // Inflates a fresh image row on every call and stores the holder as the row's tag.
            View view = mInflater.inflate(R.layout.listview_row_image, parent, false);
            holder.textInListView = (TextView) view.findViewById(R.id.title3);
            holder.imageInListView = (ImageView) view.findViewById(R.id.imageView);
            view.setTag(holder);

            // Sets the text "Name"
            if (position == 0) {
                holder.textInListView.setText(R.string.information_help_online_user_manual);
            }

            if (position == 1) {
                holder.textInListView.setText(R.string.information_help_contact_us);
            }

            if (position == 2) {
                holder.textInListView.setText(R.string.information_help_visit_our_website);
            }

            // The touch listener is attached only when one has been set on the adapter; it starts
            // out null.
            if (listener != null) {

                view.setOnTouchListener(listener);
            }

            return view;

        }

        //inner classes
        static class ViewHolder {
            TextView textInListView;
            ImageView imageInListView;
        }
    }


}
