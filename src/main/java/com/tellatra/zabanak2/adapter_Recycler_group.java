/*
 * Shows a list of Group_public items in a RecyclerView, one row per entry, with each row showing
 * the item's name. The adapter keeps the list it was given and reads it on every bind, so changes
 * appear once the adapter is notified. Clicks and long clicks are passed to optional listeners
 * along with the position the row had when it was bound and the row's root view. A long click is
 * consumed only when a long-click listener is set.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class adapter_Recycler_group extends RecyclerView.Adapter<adapter_Recycler_group.MyViewHolder> {


    List<Group_public> arrayList;
    Context c;
    OnClickListener _onClickListener;
    OnLongClickListener _onLongClickListener;

    // data is passed into the constructor
    public adapter_Recycler_group(List<Group_public> arrayList, Context context) {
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
        // Each row comes from the row_child_flashcard layout, whose root and name views are looked
        // up once in the holder.
        View view = layoutInflater.inflate(R.layout.row_child_flashcard, parent, false);
        return new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_main;
        public RelativeLayout root;

        public MyViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.row_child_flashCard_root);
            // Both views are looked up once per holder, so each later bind only sets their
            // contents.
            txt_main = itemView.findViewById(R.id.row_child_flashCard_txtName);
        }

    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Prefixing with an empty string turns the name into text, so a null name shows as the
        // word null.
        holder.txt_main.setText("" + arrayList.get(position).name);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap is ignored; the position passed on is the one
                // captured when this row was last bound.
                if (_onClickListener != null)
                    _onClickListener.onClick(position, holder.root);
            }
        });
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (_onLongClickListener != null)
                    _onLongClickListener.onClick(position, holder.root);
                // The long press is consumed when a long-click listener is set, so the click
                // listener does not also fire when the finger lifts.
                return _onLongClickListener != null;
            }
        });

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The row count equals the list size; an empty list gives an empty view.
        return arrayList.size();
    }


}
