/*
 * Shows a list of FlashCard items in a RecyclerView, one row per entry, with each row's text taken
 * from the card's title parsed as HTML. The constructor stores the caller's list itself, so later
 * changes appear once the adapter is notified. Click and long-click listeners are optional and are
 * read when a touch happens, so they can be set before or after rows are bound.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class adapter_Recycler_flashCard extends RecyclerView.Adapter<adapter_Recycler_flashCard.MyViewHolder> {


    List<FlashCard> arrayList;
    Context c;
    OnClickListener _onClickListener;
    OnLongClickListener _onLongClickListener;

    // data is passed into the constructor
    public adapter_Recycler_flashCard(List<FlashCard> arrayList, Context context) {
        this.arrayList = arrayList;
        this.c = context;
    }

    interface OnClickListener {
        /**
         * Receives the position the row had when it was bound, and the row's root view.
         */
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
        // Passing the parent with attachToRoot false lets the row use the parent's layout params
        // while RecyclerView does the attaching.
        View view = layoutInflater.inflate(R.layout.row_flashcard, parent, false);
        return new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_main;
        public RelativeLayout root;

        public MyViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.row_flashcard_root);
            txt_main = itemView.findViewById(R.id.row_flashcard_txtTitle);
        }

    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Adding an empty string turns the parsed Spanned into plain text, so tags and entities
        // are decoded but no styling reaches the view.
        holder.txt_main.setText(Html.fromHtml(arrayList.get(position).getTitle()) + "");

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check means a tap on a row bound before any listener was set does
                // nothing.
                if (_onClickListener != null)
                    _onClickListener.onClick(position, holder.root);
            }
        });
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (_onLongClickListener != null)
                    _onLongClickListener.onClick(position, holder.root);
                // Returning false leaves the long press unconsumed, so the row's click listener
                // can also run when the finger lifts.
                return false;
            }
        });

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // One row per list entry; an empty list shows no rows.
        return arrayList.size();
    }


}
