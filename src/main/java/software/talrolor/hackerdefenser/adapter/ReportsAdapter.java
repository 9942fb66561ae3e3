/*
 * Shows notifications in item_notification rows and lets the user delete them. update replaces the
 * whole list and redraws. onBindViewHolder fills in the message and creation date and wires the
 * remove button. A click on that button asks NetworkUtils to delete the notification by object id,
 * then drops it from the local list and animates its removal. The list held here is the caller's
 * own list, so removals change that list too.
 */
package software.talrolor.hackerdefenser.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import software.talrolor.hackerdefenser.R;
import software.talrolor.hackerdefenser.model.Notification;
import software.talrolor.hackerdefenser.utils.NetworkUtils;

/**
 * A row per notification: its message and date, and a control that removes it.
 */
public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ViewHolder> {

    private final Context context;
    private ArrayList<Notification> notifications = new ArrayList<>();

    public ReportsAdapter(Context context) {
        this.context = context;
    }

    public void update(ArrayList<Notification> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        holder.message.setText(notification.getMessage());
        // Formats the creation time as hours:minutes, a dash, then day.month.year, using the
        // default time zone and locale.
        holder.date.setText(new SimpleDateFormat("HH:mm - dd.MM.yyyy").format(notification.getCreatedAt()));
        holder.remove.setOnClickListener(v -> {
            // Reads the position at click time rather than capturing position, because earlier
            // removals shift rows and the bound index would then point at a different
            // notification.
            int index = holder.getAdapterPosition();
            NetworkUtils.removeNotification(notifications.get(index).getObjectId());
            // The list removal and notifyItemRemoved use the same index, so the item count
            // RecyclerView expects drops by exactly one.
            notifications.remove(index);
            notifyItemRemoved(index);
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView message;
        final TextView date;
        final Button remove;

        ViewHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.tv_message);
            date = itemView.findViewById(R.id.tv_date);
            remove = itemView.findViewById(R.id.btn_remove);
        }
    }
}
