/*
 * Shows the privacy policy as one scrollable block of text built from string resources, and while
 * resumed registers itself as MainActivity's static receiver of Bluetooth callbacks. onResume
 * installs it and onPause removes it, so callbacks reach it only between those two calls.
 * Data-change callbacks do nothing, and errors open the shared error sheet.
 */
package com.alnenix.icarusblueplus.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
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

public class PrivacyPolicyFragment extends Fragment implements BluetoothDataObject{
    private final String TAG = PrivacyPolicyFragment.class.getSimpleName();

    TextView privacyPolicy_text;
    /**
     * Static and reassigned in every onCreate, so it holds the manager of whichever instance was
     * created last.
     */
    public static FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_privacy_policy, container, false);

        privacyPolicy_text = v.findViewById(R.id.privacy_policy_text);
        // The text is built in order: part1_1, then the app name set off by a space and a quote on
        // each side, then part1_2 and parts 2 to 8 appended with no separators of their own.
        privacyPolicy_text.setText(getResources().getText(R.string.privacy_policy_part1_1));
        privacyPolicy_text.append(" '");
        privacyPolicy_text.append(getResources().getText(R.string.privacy_policy_app_name));
        privacyPolicy_text.append("' ");
        privacyPolicy_text.append(getResources().getText(R.string.privacy_policy_part1_2));
        privacyPolicy_text.append(getResources().getText(R.string.privacy_policy_part2));
        privacyPolicy_text.append(getResources().getText(R.string.privacy_policy_part3));
        privacyPolicy_text.append(getResources().getText(R.string.privacy_policy_part4));
        privacyPolicy_text.append(getResources().getText(R.string.privacy_policy_part5));
        privacyPolicy_text.append(getResources().getText(R.string.privacy_policy_part6));
        privacyPolicy_text.append(getResources().getText(R.string.privacy_policy_part7));
        privacyPolicy_text.append(getResources().getText(R.string.privacy_policy_part8));
        // Lets the TextView scroll its own content, since the whole policy sits in this one view.
        privacyPolicy_text.setMovementMethod(new ScrollingMovementMethod());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.onReceiveddatahandler = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        MainActivity.onReceiveddatahandler = null;

    }

    @Override
    public void onExecuterdataChanged() {
        // Do nothing
    }

    @Override
    public void onEEPROMdataChanged() {
        // Do nothing
    }

    @Override
    public void onError(int status) {
        // Status is printed as at least two uppercase hex digits, so 10 becomes 0A.
        Log.e(TAG, "error: " + String.format("%02X", status));
        // Opens the sheet only when none is already showing, so repeated errors do not stack
        // dialogs.
        if (ErrorActivity.dialogPresenting != true) {
            ErrorActivity.showErrorBottomSheet(status, getActivity());
        }
    }
}
