/*
 * Opens the file whose path arrives in "ARG_OBJECT", shows its name, starts playback in the Player
 * view and routes the share and done buttons to onClick. Done and back both end in onBackPressed,
 * so the screen always finishes with the same result code.
 */
package com.lanbera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lanbera.custom_view.Player;

import java.io.File;

/**
 * Plays an exported video and shares it. Done or back return 1001, which closes the editor and
 * reloads the main screen.
 */
public class ExportActivity extends AppCompatActivity implements View.OnClickListener {
    private File video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        // The extra holds a plain file path, as VideoAdapter puts it.
        video = new File(getIntent().getStringExtra("ARG_OBJECT"));
        TextView tvPath = findViewById(R.id.tv_path);
        tvPath.setText(video.getName());
        Player videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.fromFile(video));
        videoView.start();
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share) {
            // The authority must match the FileProvider declared for this app, and the read grant
            // lets the chosen app open the content URI.
            Uri uri = FileProvider.getUriForFile(this, "com.lanbera.fileprovider", video);
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("video/mp4")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before finish so the caller's onActivityResult receives it.
        setResult(1001);
        finish();
    }
}
