/*
 * Shows the disclaimer text. While resumed, it registers itself as MainActivity's data handler, so
 * a Bluetooth error raised on this screen still shows an error bottom sheet. onCreate publishes
 * this fragment's manager in a static field.
 */
package com.alnenix.icarusblueplus.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.ErrorActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

public class DisclaimerFragment extends Fragment implements BluetoothDataObject {
    private final String TAG = DisclaimerFragment.class.getSimpleName();
    TextView DisclaimerText;
    /**
     * Static, so it holds the manager of the most recently created instance.
     */
    public static FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_disclaimer, container, false);
        DisclaimerText = view.findViewById(R.id.disclaimerTextView);
        DisclaimerText.setText(R.string.disclaimer_text);
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registered only between onResume and onPause. Clearing it on pause stops MainActivity
        // from calling a hidden screen.
        MainActivity.onReceiveddatahandler = this; // hook up to mainactivity.java
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.d(TAG, "onPause()");
        MainActivity.onReceiveddatahandler = null;
    }

    @Override
    public void onError(int ERROR_TYPE) {
        // Logs the code in two-digit hex, then shows an error sheet only if none is already
        // showing.
        Log.e(TAG, "error: " + String.format("%02X", ERROR_TYPE));
        if (!ErrorActivity.dialogPresenting) {
            // Show bottomsheetdialog for errors
            ErrorActivity.showErrorBottomSheet(ERROR_TYPE, getActivity());
        }
    }

    @Override
    public void onEEPROMdataChanged() {

    }

    @Override
    public void onExecuterdataChanged() {

    }
}
