/*
 * Sets up an activity's toolbar. It clears the built-in title, shows the given text in a centred
 * TextView from the toolbar layout, installs the toolbar as the support action bar and makes the
 * navigation icon finish the activity.
 */
package com.obrilia.kakaclean.util;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import ir.rayanteam.behenesaz.R;

public class ToolbarHelper {
    public static void initToolbar(final AppCompatActivity activity, Toolbar toolbar, String title) {
        TextView tvTitle = toolbar.findViewById(R.id.tv_activity_title_center);
        toolbar.setTitle("");
        tvTitle.setText(title);
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
