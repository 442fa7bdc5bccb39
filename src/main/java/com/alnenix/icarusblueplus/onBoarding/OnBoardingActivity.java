/*
 * Single-screen introduction whose only control is a finish button. Before inflation the app
 * language from MainActivity.Language_active is applied when it differs from the default locale.
 * The saved flag is what keeps this screen from being offered again.
 */
package com.alnenix.icarusblueplus.onBoarding;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.MyBaseActivity;
import com.alnenix.icarusblueplus.functions.Functions;

import java.util.Locale;

/**
 * Shown by AddReceiverActivity on first use (extra "user_first_time"). Finishing it stores
 * "user_first_time" = "false", so it is not shown again.
 */
public class OnBoardingActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and inflation, the same way as in the other screens, so the
        // introduction text appears in the app's language.
        if (!Locale.getDefault().getLanguage().equals(MainActivity.Language_active)) {
            Locale locale = new Locale(MainActivity.Language_active);
            Configuration config = new Configuration();
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        Button finishButton = findViewById(R.id.onboarding_finish_button);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved before finish, so the flag is in place when the previous screen resumes.
                // Leaving with back instead of this button does not save the flag.
                Functions.saveSharedSetting(OnBoardingActivity.this, "user_first_time", "false");
                finish();
            }
        });
    }
}
