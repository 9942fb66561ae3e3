/*
 * Shows the device's notifications in a vertical list. Once the view is bound, setupRecyclerView
 * wires the adapter and layout, then asks NetworkUtils for the notifications tied to
 * MyApp.ANDROID_ID. The callback wraps each returned ParseObject in a Notification and toggles an
 * empty-state text. It then gives the list to the adapter and passes the same list to
 * NetworkUtils.setNotificationsAsRead. The adapter is assigned before the request starts, so the
 * callback can reach it.
 */
package software.talrolor.hackerdefenser.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.parse.ParseObject;

import java.util.ArrayList;

import software.talrolor.hackerdefenser.MyApp;
import software.talrolor.hackerdefenser.R;
import software.talrolor.hackerdefenser.adapter.ReportsAdapter;
import software.talrolor.hackerdefenser.model.Notification;
import software.talrolor.hackerdefenser.utils.NetworkUtils;

public class NotificationsFragment extends Fragment {

    /**
     * Created in setupRecyclerView before the fetch is issued; the network callback replaces its
     * contents with each result.
     */
    private ReportsAdapter adapter;

    @BindView(R.id.rv_results)
    RecyclerView recyclerView;

    @BindView(R.id.txt_notif)
    TextView txtNotif;

    public NotificationsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before setupRecyclerView, because that method reads recyclerView and
        // its callback touches txtNotif.
        ButterKnife.bind(this, view);

        setupRecyclerView();
    }

    void setupRecyclerView() {
        adapter = new ReportsAdapter(getActivity());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_rv_notifications));
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        NetworkUtils.getNotifications((list, e) -> {
            // A null list ends the callback with no UI change, so the empty-state text keeps the
            // visibility the layout gave it; the error argument is not consulted.
            if (list == null) {
                return;
            }
            final ArrayList<Notification> notificationList = new ArrayList<>();

            for (ParseObject o : list) {
                Notification notification = new Notification(o);
                notificationList.add(notification);
            }

            // The empty-state text appears only for a result with zero notifications: a list of 0
            // shows it, a list of 3 hides it.
            txtNotif.setVisibility(notificationList.isEmpty() ? View.VISIBLE : View.GONE);

            adapter.update(notificationList);

            // Marking as read happens after the adapter update and uses the same objects that were
            // just shown.
            NetworkUtils.setNotificationsAsRead(notificationList);
        }, MyApp.ANDROID_ID);
    }

}
