/*
 * A Fragment whose index comes from newInstance's arguments and is held in a PageViewModel. Once
 * the view exists, observing that index calls refresh, which rebuilds the list: a two-column grid
 * of templates for index 1, or a list of the exported ".mp4" files for any other index.
 * setTemplates only stores the list, so the page must be refreshed for a new list to show.
 */
package com.lanbera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.R;
import com.lanbera.adapter.TemplateAdapter;
import com.lanbera.adapter.VideoAdapter;
import com.lanbera.comon.Utils;
import com.lanbera.models.PageViewModel;
import com.lanbera.models.RemoteModel;
import com.lanbera.utils.FileAppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the main screen: index 0 lists the exported videos, index 1 the templates.
 */
public class PageFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Scoped to this fragment, so each page keeps its own index.
     */
    private PageViewModel pageViewModel;
    /**
     * Starts empty, so the template page shows no items until setTemplates and refresh are called.
     */
    private List<RemoteModel> templates = new ArrayList<>();
    private RecyclerView rcList;
    private TextView tvEmpty;

    public static PageFragment newInstance(int index) {
        PageFragment fragment = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setTemplates(List<RemoteModel> templates) {
        this.templates = templates;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageViewModel = new ViewModelProvider(this).get(PageViewModel.class);
        // Requires arguments, so the fragment must be created through newInstance.
        pageViewModel.setIndex(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        rcList = view.findViewById(R.id.rc_list);
        tvEmpty = view.findViewById(R.id.tv_empty);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The observer fires once the index is set, which builds the list on the first load. It
        // stops when the view is destroyed.
        pageViewModel.getIndex().observe(getViewLifecycleOwner(), index -> refresh());
    }

    public void refresh() {
        // Returns early if called before the view exists or after the fragment leaves its
        // activity.
        if (rcList == null || getActivity() == null) return;
        // The Integer from LiveData is unboxed here. Only 1 selects templates, and every other
        // index shows videos.
        if (pageViewModel.getIndex().getValue() == 1) {
            rcList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            rcList.setAdapter(new TemplateAdapter(getActivity(), templates));
        } else {
            // Searches the export folder and its subfolders for ".mp4" files, newest first.
            List<File> videos = Utils.listFiles(FileAppUtils.getExportFolder(getActivity()), ".mp4");
            rcList.setLayoutManager(new LinearLayoutManager(getActivity()));
            rcList.setAdapter(new VideoAdapter(getActivity(), videos));
            // Only the video page controls the empty message. The template page leaves its
            // visibility unchanged.
            tvEmpty.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
