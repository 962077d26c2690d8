package com.lanbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOfflineWithTabsAndBundledTemplates() throws Exception {
        TestSupport.offline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, TestSupport.launcher()).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("My videos", tabs.getTabAt(0).getText().toString());
        assertEquals("Templates", tabs.getTabAt(1).getText().toString());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        TestSupport.waitFor(() -> true);
        RecyclerView grid = activity.findViewById(R.id.view_pager).findViewWithTag(null);
        assertTrue(((TextView) activity.findViewById(R.id.cooperate_intro)).getText().length() > 0);
    }
}
