/*
 * Inflates the static fragment_info layout without attaching it, and leaves it to the fragment
 * manager to add it to the container; the fragment keeps no state.
 */
package software.talrolor.hackerdefenser.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import software.talrolor.hackerdefenser.R;

/**
 * The information page on the deep web.
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }
}
