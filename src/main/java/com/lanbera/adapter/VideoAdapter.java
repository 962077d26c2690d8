/*
 * Binds each File in the list to a row that shows only its name. The activity both inflates the
 * rows and starts the player.
 */
package com.lanbera.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.ExportActivity;
import com.lanbera.R;

import java.io.File;
import java.util.List;

/**
 * The exported videos; a tap plays one in ExportActivity.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    private final Activity activity;
    private final List<File> files;

    public VideoAdapter(Activity activity, List<File> files) {
        this.activity = activity;
        this.files = files;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        File file = files.get(position);
        holder.tvName.setText(file.getName());
        // Only the path string is passed, and ExportActivity turns it back into a File. The screen
        // is started with startActivity, so the 1001 result it sets is not delivered back here.
        holder.itemView.setOnClickListener(v ->
                activity.startActivity(new Intent(activity, ExportActivity.class).putExtra("ARG_OBJECT", file.getPath())));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            // The root of the item_video layout must itself be a TextView, since the whole row is
            // cast to one.
            tvName = (TextView) itemView;
        }
    }
}
