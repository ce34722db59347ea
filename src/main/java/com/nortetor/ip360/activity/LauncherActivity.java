/*
 * Builds the start list at runtime. Each class in SCREENS becomes one row labelled with its simple
 * name, and a tap starts that class with an Intent that carries no extras.
 */
package com.nortetor.ip360.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nortetor.ip360.kotlin.activity.LocalMediaActivity;
import com.nortetor.ip360.kotlin.activity.StartTuominActivity;
import com.nortetor.ip360.kotlin.activity.TuominListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: lists the screens that open without extras; a tap opens one.
 */
public class LauncherActivity extends Activity {
    /**
     * Row position equals array index, so this order is the on-screen order and the click handler
     * indexes the array directly. A screen appears in the list only if its class is added here.
     */
    public static final Class<?>[] SCREENS = {MsgCenterActivity.class, ConsumptionCenterActivity.class,
            AccountPayActivity.class, WebSearchActivity.class, WebDetailActivity.class, TuominListActivity.class,
            StartTuominActivity.class, PhotoListActivity.class, CallRecordActivity.class, DownLoadListActivity.class,
            PhotoSettingActivity.class, PaintActivity.class, ChoosePicActivity.class, DemoTest.class,
            ChargeRulerActivity.class, UserAgreementActivity.class, LoginActivity.class, LocalMediaActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        for (Class<?> screen : SCREENS) names.add(screen.getSimpleName());
        // The ListView is created in code and set as the whole content, so no layout file is
        // involved.
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, SCREENS[position])));
        setContentView(listView);
    }
}
