/*
 * Builds the start screen in code, with no layout: each title resource is turned into a string and
 * shown in a one-line-per-item ListView. A tap passes an Intent for the matching gallery class to
 * ActivityLauncher, which starts it as the action of an interstitial ad.
 */
package com.mivorio.dev921509.app1058451;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the galleries, and a tap opens one.
 */
public class Activity000 extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Parallel to TITLES, because the list position indexes both arrays: a tap on row 2 opens
     * Gallery224089. The two arrays must keep the same length and order.
     */
    private static final Class<?>[] GALLERIES = {Gallery223892.class, Gallery223893.class, Gallery224089.class, Gallery224090.class};
    private static final int[] TITLES = {R.string.Gallery223892_activity_title, R.string.Gallery223893_activity_title,
            R.string.Gallery224089_activity_title, R.string.Gallery224090_activity_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++)
            titles[i] = getString(TITLES[i]);

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityLauncher.launch(this, new Intent(this, GALLERIES[position]));
    }
}
