/*
 * Shows one of several grid preview layouts, chosen by an index passed in the launching intent,
 * after applying the language selected in MainActivity. It then adds a toolbar with an up arrow
 * and a numbered title.
 */
package com.alnenix.icarusblueplus.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.R;

import java.util.Locale;

public class PreviewGridActivity extends MyBaseActivity {

    /**
     * Zero-based grid index taken from the intent.
     */
    private int GridNumber = 0;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final  Intent i = getIntent();


        // Applied before setContentView so the chosen layout is inflated with the selected
        // language's resources.
        if (!Locale.getDefault().getLanguage().equals(MainActivity.Language_active)) {
            String current = MainActivity.Language_active;
            Locale locale = new Locale(current);
            Configuration config = new Configuration();
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }


        // Falls back to 0 when the intent has no "griditemclicked" extra.
        GridNumber = i.getIntExtra("griditemclicked",0);

        // Indexes 0 and 1 share activity_grid2; 2 to 4 map to activity_grid3 through
        // activity_grid5.
        switch (GridNumber) {
            case 0:
                setContentView(R.layout.activity_grid2);
                break;
            case 1:
                setContentView(R.layout.activity_grid2);
                break;
            case 2:
                setContentView(R.layout.activity_grid3);
                break;
            case 3:
                setContentView(R.layout.activity_grid4);
                break;
            case 4:
                setContentView(R.layout.activity_grid5);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is one-based: index 2 shows "Preview Grid 3".
        getSupportActionBar().setTitle("Preview Grid " + (GridNumber + 1));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }
}
