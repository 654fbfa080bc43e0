/*
 * Feeds a list of Market_child items into rows built from row_child_flashcard, showing each item's
 * Name and painting the frame red when the item's find flag is set. While the expiration stored on
 * app is seven days or less away, every row after the first three has its inner views disabled. A
 * tap on a row's root goes to the registered OnClickListener with the bound position and that root
 * view.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class adapter_Recycler_market_child extends RecyclerView.Adapter<adapter_Recycler_market_child.MyViewHolder> {
    adapter_Recycler_market_child.OnClickListener _onClickListener;
    adapter_Recycler_market_child.OnLongClickListener _onLongClickListener;

    /**
     * Kept by reference, not copied, so getItemCount and each bind read the caller's current list.
     */
    List<Market_child> arrayList;

    Context c;
    public adapter_Recycler_market_child(List<Market_child> arrayList, Context c) {
        this.arrayList  = arrayList;
        this.c = c;
    }

    public void setOnClickListener(adapter_Recycler_market_child.OnClickListener onClickListener) {
        this._onClickListener = onClickListener;
    }

    public void setOnLongClickListener(adapter_Recycler_market_child.OnLongClickListener onLongClickListener) {
        this._onLongClickListener = onLongClickListener;
    }

    @Override
    public adapter_Recycler_market_child.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_child_flashcard, parent, false);

        return new adapter_Recycler_market_child.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(adapter_Recycler_market_child.MyViewHolder holder, final int position) {
        holder.txt_main.setText( arrayList.get(position).Name+"");
        // expiration is scaled from seconds to milliseconds, and the time left is divided by one
        // day in milliseconds and truncated toward zero. So 3 days 20 hours left gives 3, and a
        // date already past gives zero or a negative count.
        int days =(int)(( (app.expiration * 1000L) - System.currentTimeMillis())/ (1000 * 60 * 60 * 24)) ;
        // A recycled row keeps what its last position set, so it starts enabled and unmarked.
        disableEnableControls(true,holder.root);
        holder.frameLayout.setBackground(null);
        // Any count up to seven, negative ones included, locks the row; positions 0 to 2 stay
        // usable whatever the count.
        if(days==0||days<=7){
            if(position>2)disableEnableControls (false,holder.root);
        }

        // Since the background was cleared above, red shows only on rows whose current item is
        // marked.
        if(arrayList.get(position).find){
            holder.frameLayout.setBackgroundColor(Color.RED);
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_onClickListener != null)
                    _onClickListener.onClick(position, holder.root);
            }
        });


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public TextView txt_main;
   public FrameLayout frameLayout;
        public MyViewHolder(View view) {
            super(view);
            root = (RelativeLayout) view.findViewById(R.id.row_child_flashCard_root);
            txt_main = (TextView) view.findViewById(R.id.row_child_flashCard_txtName);
          frameLayout = (FrameLayout) view.findViewById(R.id.row_child_flashcard_frameLayout) ;
        }
    }
    interface OnClickListener {
        void onClick(int position, View v);
    }
    /**
     * Walks the whole subtree depth first; only descendants of vg change state, and vg itself
     * keeps its own enabled flag.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }
    interface OnLongClickListener {
        void onClick(int position, View v);
    }

}
