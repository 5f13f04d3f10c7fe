/*
 * Shows a row of star images in a RecyclerView, one for each drawable id in the scores array, and
 * reports taps by position. setScores swaps the array and redraws every row. Each bound row takes
 * its image from scores at its position and gets a click handler that reads the holder's current
 * position when tapped.
 */
package com.cylerix.common.score;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The star row of ScoreView: one icon per entry of the scores array; a tap reports the star's
 * position (0 for the first star).
 */
public class ScoreAdapter extends RecyclerView.Adapter<ScoreAdapter.StarHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Drawable resource ids, one per star; a null array shows no stars.
     */
    private int[] scores;
    private OnItemClickListener listener;

    public ScoreAdapter(int[] scores) {
        this.scores = scores;
    }

    public void setScores(int[] scores) {
        this.scores = scores;
        // Redraws the whole list, since the new array may differ in both length and content.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public StarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder view is a bare ImageView sized to its drawable; binding casts itemView back
        // to ImageView.
        ImageView star = new ImageView(parent.getContext());
        star.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new StarHolder(star);
    }

    @Override
    public void onBindViewHolder(@NonNull StarHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(scores[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position at tap time rather than the bound one, so it stays correct
                // after items move; NO_POSITION, for a holder being removed, is ignored.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero stars, so the list is empty until an array is set.
        return scores == null ? 0 : scores.length;
    }

    static class StarHolder extends RecyclerView.ViewHolder {
        StarHolder(View itemView) {
            super(itemView);
        }
    }
}
