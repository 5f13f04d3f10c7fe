package com.cylerix.android.keepsafe.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * One row of item_security (a safety issue with its icon, texts, ignore/repair buttons and up to
 * five app icons); the fields are bound by SecurityViewHolder_ViewBinding.
 */
public class SecurityViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv_pic;
    public TextView tv_title;
    public TextView tv_bom;
    public TextView tv_ignore;
    public TextView tv_repair;
    public RelativeLayout vg_safe;
    public ImageView imageView1;
    public ImageView imageView2;
    public ImageView imageView3;
    public ImageView imageView4;
    public ImageView imageView5;

    public SecurityViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
