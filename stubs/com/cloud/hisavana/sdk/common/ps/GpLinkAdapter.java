// Stand-in for the HiSavana ad SDK (outside ad service): the store picture strip, loaded with Glide.
package com.cloud.hisavana.sdk.common.ps;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.device.DisplayInfo;
import app.storage.ImageLoader;

/** Stand-in for the HiSavana SDK's store picture strip: one image per store link, loaded with Glide. */
public class GpLinkAdapter extends RecyclerView.Adapter<GpLinkAdapter.Holder> {
    private final Context context;
    private final List<String> links;

    public GpLinkAdapter(Context context, List<String> links) {
        this.context = context;
        this.links = links;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(DisplayInfo.dpToPx(90f), DisplayInfo.dpToPx(160f)));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ImageLoader.load(links.get(position), (ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }
}
