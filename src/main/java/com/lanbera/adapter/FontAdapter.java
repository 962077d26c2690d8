/*
 * RecyclerView adapter over a shared list of FontModel objects whose flags it changes in place:
 * asset or isDownload means usable, isDownloading marks a running download, and selected marks the
 * single pick. Each bind reads those flags to choose the text, typeface, status line and tick.
 * Every change is followed by notifyDataSetChanged. A pick, whether from a tap or after a finished
 * download, goes to the ItemClickListener.
 */
package com.lanbera.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.R;
import com.lanbera.comon.Utils;
import com.lanbera.models.FontModel;
import com.lanbera.utils.FileAppUtils;

import java.io.File;
import java.util.List;

/**
 * The fonts, each drawn in its own typeface once it is on the device. A server font is
 * downloaded on its first tap and then picked.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {
    private final Context context;
    private final List<FontModel> datas;
    private ItemClickListener mClickListener;

    public FontAdapter(Context context, List<FontModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_font, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FontModel font = datas.get(position);
        boolean usable = font.asset || font.isDownload;
        // When preview text is set, it is drawn instead of the name.
        holder.tvFont.setText(font.preview != null ? font.preview : font.name);
        Typeface typeface = usable ? font.type(context) : null;
        // A usable font whose typeface comes back null, and every font not yet on the device,
        // falls back to the default typeface.
        holder.tvFont.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        holder.tvState.setText(font.isDownloading ? context.getString(R.string.downloading)
                : usable ? "" : context.getString(R.string.tap_to_download));
        holder.imSelected.setVisibility(font.selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> onFontClick(font));
    }

    private void onFontClick(FontModel font) {
        if (font.asset || font.isDownload) {
            pick(font);
        } else if (!font.isDownloading) {
            font.isDownloading = true;
            notifyDataSetChanged();
            File file = FileAppUtils.getFontFile(context, font);
            Utils.download(font.serverLink, file, success -> {
                font.isDownloading = false;
                if (success) {
                    // The link is rewritten to the local file path, and pick both marks the font
                    // and refreshes the list.
                    font.link = file.getPath();
                    font.isDownload = true;
                    pick(font);
                } else {
                    Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    // On failure the row goes back to "tap to download", so the user can retry.
                    notifyDataSetChanged();
                }
            });
        }
    }

    private void pick(FontModel font) {
        for (FontModel fontModel : datas) {
            // Compared by reference, so exactly one model ends up selected even if two models are
            // equal.
            fontModel.selected = fontModel == font;
        }
        notifyDataSetChanged();
        // With no listener set, a pick only updates the list.
        if (mClickListener != null) mClickListener.onItemClick(font);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvFont;
        final TextView tvState;
        final ImageView imSelected;

        ViewHolder(View itemView) {
            super(itemView);
            tvFont = itemView.findViewById(R.id.tv_font);
            tvState = itemView.findViewById(R.id.tv_state);
            imSelected = itemView.findViewById(R.id.im_selected);
        }
    }

    public interface ItemClickListener {
        void onItemClick(FontModel fontModel);
    }
}
