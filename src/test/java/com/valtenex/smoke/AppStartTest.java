/*
 * Checks the first screen after launch: the pager holds six pages whose titles come in a fixed
 * order, and it opens on the first.
 */
package com.valtenex.smoke;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.valtenex.smoke.activity.TopActivity;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void opensOnTheMainPageWithTheSixTitles() {
        TopActivity activity = startApp();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();
        assertEquals(6, adapter.getCount());
        // Titles are compared by position, so reordering the adapter's pages fails this test even
        // when the set of titles is unchanged.
        String[] titles = {"Main", "Degree", "Chart", "Ranking", "Board", "History"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], adapter.getPageTitle(i).toString());
        }
        assertEquals(0, pager.getCurrentItem());
    }
}
