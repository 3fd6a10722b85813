/*
 * Shows the loading layout for three seconds, then starts MainActivity; onTick is empty, so only
 * onFinish acts.
 */
package com.dranevex.yixuedai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.dranevex.yixuedai.R;

public class LoadingActivity extends BaseActivity {
    final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);

        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // 3000 ms in total, with 1000 ms between ticks.
        new CountDownTimer(3 * 1000, 1 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                openMainActivity();
            }
        }.start();


    }
}
