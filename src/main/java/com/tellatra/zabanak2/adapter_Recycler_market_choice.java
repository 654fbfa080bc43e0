/*
 * Shows a list of Market entries as rows built from row_market_choice, each with its Name and an
 * image that Glide loads from ImageUrl. A tap on a row's root is passed to the registered
 * OnClickListener with the bound position and that root view; with no listener set, taps do
 * nothing.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class adapter_Recycler_market_choice extends RecyclerView.Adapter<adapter_Recycler_market_choice.MyViewHolder> {
    adapter_Recycler_market_choice.OnClickListener _onClickListener;
    adapter_Recycler_market_choice.OnLongClickListener _onLongClickListener;

    /**
     * Held by reference; each bind and getItemCount read the caller's current list.
     */
    List<Market> arrayList;

    Context c;
    public adapter_Recycler_market_choice(List<Market> arrayList, Context c) {
        this.arrayList  = arrayList;
        this.c = c;
    }

    public void setOnClickListener(adapter_Recycler_market_choice.OnClickListener onClickListener) {
        this._onClickListener = onClickListener;
    }

    public void setOnLongClickListener(adapter_Recycler_market_choice.OnLongClickListener onLongClickListener) {
        this._onLongClickListener = onLongClickListener;
    }

    @Override
    public adapter_Recycler_market_choice.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_market_choice, parent, false);

        return new adapter_Recycler_market_choice.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(adapter_Recycler_market_choice.MyViewHolder holder, final int position) {
        holder.txt_main.setText( " "+arrayList.get(position).Name );
        // The click handler captures position as it was at bind time, so it reports that index
        // until the row is bound again.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_onClickListener != null)
                    _onClickListener.onClick(position, holder.root);
            }
        });

        // Concatenating with an empty string passes a String to Glide, turning a null ImageUrl
        // into the text null. The load runs on every bind, so a recycled ImageView is given the
        // image for its current position.
        Glide.with(c).load(arrayList.get(position).ImageUrl+"").into(holder.img);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;
        public TextView txt_main;
        public ImageView img;
        public MyViewHolder(View view) {
            super(view);
            root = (LinearLayout) view.findViewById(R.id.row_market_choice_root);
            txt_main = (TextView) view.findViewById(R.id.row_market_choice_txtName);
            img =(ImageView)view.findViewById(R.id.row_market_choice_imageView);
        }
    }
    interface OnClickListener {
        void onClick(int position, View v);
    }
    interface OnLongClickListener {
        void onClick(int position, View v);
    }

}
