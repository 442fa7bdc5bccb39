/*
 * Base activity that passes itself to Functions.setCurrentActivity on each resume and passes null
 * on each pause, logging both steps. Subclasses must call super in onResume and onPause to keep
 * this behaviour.
 */
package com.alnenix.icarusblueplus.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.alnenix.icarusblueplus.functions.Functions;

public class MyBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Functions.setCurrentActivity(this);
        Log.d("MyBaseActivity","onResume() " +getLocalClassName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearReferences();
        Log.d("MyBaseActivity","onPause()" +getLocalClassName());
    }

    private void clearReferences(){
        Functions.setCurrentActivity(null);
    }
}
