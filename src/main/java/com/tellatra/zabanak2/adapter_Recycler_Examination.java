/*
 * Shows one indicator icon per flashcard in an examination list and reports taps by position. Each
 * card gets a filled radio icon when its select flag is set and a lens icon otherwise. The icon's
 * colour follows status: 0 is blue, 1 green, 2 red and 3 black. Taps on a row are passed to the
 * listener given to setOnClickListener, if one is set.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

public class adapter_Recycler_Examination extends RecyclerView.Adapter<adapter_Recycler_Examination.MyViewHolder> {

    /**
     * Only the reference is kept, so changes to the caller's list appear after the caller notifies
     * the adapter.
     */
    List<FlashCard> arrayList;

    Context c;

    public adapter_Recycler_Examination(List<FlashCard> list, Context _c){
        arrayList=list;
        c=_c;
    }

    OnClickListener _onClickListener;
    public void setOnClickListener(OnClickListener onClickListener){
       _onClickListener=onClickListener;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_fragment_examination, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        if (arrayList.get(position).select){
            // A status outside 0 to 3 matches no case, so a recycled holder keeps the icon it
            // showed before.
            switch (arrayList.get(position).status){

                case 0:
                    holder.image.setImageResource(R.drawable.ic_toggle_radio_button_on);
                    break;
                case 1:
                    holder.image.setImageResource(R.drawable.ic_toggle_radio_button_on_green);
                    break;
                case 2:
                    holder.image.setImageResource(R.drawable.ic_toggle_radio_button_on_red);
                    break;
                case 3:
                    holder.image.setImageResource(R.drawable.ic_toggle_radio_button_on_black);
                    break;
            }
        }else {
            switch (arrayList.get(position).status){
                case 0:
                    holder.image.setImageResource(R.drawable.ic_image_lens_blue);
                    break;
                case 1:
                    holder.image.setImageResource(R.drawable.ic_image_lens_green);
                    break;
                case 2:
                    holder.image.setImageResource(R.drawable.ic_image_lens_red);
                    break;
                case 3:
                    holder.image.setImageResource(R.drawable.ic_image_lens_black);
                    break;
            }

        }


        // The listener receives the position this row was bound at. With no listener set, taps do
        // nothing.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(_onClickListener!=null){
                    _onClickListener.onClick(position);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public RelativeLayout cardView;
        public MyViewHolder(View view) {
            super(view);
            image=(ImageView)view.findViewById(R.id.row_fragment_examination_ImageView);
            cardView=(RelativeLayout)view.findViewById(R.id.row_fragment_examination_CardView);

        }
    }

    /**
     * Callback that receives the adapter position of the tapped row.
     */
    interface OnClickListener{
        void onClick(int position);
    }
}
