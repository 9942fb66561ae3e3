/*
 * Lists SocialData entries as single-TextView items labelled with the enum constant's name, e.g.
 * TWITTER. Tapping an item starts an ACTION_VIEW intent on the entry's link, so the system picks
 * the app that handles that URI. update swaps in the caller's list and redraws all items.
 */
package software.talrolor.hackerdefenser.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import software.talrolor.hackerdefenser.R;
import software.talrolor.hackerdefenser.model.SocialData;

/**
 * An item per social link, showing its network; a tap opens the link.
 */
public class SocialAdapter extends RecyclerView.Adapter<SocialAdapter.ViewHolder> {

    private final Context context;
    private ArrayList<SocialData> socialData = new ArrayList<>();

    public SocialAdapter(Context context) {
        this.context = context;
    }

    public void update(ArrayList<SocialData> socialData) {
        this.socialData = socialData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.item_social, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SocialData data = socialData.get(position);
        // name() returns the constant exactly as declared, in upper case, and that is the text the
        // item shows.
        holder.network.setText(data.getType().name());
        // The listener captures the entry from this bind. A recycled holder gets a new listener on
        // every bind, so a tap opens the link of the entry currently shown.
        holder.network.setOnClickListener(v ->
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getLink()))));
    }

    @Override
    public int getItemCount() {
        return socialData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView network;

        ViewHolder(TextView itemView) {
            super(itemView);
            network = itemView;
        }
    }
}
