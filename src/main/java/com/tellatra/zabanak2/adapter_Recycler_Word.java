/*
 * Shows a list of Word entries as row_word rows, each with the segment and its translation, and
 * forwards taps on a row to an optional click listener together with the row's position and root
 * view.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class adapter_Recycler_Word extends RecyclerView.Adapter<adapter_Recycler_Word.MyViewHolder> {

    List<Word> arrayList;
    Context c;

    OnClickListener _onClickListener;
    OnLongClickListener _onLongClickListener;

    public adapter_Recycler_Word(List<Word> list, Context context){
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
                .inflate(R.layout.row_word, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Both values are concatenated onto an empty string, so a null segment or translation
        // shows as the text "null" rather than failing.
        holder.txt_segment.setText(""+arrayList.get(position).segment);
        holder.txt_translation.setText(""+arrayList.get(position).translation);

        // The listener is looked up when the tap happens, so setOnClickListener may be called
        // after rows are bound; the position passed is the one captured at this bind.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_onClickListener != null) {
                    _onClickListener.onClick(position, holder.root);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.arrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout root;
        public TextView txt_segment,txt_translation;
        public CheckBox checkBox;

        public MyViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout)itemView.findViewById(R.id.row_word_root);
            txt_segment = (TextView)itemView.findViewById(R.id.row_word_segment);
            txt_translation = (TextView)itemView.findViewById(R.id.row_word_translation);
            checkBox = (CheckBox)itemView.findViewById(R.id.row_market_flashCard_checkBox);
        }
    }

    /**
     * Receives the adapter position and the row's root layout when a row is tapped.
     */
    interface OnClickListener {
        void onClick(int position,View view);
    }
    interface OnLongClickListener {
        void onClick(int position,View view);
    }
}
