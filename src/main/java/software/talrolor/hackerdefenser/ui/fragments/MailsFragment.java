/*
 * Builds a ViewPager with exactly three pages, each a ProvideMailFragment created with its
 * position 0, 1 or 2. Using the child fragment manager ties the pages to this fragment's
 * lifecycle. FragmentPagerAdapter keeps created pages and tags them by pager id and position, and
 * the tests use those tags to find them.
 */
package software.talrolor.hackerdefenser.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import software.talrolor.hackerdefenser.R;

/**
 * Pages through the three email slots, one ProvideMailFragment each.
 */
public class MailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mails, container, false);
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ProvideMailFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // Fixes the pages at positions 0 to 2, so newInstance never receives any other
                // index.
                return 3;
            }
        });
        return view;
    }
}
