/*
 * Shows the fonts from DataStore as a vertical RecyclerView list and marks at most one of them as
 * selected, matched by name. init must run first: it loads the list and creates the adapter that
 * setmClickListener and setFontSelected both use. Selection flags are written onto the list given
 * to the adapter, and the adapter is then refreshed.
 */
package com.lanbera.helper;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.R;
import com.lanbera.adapter.FontAdapter;
import com.lanbera.core.DataStore;
import com.lanbera.models.FontModel;

import java.util.ArrayList;
import java.util.List;

public class FontHelper {
    final View view;
    final Context context;
    RecyclerView rcFontView;
    FontAdapter adapter;
    List<FontModel> datas = new ArrayList<>();

    public FontHelper(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void init() {
        // Replaces the empty starting list, so before init datas is empty and adapter is null.
        datas = DataStore.getInstance().getFonts(context);
        rcFontView = view.findViewById(R.id.rc_font);
        rcFontView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FontAdapter(context, datas);
        rcFontView.setAdapter(adapter);
    }

    public void setmClickListener(FontAdapter.ItemClickListener mClickListener) {
        adapter.setClickListener(mClickListener);
    }

    public void setFontSelected(FontModel item) {
        for (int index = 0; index < datas.size(); index++) {
            FontModel itemTemp = datas.get(index);
            // A null item clears every flag.
            if (item != null) {
                itemTemp.selected = itemTemp.name.equals(item.name);
            } else {
                itemTemp.selected = false;
            }
            adapter.notifyDataSetChanged();
        }
    }
}
