/*
 * Activity that only inflates the ui_test_draw layout as its screen and holds no state or logic of
 * its own.
 */
package com.evnevia.xindong.test;

import android.app.Activity;
import android.os.Bundle;

import com.evnevia.xingdong.R;

public class TestDraw extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_test_draw);
    }
}
