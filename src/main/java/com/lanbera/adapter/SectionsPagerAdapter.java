/*
 * Supplies a view pager with two tabs of PageFragment, titled from TAB_TITLES, and hands every
 * page the caller's shared RemoteModel list. FragmentPagerAdapter calls getItem only when its
 * FragmentManager holds no fragment for a position, so instantiateItem covers new and restored
 * fragments alike: it passes each the list and records it, letting notifyDataSetChanged tell the
 * recorded pages to refresh after the caller changes that list.
 */
package com.lanbera.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanbera.R;
import com.lanbera.fragment.PageFragment;
import com.lanbera.models.RemoteModel;

import java.util.List;

/**
 * Two pages: "My videos" (0) and "Templates" (1). notifyDataSetChanged refreshes both.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    private static final int[] TAB_TITLES = {R.string.tab_my_videos, R.string.tab_templates};
    private final Context mContext;
    private final List<RemoteModel> list;
    private final SparseArray<PageFragment> pages = new SparseArray<>();

    public SectionsPagerAdapter(Context context, FragmentManager fm, List<RemoteModel> list) {
        // Only the visible page is moved to the resumed state; the other page stops at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return PageFragment.newInstance(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PageFragment fragment = (PageFragment) super.instantiateItem(container, position);
        fragment.setTemplates(list);
        // Keyed by position, so a page made again replaces its old entry instead of being
        // refreshed twice.
        pages.put(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        return mContext.getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).refresh();
        }
    }
}
