/*
 * Serves a fixed list of fragments to a ViewPager by position. Only the current page's fragment
 * reaches resumed; the others stop at started.
 */
package app.core.base.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference and getCount follows its size, so any change to this list must be followed
     * by notifying the adapter.
     */
    private final List<Fragment> fragments;

    public FragmentTabAdapter(FragmentManager manager, List<Fragment> fragments, Context context) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
