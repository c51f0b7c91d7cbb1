/*
 * Supplies the six pager pages in a fixed order, each with a string-resource title. It also
 * records which fragment instance sits at each position, so callers can reach a live page. Only
 * StoicFragment and HistoryFragment receive the shared handler.
 */
package com.valtenex.smoke.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.valtenex.smoke.R;
import com.valtenex.smoke.fragment.BoardFragment;
import com.valtenex.smoke.fragment.ChartFragment;
import com.valtenex.smoke.fragment.DegreeFragment;
import com.valtenex.smoke.fragment.HistoryFragment;
import com.valtenex.smoke.fragment.RankingFragment;
import com.valtenex.smoke.fragment.StoicFragment;

public class FragmentPageAdapter extends FragmentStatePagerAdapter {
	/**
	 * Must match the length of pageTitleRes and the cases in getItem. getPageTitle indexes that
	 * array directly.
	 */
	private final static int FRAGMENT_COUNT = 6;
    private static int[] pageTitleRes = new int[] {
            R.string.title_main,
            R.string.title_degree,
            R.string.title_chart,
            R.string.title_ranking,
            R.string.title_board,
            R.string.title_history,
    };


	private Context mContext;
    private Handler handler;

    /**
     * Keyed by page position. Filled in instantiateItem and emptied in destroyItem, so it holds
     * only the fragments the pager currently has.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	public FragmentPageAdapter(FragmentManager fm, Context context, Handler handler) {
		super(fm);
		mContext = context;
        this.handler = handler;
	}

	@Override
	public Fragment getItem(int position) {
		// The default case is reached only for positions outside 0–5. getCount keeps the pager
		// within that range.
		switch(position) {
		case 0:
            StoicFragment stoicFragment = StoicFragment.getInstance();
            stoicFragment.setHandler(handler);
			return stoicFragment;
		case 1:
            return DegreeFragment.getInstance();
        case 2:
			return ChartFragment.getInstance();
		case 3:
            return RankingFragment.getInstance();
		case 4:
			return BoardFragment.getInstance();
        case 5:
            HistoryFragment historyFragment = HistoryFragment.getInstance();
            historyFragment.setHandler(handler);
            return historyFragment;
		default:
			StoicFragment defaultfragment = StoicFragment.getInstance();
			defaultfragment.setHandler(handler);
			return defaultfragment;
		}
	}

	@Override
	public int getCount() {
		return FRAGMENT_COUNT;
	}

	@Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(pageTitleRes[position]);
	}

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentStatePagerAdapter may hand back an existing or restored fragment instead of
        // calling getItem. Recording the result here captures the instance the pager really uses.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before super destroys the fragment, so getRegisteredFragment never
        // returns a page that is being torn down.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for any position that is not currently instantiated.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

}
