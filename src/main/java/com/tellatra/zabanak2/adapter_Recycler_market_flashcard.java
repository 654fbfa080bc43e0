/*
 * Lists FlashCard items in row_market_flashcard cards, each showing its title and first answer
 * taken from HTML, plus a checkbox that mirrors the card's select flag. Tapping a card, when an
 * OnClickListener is set, flips select, updates the checkbox and then reports the click. Checkbox
 * changes are written back to the same flag, so the select flags in the shared list record the
 * user's picks.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

public class adapter_Recycler_market_flashcard extends RecyclerView.Adapter<adapter_Recycler_market_flashcard.MyViewHolder> {

        adapter_Recycler_market_flashcard.OnClickListener _onClickListener;
        adapter_Recycler_market_flashcard.OnLongClickListener _onLongClickListener;

    List<FlashCard> arrayList;

    Context c;
    public adapter_Recycler_market_flashcard(List<FlashCard> arrayList, Context c) {
        this.arrayList  = arrayList;
        this.c = c;
    }

    public void setOnClickListener(adapter_Recycler_market_flashcard.OnClickListener onClickListener) {
        this._onClickListener = onClickListener;
    }

    public void setOnLongClickListener(adapter_Recycler_market_flashcard.OnLongClickListener onLongClickListener) {
        this._onLongClickListener = onLongClickListener;
    }

    @Override
    public adapter_Recycler_market_flashcard.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_market_flashcard, parent, false);

        return new adapter_Recycler_market_flashcard.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(adapter_Recycler_market_flashcard.MyViewHolder holder, final int position) {
        // Html.fromHtml parses the markup, and concatenation with an empty string turns the result
        // into a plain String, so the text shows without the styling.
        holder.txt_main.setText( ""+ Html.fromHtml(arrayList.get(position).getTitle()));
        holder.txt_answer.setText(""+ Html.fromHtml(arrayList.get(position).getAnswer(0)));
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The select flag flips only when a listener is registered; without one, tapping
                // the card body changes nothing.
                if (_onClickListener != null){
                    arrayList.get(position).select=(!arrayList.get(position).select );
                    holder.checkBox.setChecked(arrayList.get(position).select );
                    _onClickListener.onClick(position, holder.root);
                }
            }
        });
        // Set before the setChecked below, because a recycled holder still carries the listener
        // from its previous position; replacing it first keeps that call from writing the new
        // state into the old item.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips the write if the list has shrunk since this row was bound, rather than
                // reading past its end.
                if (arrayList.size()> position)
                 arrayList.get(position).select=isChecked ;

            }
        });
        holder.checkBox.setChecked(arrayList.get(position).select );


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView root;
        public TextView txt_main;
        public TextView txt_answer;
        public CheckBox checkBox;
        public MyViewHolder(View view) {
            super(view);
            root = (CardView) view.findViewById(R.id.row_market_flashCard_root);
            txt_main = (TextView) view.findViewById(R.id.row_market_flashCard_txtflashcard);
            txt_answer = (TextView) view.findViewById(R.id.row_market_flashCard_txtflashcardAnswer);
            checkBox = (CheckBox) view.findViewById(R.id.row_market_flashCard_checkBox);
        }
    }
    interface OnClickListener {
        void onClick(int position, View v);
    }
    interface OnLongClickListener {
        void onClick(int position, View v);
    }

}
