/*
 * Lists five button grid options, each with a checkbox, in the active theme and language. Tapping
 * an option's text opens PreviewGridActivity with that row's position as the "griditemclicked"
 * extra, and tapping its checkbox makes it the single checked row. The checked state lives only in
 * the adapter instance, which onCreate builds fresh, so every row starts unchecked each time the
 * screen is created.
 */
package com.alnenix.icarusblueplus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This activity requests to select the ButtonGrid of preference.
 */
public class ChooseButtonGridActivity extends MyBaseActivity {

    // Gridlist items
    private static final int[] Gridlist_Array = {
            R.string.choose_button_grid_option_1,
            R.string.choose_button_grid_option_2,
            R.string.choose_button_grid_option_3,
            R.string.choose_button_grid_option_4,
            R.string.choose_button_grid_option_5};
    private ButtonGridAdapter mButtonGridAdapter = null;
    private ListView listViewButtonGrid;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dark theme is set before setContentView so the layout is inflated with it.
        if (MainActivity.DarkTheme_Active)
            setTheme(R.style.DarkTheme);

        Locale currentlocale = Locale.getDefault();

        // When the default language differs from MainActivity.Language_active, the configuration
        // is updated before the layout is inflated, so texts load in that language.
        if (!currentlocale.getLanguage().equals(MainActivity.Language_active)) {
            String languageToLoad = MainActivity.Language_active;
            Locale locale = new Locale(languageToLoad);
            Configuration config = new Configuration();
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_choose_button_grid);

        //Set custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listViewButtonGrid = findViewById(R.id.listView3);
        textView = findViewById(R.id.textView4);

        // The adapter gets the application context, which is why the preview launch adds
        // FLAG_ACTIVITY_NEW_TASK.
        mButtonGridAdapter = new ButtonGridAdapter(getLayoutInflater(), getApplicationContext());
        listViewButtonGrid.setAdapter(mButtonGridAdapter);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    private static class ButtonGridAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private Context context;
        private View.OnTouchListener listener = null;
        private ArrayList<String> selectedStrings = new ArrayList<>();
        /**
         * One flag per entry of Gridlist_Array. The two must keep the same length, because getView
         * indexes both with the same position.
         */
        private boolean[] array = {false,false,false,false,false};

        ButtonGridAdapter(LayoutInflater inflater, Context c) {
            //This constructor sets inflater and context for ButtonGrid Adapter
            mInflater = inflater;
            context = c;
        }

        @Override
        public int getCount() {
            return Gridlist_Array.length;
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
            View listViewItem = view;
            ButtonGridAdapter.ViewHolder holder;
            // Rows are recycled: a new row stores its ViewHolder in its tag, and a reused row
            // takes it back from there.
            if (listViewItem == null) {
                holder = new ButtonGridAdapter.ViewHolder();
                listViewItem = mInflater.inflate(R.layout.listview_row_checkbox, parent, false);

                holder.textInListView = listViewItem.findViewById(R.id.textbox_listview_row_checkbox);
                holder.checkboxListView = listViewItem.findViewById(R.id.checkBox);
                listViewItem.setTag(holder);
            } else {
                holder = (ButtonGridAdapter.ViewHolder) listViewItem.getTag();
            }
            holder.textInListView.setText(Gridlist_Array[position]);
            // Checked state is reapplied on every bind so a recycled row shows the flag of its new
            // position.
            holder.checkboxListView.setChecked(array[position]);

            if (listener != null) {
                listViewItem.setOnTouchListener(listener);
            }
            holder.textInListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PreviewGridActivity.class);
                    // The extra is the row position, 0 to 4, in the order of Gridlist_Array.
                    intent.putExtra("griditemclicked", position);
                    // Android requires this flag to start an activity from a context that is not
                    // an activity, such as the application context held here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            holder.checkboxListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single choice: the tapped row becomes true and all others false, e.g.
                    // tapping row 3 leaves only array[3] set. notifyDataSetChanged then redraws,
                    // so a previously checked box clears.
                    for (int i = 0; i < array.length; i++) {
                        if (i == position) {
                            array[i] = true;
                        } else {
                            array[i] = false;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            return listViewItem;
        }

        private static class ViewHolder {

            private TextView textInListView;
            private CheckBox checkboxListView;
        }
    }

}
