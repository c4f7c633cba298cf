/*
 * Shows the layout activity_home_person_info; unlike the other screens it extends
 * AppCompatActivity directly rather than BaseActivity.
 */
package com.calnelio.xai.home;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calnelio.xai.R;

public class HPersonInfoActivity  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_person_info);

    }
}
