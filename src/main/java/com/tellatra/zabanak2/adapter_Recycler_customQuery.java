/*
 * Previews FlashCard entries as fragment_add_custom_query_raw cards: title, first answer, query
 * text, group and child names, and a status from the card's mode. Image and sound fields are not
 * shown themselves; each non-empty one only puts the localized R.string.found text in its slot.
 * Taps on a card go to an optional click listener with the position and the card.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class adapter_Recycler_customQuery extends RecyclerView.Adapter<adapter_Recycler_customQuery.MyViewHolder> {

    List<FlashCard> arrayList;
    Context c;

    OnClickListener _onClickListener;

    public adapter_Recycler_customQuery(List<FlashCard> list, Context context){
        arrayList = list;
        c = context;
    }
    public void setOnClickListener(OnClickListener onClickListener){
        _onClickListener = onClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_add_custom_query_raw, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The title is concatenated onto an empty string, so a null title shows as "null" instead
        // of being cleared like the optional fields below.
        holder.txt_title.setText(""+arrayList.get(position).query_title);

        // Each optional field is written only when it is non-null and non-empty. Otherwise that
        // view is cleared.
        if(arrayList.get(position).getAnswer(0)!=null && !arrayList.get(position).getAnswer(0).equals(""))
            holder.txt_Answer.setText(""+arrayList.get(position).getAnswer(0));
        else
            holder.txt_Answer.setText("");

        // Clearing in the else branch matters because holders are reused: without it a card with
        // no query would keep the query text of the card previously bound to that holder.
        if(arrayList.get(position).query!=null && !arrayList.get(position).query.equals(""))
            holder.txt_Query.setText(arrayList.get(position).query);
        else
            holder.txt_Query.setText("");
        // Only presence is reported for the query image: any non-empty value shows R.string.found,
        // whatever the value itself holds.
        if(arrayList.get(position).image_query!=null && !arrayList.get(position).image_query.equals(""))
            holder.txt_Query_image.setText(c.getString(R.string.found));
        else
            holder.txt_Query_image.setText("");
        if(arrayList.get(position).nameChild!=null && !arrayList.get(position).nameChild.equals(""))
            holder.txt_child.setText(""+arrayList.get(position).nameChild);
        else
            holder.txt_child.setText("");
        if(arrayList.get(position).nameGroupPublic!=null && !arrayList.get(position).nameGroupPublic.equals(""))
            holder.txt_Group.setText(""+arrayList.get(position).nameGroupPublic);
        else
            holder.txt_Group.setText("");

        // The answer image and both sound fields follow the same rule, each marking its own slot
        // found or leaving it blank, e.g. a card with only sound_query set shows found in the
        // query sound slot and blanks in the other two.
        if(arrayList.get(position).image_answer!=null && !arrayList.get(position).image_answer.equals(""))
            holder.txt_Answer_image.setText(c.getString(R.string.found));
        else
            holder.txt_Answer_image.setText("");
        if(arrayList.get(position).sound_answer!=null && !arrayList.get(position).sound_answer.equals(""))
            holder.txt_Answer_sound.setText(c.getString(R.string.found));
        else
            holder.txt_Answer_sound.setText("");
        if(arrayList.get(position).sound_query!=null && !arrayList.get(position).sound_query.equals(""))
            holder.txt_Query_sound.setText(c.getString(R.string.found));
        else
            holder.txt_Query_sound.setText("");

        // The status string is built by FlashCard.getModeString from the adapter's Context, and
        // the empty-string concatenation shows a null result as "null".
        holder.txt_status.setText(""+arrayList.get(position).getModeString(c));

        // The listener receives the tapped view, which is the card root, and the position captured
        // at this bind.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_onClickListener != null) {
                    _onClickListener.onClick(position, view);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.arrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        /**
         * Ten text slots map one-to-one onto the card layout's ids; the image and sound slots only
         * ever hold the found marker or empty text.
         */
        public CardView root;
        public TextView txt_title;
        public TextView txt_status;
        public TextView txt_Query;
        public TextView txt_Answer;
        public TextView txt_Answer_image;
        public TextView txt_Answer_sound;
        public TextView txt_Query_sound;
        public TextView txt_Query_image;
        public TextView txt_child;
        public TextView txt_Group;

        public MyViewHolder(View itemView) {
            super(itemView);
            root = (CardView)itemView.findViewById(R.id.row_add_custom_root);
            txt_title = (TextView)itemView.findViewById(R.id.row_add_custom_txtTitle);
            txt_status = (TextView)itemView.findViewById(R.id.row_add_custom_txtStatus);
            txt_Query = (TextView)itemView.findViewById(R.id.row_add_custom_txtQuery);
            txt_Answer = (TextView)itemView.findViewById(R.id.row_add_custom_txtAnswer);
            txt_Answer_image = (TextView)itemView.findViewById(R.id.row_add_custom_txtAnswerImage);
            txt_Answer_sound = (TextView)itemView.findViewById(R.id.row_add_custom_txtAnswerSound);
            txt_Query_sound = (TextView)itemView.findViewById(R.id.row_add_custom_txtQuerySound);
            txt_Query_image = (TextView)itemView.findViewById(R.id.row_add_custom_txtQueryImage);
            txt_child = (TextView)itemView.findViewById(R.id.row_add_custom_txtNameChild);
            txt_Group = (TextView)itemView.findViewById(R.id.row_add_custom_txtNameGroup);
        }
    }

    interface OnClickListener {
        void onClick(int position,View view);
    }
}
