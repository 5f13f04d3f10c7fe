// Stand-in for the HiSavana ad SDK (outside ad service): the recommended-app list; a tap hands on its link.
package com.cloud.hisavana.sdk.common.ps;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cloud.hisavana.sdk.data.bean.response.AdPsResponseBody;

import java.util.List;

/** Stand-in for the HiSavana SDK's recommended-app list: one name per app; a tap hands its deep link and name on. */
public class PsLinkAdapter extends RecyclerView.Adapter<PsLinkAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(String url, String appName);
    }

    private final Context context;
    private final List<AdPsResponseBody.PsLinkListDTO> links;
    private OnItemClickListener listener;

    public PsLinkAdapter(Context context, List<AdPsResponseBody.PsLinkListDTO> links) {
        this.context = context;
        this.links = links;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(name);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AdPsResponseBody.PsLinkListDTO app = links.get(position);
        ((TextView) holder.itemView).setText(app.getAppName());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(app.getPsLink(), app.getAppName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
