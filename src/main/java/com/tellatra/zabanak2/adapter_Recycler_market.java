/*
 * Shows a list of Market items as cards with a name, a download count, a rating, an image loaded
 * by Glide, and up to four flags picked from the item's Tag text. Tag is split on '#', empty and
 * single-space parts are dropped, and the first four remaining tags fill the four flag views in
 * order. Clicks go to an optional listener with the position and card view. On every bind an
 * optional handler is told the position that was bound, and is told separately when that position
 * is the last entry in the list.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class adapter_Recycler_market extends RecyclerView.Adapter<adapter_Recycler_market.MyViewHolder> {


    List<Market> arrayList;
    Context c;
    OnClickListener _onClickListener;
    OnLongClickListener _onLongClickListener;
    /**
     * Set through setOnLastListener; while it stays null, binds report nothing.
     */
    MyHandlerInterface mlinster;

    // data is passed into the constructor
    public adapter_Recycler_market(List<Market> arrayList, Context context) {
        this.arrayList = arrayList;
        this.c = context;
    }


    interface OnClickListener {
        public void onClick(int position, View view);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        _onClickListener = onClickListener;
    }

    interface OnLongClickListener {
        public void onClick(int position, View view);
    }

    interface MyHandlerInterface {
        /**
         * Called on every bind with the bound position.
         */
        public void onPosation(int a);

        /**
         * Called only when the bound position is the last index of the list.
         */
        public void onLastPosation(int a);
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        _onLongClickListener = onLongClickListener;
    }

    public void setOnLastListener(MyHandlerInterface eventListener) {
        mlinster = eventListener;
    }

    // inflates the row layout from xml when needed
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_market, parent, false);
        // Every row is inflated from the row_market layout.
        return new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_main;
        public TextView txtCount;
        public ImageView img;
        public ImageView imgFlag1;
        public ImageView imgFlag2;
        public ImageView imgFlag3;
        public ImageView imgFlag4;
        public RatingBar ratingBar;
        public CardView root;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Looks up each view once per holder, so binding only sets contents and visibility.
            root = itemView.findViewById(R.id.row_market_root);
            txt_main = itemView.findViewById(R.id.row_market_textView);
            txtCount = itemView.findViewById(R.id.row_market_txtCount);
            img = (ImageView) itemView.findViewById(R.id.row_market_imageview);
            imgFlag1 = (ImageView) itemView.findViewById(R.id.row_market_img_flag1);
            imgFlag2 = (ImageView) itemView.findViewById(R.id.row_market_img_flag2);
            imgFlag3 = (ImageView) itemView.findViewById(R.id.row_market_img_flag3);
            imgFlag4 = (ImageView) itemView.findViewById(R.id.row_market_img_flag4);
            ratingBar = (RatingBar) itemView.findViewById(R.id.row_market_ratingBar);
        }

    }

    // binds the data to the views in each row; tags separated by '#' pick up to four flags
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The name is shown with a single leading space.
        holder.txt_main.setText(" "+arrayList.get(position).Name);
        holder.txtCount.setText(arrayList.get(position).CountDownloadString()+"");
        // All four flags are hidden first, so a recycled card shows only flags for this item's
        // tags.
        holder.imgFlag1.setVisibility(View.GONE);
        holder.imgFlag2.setVisibility(View.GONE);
        holder.imgFlag3.setVisibility(View.GONE);
        holder.imgFlag4.setVisibility(View.GONE);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_onClickListener != null)
                    _onClickListener.onClick(position, holder.root);
            }
        });
        if (arrayList.get(position).rate == 0)
            ;
        holder.ratingBar.setRating(arrayList.get(position).rate);
        // Adding an empty string turns ImageUrl into a String before Glide loads it into the card
        // image.
        Glide.with(c).load(arrayList.get(position).ImageUrl + "").into(holder.img);
        // For example, Tag "#en#fa#" splits into "", "en" and "fa", because split drops trailing
        // empty strings.
        String rowTag[] = arrayList.get(position).Tag.split("#");
        ArrayList<String> listTags = new ArrayList<>();
        // Empty and single-space parts are dropped, so the example above keeps only "en" and "fa".
        for (int i = 0; i < rowTag.length; i++)
            if (rowTag[i] != null && !rowTag[i].equals("") && !rowTag[i].equals(" "))
                listTags.add(rowTag[i]);
        // Tags past the fourth still pass through this loop, but none of the four index checks
        // matches them, so no flag is shown for them.
        for (int i = 0; i < listTags.size(); i++) {

            // The tag's index picks the flag view: tag 0 fills the first flag, up to tag 3 for the
            // fourth.
            if (i == 0) {
                holder.imgFlag1.setVisibility(View.VISIBLE);
                Glide.with(c).load(Country_flag.getCountryFlag(listTags.get(i)).drawableFlag).into(holder.imgFlag1);
            }
            if (i == 1) {
                holder.imgFlag2.setVisibility(View.VISIBLE);
                Glide.with(c).load(Country_flag.getCountryFlag(listTags.get(i)).drawableFlag).into(holder.imgFlag2);
            }
            if (i == 2) {
                holder.imgFlag3.setVisibility(View.VISIBLE);
                Glide.with(c).load(Country_flag.getCountryFlag(listTags.get(i)).drawableFlag).into(holder.imgFlag3);
            }
            if (i == 3) {
                holder.imgFlag4.setVisibility(View.VISIBLE);
                Glide.with(c).load(Country_flag.getCountryFlag(listTags.get(i)).drawableFlag).into(holder.imgFlag4);
            }

            // Logs the tag count followed by the tag, under a label that includes the index.
            Log.e("Tag" + i, listTags.size() + listTags.get(i));

        }
        // The handler hears each bound position; the last-position call fires in addition, for
        // example at position 19 in a 20-item list.
        if (mlinster != null) {

            mlinster.onPosation(position);
            if (arrayList.size() - 1 == position)
                mlinster.onLastPosation(position);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // One row per list entry, with no extra rows.
        return arrayList.size();
    }

}
