/*
 * RecyclerView adapter that previews every shape over one source bitmap, decoded once in the
 * constructor from the given Uri. Each bind reads the shape's SVG through readSvg, which reads an
 * asset or a cached download, or else starts the download and returns null. A finished download
 * calls notifyDataSetChanged, so the row binds again with its SVG. A tap checks VIP, marks the
 * shape as the single selection and hands the callback the source masked by the SVG drawn at the
 * source's size.
 */
package com.lanbera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.BaseActivity;
import com.lanbera.R;
import com.lanbera.comon.Utils;
import com.lanbera.lib.customshapeimageview.meg7.widget.BaseImageView;
import com.lanbera.lib.customshapeimageview.meg7.widget.SvgImageView;
import com.lanbera.models.ShapeLogoModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The logo shapes, each showing the picked image through that shape. A shape's link is an asset
 * path, or an address on the catalogue server whose SVG is downloaded once. A VIP shape can be
 * picked by VIP users only.
 */
public class LogoShapeAdapter extends RecyclerView.Adapter<LogoShapeAdapter.ViewHolder> {
    private final Context context;
    private final List<ShapeLogoModel> datas;
    private final Set<String> downloading = new HashSet<>();
    private Bitmap source;
    private CallBack callBack;

    public LogoShapeAdapter(Context context, List<ShapeLogoModel> datas, Uri uri) {
        this.context = context;
        this.datas = datas;
        // A null Uri or a failed decode leaves source null, and then no shape can be picked.
        if (uri != null) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                source = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.d("LogoShapeAdapter", "source: " + e);
            }
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shape, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ShapeLogoModel shape = datas.get(position);
        // Read again on every bind, so a shape whose download has finished since the last bind now
        // gets its SVG.
        String svg = readSvg(shape);
        holder.imShape.setImageBitmap(source);
        // Without an SVG, the row shows the plain source until the download lands.
        if (svg != null) holder.imShape.setShape(svg);
        holder.imVip.setVisibility(shape.vip ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundResource(shape.selected ? R.color.colorAccent : android.R.color.transparent);
        holder.itemView.setOnClickListener(v -> onShapeClick(shape, svg));
    }

    private void onShapeClick(ShapeLogoModel shape, String svg) {
        // The VIP check comes first, so a locked shape shows the toast even while its SVG is still
        // missing.
        if (shape.vip && !BaseActivity.checkVip(context)) {
            Toast.makeText(context, R.string.vip_shape, Toast.LENGTH_SHORT).show();
            return;
        }
        // A tap before the SVG is ready, or with no source image, is ignored.
        if (svg == null || source == null) return;
        for (ShapeLogoModel shapeLogoModel : datas) {
            shapeLogoModel.selected = shapeLogoModel == shape;
        }
        notifyDataSetChanged();
        if (callBack != null) {
            // The mask is rendered at the source's width and height so the two bitmaps line up
            // pixel for pixel.
            callBack.onItemClick(BaseImageView.applyMask(source, SvgImageView.getBitmap(source.getWidth(), source.getHeight(), svg)));
        }
    }

    /**
     * The SVG text, or null while a server shape is still being downloaded.
     */
    private String readSvg(ShapeLogoModel shape) {
        try {
            // Links that don't start with "http" are read as asset paths.
            if (!shape.link.startsWith("http")) {
                try (InputStream in = context.getAssets().open(shape.link)) {
                    return Utils.readText(in);
                }
            }
            // The cache name uses only the last path segment, so links ending in "a/star.svg" and
            // "b/star.svg" would both map to "shape_star.svg".
            File file = new File(context.getCacheDir(), "shape_" + Uri.parse(shape.link).getLastPathSegment());
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    return Utils.readText(in);
                }
            }
            // add returns false for a link already in the set, so each link is downloaded at most
            // once per adapter, even after a failure.
            if (downloading.add(shape.link)) {
                Utils.download(shape.link, file, success -> {
                    if (success) notifyDataSetChanged();
                });
            }
        } catch (IOException e) {
            Log.d("LogoShapeAdapter", "svg " + shape.link + ": " + e);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SvgImageView imShape;
        final ImageView imVip;

        ViewHolder(View itemView) {
            super(itemView);
            imShape = itemView.findViewById(R.id.im_shape);
            imVip = itemView.findViewById(R.id.im_vip);
        }
    }

    public interface CallBack {
        void onItemClick(Bitmap bitmap);
    }
}
