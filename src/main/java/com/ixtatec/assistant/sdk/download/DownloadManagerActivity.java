/*
 * Lists every download the app can see, each with its title and a state label, read once from
 * DownloadManager when the screen is created.
 */
package com.ixtatec.assistant.sdk.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtatec.assistant.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the app's downloads with their state.
 */
public class DownloadManagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] states = getResources().getStringArray(R.array.download_states);
        List<String> rows = new ArrayList<>();
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // A Query with no filter returns every download the app may see.
        Cursor cursor = manager.query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // The STATUS values are powers of two (pending 1, running 2, paused 4, successful 8,
            // failed 16), so the count of trailing zeros indexes states from 0 to 4. A successful
            // download, status 8, picks states[3], so download_states needs those five labels in
            // that order.
            rows.add(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE))
                    + "  " + states[Integer.numberOfTrailingZeros(status)]);
        }
        // The list keeps only the built strings, so the cursor can be closed before the list is
        // shown.
        cursor.close();

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
