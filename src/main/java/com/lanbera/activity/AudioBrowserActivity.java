/*
 * Builds the list once, when the screen is created: each audio file that Utils.listFiles finds
 * under the external storage root becomes a FileEntity with its path, its name and a duration read
 * from its metadata. Each row has two lines, the name and the formatted duration, and a tap sets
 * RESULT_OK and finishes. When nothing is found, the screen is a single text view instead of the
 * list.
 */
package com.lanbera.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lanbera.R;
import com.lanbera.comon.Utils;
import com.lanbera.entities.FileEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the audio files on the device with their length; a tap returns the file in "ARG_AUDIO".
 */
public class AudioBrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<FileEntity> entities = new ArrayList<>();
        for (File file : Utils.listFiles(Environment.getExternalStorageDirectory(), ".mp3", ".m4a", ".aac", ".wav", ".ogg")) {
            entities.add(new FileEntity(file.getPath(), file.getName(), duration(file)));
        }
        ListView listView = new ListView(this);
        // The text1 id is passed so ArrayAdapter can bind rows, but getView then overwrites both
        // lines, replacing the toString text it put in text1.
        listView.setAdapter(new ArrayAdapter<FileEntity>(this, android.R.layout.simple_list_item_2, android.R.id.text1, entities) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                FileEntity entity = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(entity.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(Utils.getTimeDisplayFromDuration(entity.getDuration()));
                return view;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The FileEntity goes into the Intent whole, which putExtra allows only for a
            // Serializable or Parcelable value.
            setResult(RESULT_OK, new Intent().putExtra("ARG_AUDIO", entities.get(position)));
            finish();
        });
        TextView empty = new TextView(this);
        empty.setText(R.string.no_file);
        setContentView(entities.isEmpty() ? empty : listView);
    }

    private static int duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // The metadata is milliseconds as text; a file without it, or one that fails to open
            // or parse, counts as 0.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
