package com.pelrivik.android.base.coustom.view.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.android.base.utils.CommonUtil;

/**
 * Every item click goes through CommonUtil.isFastClick first, and getAdapterPosition() can be NO_POSITION
 * (-1) while the item is being removed.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setOnClickListener(view -> {
            if (CommonUtil.isFastClick()) return;
            onItemClick(view, getAdapterPosition());
        });
    }

    public abstract void onItemClick(View view, int position);

    public abstract void onBindViewHolder(int position);
}
