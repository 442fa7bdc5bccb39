/*
 * Lists the device's outputs, one row per output. The row count is read once from the IO module
 * when the fragment is created and is capped at 32. Tapping a row opens TimerSettingsActivity and
 * a long press opens OutputSettingsActivity, each given the 1-based output number as the
 * "buttonNr" extra. The fragment is MainActivity.onReceiveddatahandler between onResume and
 * onPause. Its data callbacks do nothing, and errors open ErrorActivity's bottom sheet unless one
 * is already showing.
 */
package com.alnenix.icarusblueplus.fragment;

import android.content.Context;
import android.content.Intent;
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

import androidx.fragment.app.Fragment;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.ErrorActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.OutputSettingsActivity;
import com.alnenix.icarusblueplus.activity.TimerSettingsActivity;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

import java.util.ArrayList;

public class OutputsFragment extends Fragment  implements BluetoothDataObject {
    private final String TAG = OutputsFragment.class.getSimpleName();
    private ListView listViewOutputs;
    private OutputsGridAdapter outputsGridAdapter = null;
    private int NumOutputs = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set number of outputs
        NumOutputs = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.IO.getValue(), MainActivity.IO.NumOutputs.getValue(), 1);
        Log.d(TAG, "NumOutputs: " + NumOutputs);
        // Counts above 32 are cut to 32, so a reported 40 gives 32 rows; smaller values pass
        // through unchanged.
        if (NumOutputs > 32)
        {
            NumOutputs = 32;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_outputs, container, false);
        listViewOutputs = (ListView) inflatedView.findViewById(R.id.listView_outputs);
        // The adapter receives the count by value, so it must be created after onCreate has set
        // NumOutputs.
        outputsGridAdapter = new OutputsGridAdapter(getLayoutInflater(), getActivity(), NumOutputs);
        listViewOutputs.setAdapter(outputsGridAdapter);
        listViewOutputs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent myIntent = new Intent(getActivity(),TimerSettingsActivity.class);
                // Row positions start at 0 but output numbers start at 1, so the first row sends
                // buttonNr 1.
                myIntent.putExtra("buttonNr",position+1);
                startActivity(myIntent);
            }
        });
        // Press and hold: the output's settings (behaviour, timer, hide).
        listViewOutputs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), OutputSettingsActivity.class).putExtra("buttonNr", position + 1));
                // Returning true consumes the long press, so the click listener does not also fire
                // and open TimerSettingsActivity.
                return true;
            }
        });

        return inflatedView;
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
    public void onEEPROMdataChanged() {

    }

    @Override
    public void onExecuterdataChanged() {

    }

    @Override
    public void onError(final int error) {
        Log.e(TAG, "error: " + String.format("%02X", error));
        //is the error dialog presenting at this moment?

            if (!ErrorActivity.dialogPresenting) {   // not showing --> execute

                // The dialogPresenting check keeps a burst of errors from opening several bottom
                // sheets.
                ErrorActivity.showErrorBottomSheet(error, getActivity());

            }

    }


    /**
     * Adapter with NumOutputs rows, where getItem and getItemId return the position itself.
     */
    private static class OutputsGridAdapter extends BaseAdapter {
        private View.OnTouchListener listener = null;
        private ArrayList<String> selectedStrings = new ArrayList<>();
        private int NumOutputs = 0;
        private LayoutInflater mInflater;
        private Context context;

        OutputsGridAdapter(LayoutInflater inflater, Context context, int NumbOfChannels)
        {
            mInflater = inflater;
            this.context = context;
            this.NumOutputs = NumbOfChannels;
        }

        @Override
        public int getCount() {
            return NumOutputs;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuse the row view and its holder when possible
            ViewHolder holder;
            View view = convertView;
            // A new row and holder are made only when no recycled view is passed in. Otherwise the
            // holder stored in the view's tag is reused, so the child views are not looked up
            // again.
            if (view == null) {
                holder = new ViewHolder();

                view = mInflater.inflate(R.layout.listview_row_image, parent, false);
                holder.textInListView = (TextView) view.findViewById(R.id.title3);
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (view != null) {
                    // Each row is titled with the output_settings_text_in_listview text, a space
                    // and the 1-based number, so position 2 ends in " 3".
                    holder.textInListView.setText(context.getResources().getText(R.string.output_settings_text_in_listview) + " " + (position + 1));
            }
            return view;
        }


        // inner class
        private static class ViewHolder {
            private ImageView imageView;
            private TextView textInListView;
        }
    }
}
