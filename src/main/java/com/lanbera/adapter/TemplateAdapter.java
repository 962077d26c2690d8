/*
 * RecyclerView adapter over RemoteModel entries whose state it changes in place. Each bind first
 * looks for both videos in the app's files directory, so a template downloaded earlier becomes
 * usable without another download. A tap on a usable template opens DetailActivity with the model
 * as Gson JSON under request code 1003. Otherwise it calls download, which fetches the demo and
 * then the base video and reports through downloaded. Thumbnails come from assets or from a
 * one-time download into the cache.
 */
package com.lanbera.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanbera.DetailActivity;
import com.lanbera.MainActivity;
import com.lanbera.R;
import com.lanbera.comon.Utils;
import com.lanbera.models.RemoteModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The template grid. A usable template opens the editor; a server template is downloaded first,
 * its demo and base videos kept in the app's files under their names.
 */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ViewHolder> {
    private final Activity activity;
    private final List<RemoteModel> datas;
    private final Set<String> thumbsLoading = new HashSet<>();

    public TemplateAdapter(Activity activity, List<RemoteModel> datas) {
        this.activity = activity;
        this.datas = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_template, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RemoteModel model = datas.get(position);
        File demo = new File(activity.getFilesDir(), model.getDemoVideoName());
        File base = new File(activity.getFilesDir(), model.getBaseVideoName());
        // Paths are filled only when both files exist; a single leftover file leaves the template
        // needing a download.
        if (!model.canUse() && demo.exists() && base.exists()) {
            model.downloadedDemoVideo = demo.getPath();
            model.downloadedBaseVideo = base.getPath();
        }
        holder.tvName.setText(model.videoName);
        holder.tvStatus.setText(model.isLoading ? activity.getString(R.string.downloading)
                : model.canUse() ? "" : activity.getString(R.string.tap_to_download));
        loadThumb(model, holder.imThumb);
        holder.itemView.setOnClickListener(v -> {
            if (model.canUse()) {
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("EXTRA_REMOTE", new Gson().toJson(model));
                // Started for a result, so the hosting activity receives request code 1003 when
                // the editor closes.
                activity.startActivityForResult(intent, 1003);
            } else if (!model.isLoading) {
                download(model, demo, base);
            }
        });
    }

    private void download(RemoteModel model, File demo, File base) {
        model.isLoading = true;
        // The immediate refresh shows the downloading status before any data arrives.
        notifyDataSetChanged();
        Utils.download(model.demoVideo, demo, demoDone -> {
            if (!demoDone) {
                downloaded(model, false);
                return;
            }
            // The base video is fetched only after the demo succeeded; a demo failure reports at
            // once, without trying the base.
            Utils.download(model.baseVideo, base, baseDone -> {
                if (baseDone) {
                    // Both paths are set together, only after both downloads succeed, so a
                    // half-finished download never fills in just one path.
                    model.downloadedDemoVideo = demo.getPath();
                    model.downloadedBaseVideo = base.getPath();
                }
                downloaded(model, baseDone);
            });
        });
    }

    private void downloaded(RemoteModel model, boolean success) {
        model.isLoading = false;
        if (!success) Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
        // In MainActivity the refresh goes through notifyDownloaded; in any other activity this
        // adapter refreshes itself.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).notifyDownloaded();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * A bundled thumb is an asset; a server thumb is downloaded once into the cache.
     */
    private void loadThumb(RemoteModel model, ImageView imageView) {
        // Cleared first so a recycled row never shows the previous template's thumb while this one
        // loads.
        imageView.setImageDrawable(null);
        if (model.thumb == null) return;
        if (!model.thumb.startsWith("http")) {
            try (InputStream in = activity.getAssets().open(model.thumb)) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                Log.d("TemplateAdapter", "thumb " + model.thumb + ": " + e);
            }
            return;
        }
        // Cached under the template's videoName, so two templates with the same name share one
        // thumb file.
        File file = new File(activity.getCacheDir(), "thumb_" + model.videoName);
        if (file.exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } else if (thumbsLoading.add(file.getName())) {
            Utils.download(model.thumb, file, success -> {
                // On success the whole list is rebound; the next bind finds the file and decodes
                // it.
                if (success) notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imThumb;
        final TextView tvName;
        final TextView tvStatus;

        ViewHolder(View itemView) {
            super(itemView);
            imThumb = itemView.findViewById(R.id.im_thumb);
            tvName = itemView.findViewById(R.id.tv_name);
            tvStatus = itemView.findViewById(R.id.tv_status);
        }
    }
}
