/*
 * Binds a list of maps to rows that are a single TextView each. update swaps in the caller's list
 * and redraws every row. onCreateViewHolder inflates item_report_detail and uses its root as the
 * row. onBindViewHolder writes each map's "name" value into that row.
 */
package software.talrolor.hackerdefenser.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import software.talrolor.hackerdefenser.R;

/**
 * A row per leak source of a device's leak_data entry, showing the source's name.
 */
public class ReportDetailsTempAdapter extends RecyclerView.Adapter<ReportDetailsTempAdapter.ViewHolder> {

    private final Context context;
    /**
     * Starts empty so getItemCount returns 0 before the first update. update stores the caller's
     * list itself rather than a copy.
     */
    private ArrayList<HashMap> sources = new ArrayList<>();

    public ReportDetailsTempAdapter(Context context) {
        this.context = context;
    }

    public void update(ArrayList<HashMap> sources) {
        this.sources = sources;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires the root of item_report_detail to be a TextView; any other root throws
        // ClassCastException here.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.item_report_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // String.valueOf turns a missing "name" key into the text "null" instead of throwing.
        holder.name.setText(String.valueOf(sources.get(position).get("name")));
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
