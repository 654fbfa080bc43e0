/*
 * Shows FlashCard entries as row_activity_board rows with a level label, the card title rendered
 * from HTML, understand and forget counts, the public group name, and a selection marker visible
 * only for selected cards. Row taps and long presses go to optional listeners with the position
 * and the tapped view, and every bind reports its position to an optional position listener, with
 * an extra call for the last index.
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

public class adapter_Recycler_board extends RecyclerView.Adapter<adapter_Recycler_board.MyViewHolder> {

    List<FlashCard> arrayList;
    MyHandlerInterface mlinster;
    Context c;

    OnClickListener _onClickListener;
    OnLongClickListener _onLongClickListener;

    public adapter_Recycler_board(List<FlashCard> list, Context context){
        arrayList = list;
        c = context;
    }
    public void setOnClickListener(OnClickListener onClickListener){
        _onClickListener = onClickListener;
    }
    public void setOnLongClickListener(OnLongClickListener onClickListener){ _onLongClickListener = onClickListener; }
    public void setOnLastListener(MyHandlerInterface eventListener) {
        mlinster = eventListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_activity_board, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The level label joins the localized R.string.level text, a space and the card's level
        // number.
        holder.txtLevel.setText(""+c.getString(R.string.level)+" "+arrayList.get(position).level);
        // Html.fromHtml parses the title markup, and concatenating the result with an empty string
        // keeps only its plain text, so tags are removed and entities decoded but no styling
        // reaches the view.
        holder.txt_Query.setText(""+ Html.fromHtml(arrayList.get(position).getTitle()));
        holder.txt_undrstand.setText(""+arrayList.get(position).understand);
        holder.txt_forget.setText(""+arrayList.get(position).foreget);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_onClickListener != null) {
                    _onClickListener.onClick(position, view);
                }
            }
        });
        // Returning true consumes the long press even when no listener is set, so a long press
        // never also produces a click.
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (_onLongClickListener != null) {
                    _onLongClickListener.onClick(position, view);
                }
                return true;
            }
        });

        // Both branches set visibility, so a recycled row never keeps the marker from a selected
        // card bound to it earlier.
        if(arrayList.get(position).isSelect)
            holder.checkBox.setVisibility(View.VISIBLE);
        else
            holder.checkBox.setVisibility(View.GONE);

        holder.txtGroup.setText(""+arrayList.get(position).nameGroupPublic);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_onClickListener != null) {
                    _onClickListener.onClick(position, view);
                }
            }
        });
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (_onLongClickListener != null) {
                    _onLongClickListener.onClick(position, view);
                }
                return true;
            }
        });
        // onPosation fires for every bound row and onLastPosation also fires for index size - 1,
        // e.g. 8 cards give the extra call at position 7.
        if (mlinster != null) {
            mlinster.onPosation(position);
            if (arrayList.size()-1 == position)
                mlinster.onLastPosation(position);
        }
    }

    @Override
    public int getItemCount() {
        return this.arrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout root;
        /**
         * A layout used as the selection marker, not a CheckBox widget; only its visibility is
         * changed.
         */
        RelativeLayout checkBox;
        TextView txt_Query, txt_forget, txt_undrstand, txtGroup, txtLevel;

        public MyViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout)itemView.findViewById(R.id.row_activity_board_root);
            txt_Query = (TextView)itemView.findViewById(R.id.row_activity_board_query);
            txtLevel = (TextView)itemView.findViewById(R.id.row_activity_board_txtLevel);
            txt_forget = (TextView)itemView.findViewById(R.id.row_activity_board_forget);
            txt_undrstand = (TextView)itemView.findViewById(R.id.row_activity_board_undrstand);
            txtGroup = (TextView)itemView.findViewById(R.id.row_activity_board_txtGroup);
            checkBox = (RelativeLayout)itemView.findViewById(R.id.row_activity_board_CheckBox);
        }
    }

    interface MyHandlerInterface {
        void onPosation(int p);
        void onLastPosation(int p);
    }

    interface OnClickListener {
        void onClick(int position,View view);
    }
    interface OnLongClickListener {
        void onClick(int position,View view);
    }
}
