/*
 * Supplies the pages of a tabbed pager: position 0 shows a NotExpireFragment and position 1 an
 * ExpiredFragment, with the page count set by the caller.
 */
package com.evrerex.does.speedearning.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evrerex.does.speedearning.Fragment.ExpiredFragment;
import com.evrerex.does.speedearning.Fragment.NotExpireFragment;

public class FinalizedTabAdapter extends FragmentStatePagerAdapter {
    /**
     * Page count given to the pager; only positions 0 and 1 map to fragments.
     */
    int mNumOfTabs;

    public FinalizedTabAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    /**
     * A fresh fragment is built on each call; the state-saving base class decides when to ask
     * again after it destroys off-screen pages.
     */
    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                NotExpireFragment tab1 = new NotExpireFragment();
                return tab1;
            case 1:
                ExpiredFragment tab2 = new ExpiredFragment();
                return tab2;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
