/*
 * Deletes from disk the folders behind a list of junk items, then hands the freed size to the
 * result screen. createIntent packs the items into the intent under "junk_items", and onCreate
 * reads them back and starts a CleanTask. The task deletes each folder on a background thread and
 * shows the current folder in progressText. When it completes, it starts ResultActivity with the
 * summed size and finishes this screen.
 */
package com.obrilia.kakaclean;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.obrilia.kakaclean.model.JunkItem;
import com.obrilia.kakaclean.util.FileUtil;
import com.obrilia.kakaclean.util.ToolbarHelper;

import ir.rayanteam.behenesaz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes the folders of the junk items it is handed, then opens the result with their size.
 */
public class CleanJunkActivity extends AppCompatActivity {
    /**
     * Written only from onProgressUpdate, which runs on the main thread, so the background loop
     * never touches the view directly.
     */
    private TextView progressText;

    /**
     * The items cross in a Parcel: each one's path then holds its folder and its children's
     * folders, joined by "::".
     */
    public static Intent createIntent(Context context, List<JunkItem> items) {
        Intent intent = new Intent(context, CleanJunkActivity.class);
        // The list is copied into an ArrayList because putParcelableArrayListExtra accepts only
        // that type.
        intent.putParcelableArrayListExtra("junk_items", new ArrayList<JunkItem>(items));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_junk);
        ToolbarHelper.initToolbar(this, findViewById(R.id.toolbar), "پاکسازی");
        progressText = findViewById(R.id.tv_clean_progress);
        ArrayList<JunkItem> items = getIntent().getParcelableArrayListExtra("junk_items");
        // The activity must be started through createIntent, because items is read without a null
        // check before toArray.
        new CleanTask().execute(items.toArray(new JunkItem[0]));
    }

    private class CleanTask extends AsyncTask<JunkItem, String, Long> {
        @Override
        protected Long doInBackground(JunkItem... items) {
            long total = 0;
            for (JunkItem item : items) {
                for (String folder : item.getPath().split("::")) {
                    publishProgress(folder);
                    FileUtil.deleteRecursive(folder);
                }
                // The size is added as the item reports it, and the result of deleteRecursive is
                // not checked. For example, items of 1000 and 2500 bytes return 3500.
                total += item.getSize();
            }
            return total;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressText.setText(values[0]);
        }

        @Override
        protected void onPostExecute(Long total) {
            startActivity(ResultActivity.createIntent(CleanJunkActivity.this, total, 2));
            // Finishing here means back from the result screen does not return to a cleaning that
            // has already ended.
            finish();
        }
    }
}
