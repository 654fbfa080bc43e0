/*
 * Renders Achievemnt entries as row_achievemnt cards: a localized name, a value/max counter, a
 * rating bar set from the level, a progress bar spanning minValue to maxValue, and an icon tinted
 * gray while the achievement has no level. Taps on the card or on its info button both go to the
 * same optional click listener, which always receives the card as the view.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class adapter_Recycler_achievements extends RecyclerView.Adapter<adapter_Recycler_achievements.MyViewHolder> {

    List<Achievemnt> arrayList;
    Context c;
    OnClickListener _onClickListener;
    OnLongClickListener _onLongClickListener;

    public adapter_Recycler_achievements(List<Achievemnt> list, Context context){
        arrayList = list;
        c = context;
    }
    public void setOnClickListener(OnClickListener onClickListener){
        _onClickListener = onClickListener;
    }
    public void setOnLongClickListener(OnLongClickListener onClickListener){ _onLongClickListener = onClickListener; }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_achievemnt, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Name holds a string resource id resolved through the adapter's Context, and the counter
        // reads value over maxValue, e.g. 3 and 10 give "3/10".
        holder.txt_main.setText(""+ c.getString(arrayList.get(position).Name));
        holder.txt_value.setText(""+arrayList.get(position).value+"/"+arrayList.get(position).maxValue);

        holder.rateBar.setRating(arrayList.get(position).level);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_onClickListener != null) {
                    _onClickListener.onClick(position, holder.root);
                }
            }
        });
        // The info button reuses the row-click listener and passes the card root, so the listener
        // cannot tell which of the two was tapped.
        holder.btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_onClickListener != null) {
                    _onClickListener.onClick(position, holder.root);
                }
            }
        });

        // At level 0 or below the icon is wrapped and mutated before tinting, so the color applies
        // to this drawable only and not to other users of the same resource; API 21 and up use
        // DrawableCompat.setTint, older versions a SRC_IN color filter with the same color. Any
        // positive level sets the plain resource, replacing a tinted drawable a recycled card may
        // still hold.
        if(arrayList.get(position).level<=0) {
            Drawable d = ContextCompat.getDrawable(c, arrayList.get(position).image);
            d = DrawableCompat.wrap(d);
            if (Build.VERSION.SDK_INT >= 21) {
                DrawableCompat.setTint(d.mutate(), Color.parseColor("#f04b4b4b"));
            } else {
                d.mutate().setColorFilter(Color.parseColor("#f04b4b4b"), PorterDuff.Mode.SRC_IN);
            }
            holder.img.setImageDrawable(d);
        }else
            holder.img.setImageResource(arrayList.get(position).image);

        // The bar is shifted so minValue maps to 0: with minValue 10, maxValue 50 and value 30 the
        // max becomes 40 and progress 20, half full. Max is set first because ProgressBar clamps
        // progress to the current max.
        holder.progressBar.setMax(arrayList.get(position).maxValue - arrayList.get(position).minValue);
        holder.progressBar.setProgress(arrayList.get(position).value - arrayList.get(position).minValue);
    }

    @Override
    public int getItemCount() {
        return this.arrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public CardView root;
        public TextView txt_main,txt_value;
        public AppCompatImageView img,btnInfo;
        public AppCompatRatingBar rateBar;
        public ProgressBar progressBar;

        public MyViewHolder(View itemView) {
            super(itemView);
            root = (CardView) itemView.findViewById(R.id.row_achievemnt_root);
            txt_main = (TextView) itemView.findViewById(R.id.row_achievemnt_txtName);
            txt_value = (TextView) itemView.findViewById(R.id.row_achievemnt_txtValue);

            img = (AppCompatImageView) itemView.findViewById(R.id.row_achievemnt_imageView);
            btnInfo = (AppCompatImageView) itemView.findViewById(R.id.row_achievemnt_btnInfo);
            rateBar = (AppCompatRatingBar) itemView.findViewById(R.id.row_achievemnt_ratingBar);
            progressBar = (ProgressBar) itemView.findViewById(R.id.row_achievemnt_progressBar);
        }
    }

    interface OnClickListener {
        void onClick(int position,View view);
    }
    interface OnLongClickListener {
        void onClick(int position,View view);
    }
}
