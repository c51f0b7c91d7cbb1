/*
 * Shows the launcher screen: it inflates activity_top and fills its ViewPager from a
 * FragmentPageAdapter, passing the fragment manager, this activity and a Handler made on the main
 * thread during onCreate.
 */
package com.valtenex.smoke.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.valtenex.smoke.R;
import com.valtenex.smoke.adapter.FragmentPageAdapter;

/**
 * The launcher activity: the six pages in a ViewPager with their titles.
 */
public class TopActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), this, new Handler()));
    }
}
