/*
 * Shows a list of Child_flashcard items as numbered, colored cards, plus one extra invisible row
 * after the last item. Each card shows its number, its name and two counts, and takes its colors
 * from List_color with an index that cycles through 11 values. A card whose selectRow equals its
 * own position shows a rotating select image. Clicks and long clicks on data cards are passed to
 * optional listeners with the card's position and root view.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class adapter_Recycler_learn extends RecyclerView.Adapter<adapter_Recycler_learn.MyViewHolder> {


    /**
     * Read on every bind; the count is always one more than this list's size.
     */
    List<Child_flashcard> arrayList;
    Context c;
    OnClickListener _onClickListener;
    OnLongClickListener _onLongClickListener;

    // data is passed into the constructor
    public adapter_Recycler_learn(List<Child_flashcard> arrayList, Context context) {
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

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        _onLongClickListener = onLongClickListener;
    }

    // inflates the row layout from xml when needed
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_learn, parent, false);
        return new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtMain;
        public TextView txtLengh;
        public TextView txtCountLevel;
        public ImageView imgSelect;
        public ImageView imgCricle;
        RelativeLayout relativeLayout;
        public CardView root;

        public MyViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.row_learn_root);
            txtMain = itemView.findViewById(R.id.row_learn_txtName);
            // The same name view is looked up once more, leaving txtMain pointing to the same
            // view.
            txtMain = itemView.findViewById(R.id.row_learn_txtName);
            txtLengh = itemView.findViewById(R.id.row_learn_txtLengh);
            txtCountLevel = itemView.findViewById(R.id.row_learn_txtCountLevel);
            imgSelect = itemView.findViewById(R.id.row_learn_imgSelect);
            imgCricle = itemView.findViewById(R.id.row_learn_imgCirce);
            relativeLayout = itemView.findViewById(R.id.row_learn_relativeLayout);
        }

    }

    // binds the data to the textview in each row; the extra last row stays invisible
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Positions at or past the list size belong to the extra trailing row, which gets no data
        // and is hidden below.
        if (position < arrayList.size()) {
            holder.root.setVisibility(View.VISIBLE);
            // Numbers start at 1, so position 0 shows "1".
            holder.txtCountLevel.setText("" + (position + 1));
            holder.txtMain.setText("" + arrayList.get(position).name);
            // Shows the user_flash total, then a slash, then countTrue; for example total 12 and
            // countTrue 5 show "12/5".
            holder.txtLengh.setText((arrayList.get(position).user_flash.total) + "/" + arrayList.get(position).countTrue);
            // A full turn around the image's own center, used only when this card is the selected
            // one.
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // position % 11 makes the colors repeat every 11 cards, so position 13 uses index 2;
            // the three calls pass different first arguments with the same index.
            holder.relativeLayout.setBackgroundColor(List_color.itemColor(130, position % 11));
            holder.imgCricle.setColorFilter(List_color.itemColor(200, position % 11));
            holder.imgSelect.setColorFilter(List_color.itemColor(255, position % 11));
            // Each item carries its own selectRow, and the card counts as selected only when that
            // value equals the card's position.
            if (arrayList.get(position).selectRow == position) {
                holder.imgSelect.setVisibility(View.VISIBLE);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                // One full turn takes 20 seconds at a constant speed and repeats without end.
                anim.setDuration(20000);
                holder.imgSelect.startAnimation(anim);
            } else
                holder.imgSelect.setVisibility(View.GONE);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (_onClickListener != null)
                        _onClickListener.onClick(position, holder.root);
                }
            });
            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (_onLongClickListener != null)
                        _onLongClickListener.onClick(position, holder.root);
                    // Returning false leaves the long press unconsumed, so the click listener can
                    // also run on release.
                    return false;
                }
            });
        }
        else holder.root.setVisibility(View.INVISIBLE);

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // One more than the list size, so an empty list still has a single, invisible row.
        return arrayList.size() + 1;
    }


}
