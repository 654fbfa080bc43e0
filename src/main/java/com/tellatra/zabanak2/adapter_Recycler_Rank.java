/*
 * Binds a list of Rank entries into row_rank rows for a RecyclerView. Each row shows a name, rank
 * and score, an avatar loaded with Glide, and a follow icon whose image reflects the entry's
 * follow and network state. Callers supply the list and a Context, then may register a row-click
 * listener, a follow-button listener and a position listener; each is optional and null-checked
 * when it is about to be called. Every bind reports its position to the position listener and also
 * signals when the last index is bound, so a caller can react on reaching the end of the list.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class adapter_Recycler_Rank extends RecyclerView.Adapter<adapter_Recycler_Rank.MyViewHolder> {

    List<Rank> arrayList;
    MyHandlerInterface mlinster;
    Context c;
    /**
     * Read on each bind: when false, onBindViewHolder hides the rank and score views of the row
     * being bound.
     */
    public boolean isShowRank = true;

    OnClickListener _onClickListener;
    OnLongClickListener _onLongClickListener;
    OnClickListenerFollow _onClickListenerFollow;

    public adapter_Recycler_Rank(List<Rank> list, Context context){
        arrayList = list;
        c = context;
    }
    public void setOnClickListener(OnClickListener onClickListener){
        _onClickListener = onClickListener;
    }
    public void setOnClickListenerFollow(OnClickListenerFollow onClickListener){
        _onClickListenerFollow = onClickListener;
    }
    public void setOnLongClickListener(OnLongClickListener onClickListener){ _onLongClickListener = onClickListener; }
    public void setOnLastListener(MyHandlerInterface eventListener) {
        mlinster = eventListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_rank, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Each value is concatenated onto an empty string, so a null name, rank or score shows as
        // the text "null" rather than failing.
        holder.txt_main.setText(""+arrayList.get(position).Username);
        holder.txtRank.setText(""+arrayList.get(position).rank);
        holder.txtScore.setText(""+arrayList.get(position).score);

        if(!isShowRank){
            holder.txtRank.setVisibility(View.GONE);
            holder.txtScore.setVisibility(View.GONE);
        }

        // While isNetworking is set the loading icon is shown regardless of isFollow; otherwise
        // isFollow picks between the green and blue person icons.
        if(!arrayList.get(position).isNetworking) {
            if (arrayList.get(position).isFollow)
                holder.btnFollow.setImageResource(R.drawable.ic_person_green);
            else
                holder.btnFollow.setImageResource(R.drawable.ic_person_blue);
        }else
            holder.btnFollow.setImageResource(R.drawable.ic_person_load);


        // The follow button is hidden for an entry whose id is "-1" or matches app.user_id, both
        // compared case-insensitively; every other row sets it VISIBLE explicitly, so a recycled
        // row that had hidden it shows it again.
        if(arrayList.get(position).id.toLowerCase().equals("-1".toLowerCase()) ||
                app.user_id.toLowerCase().equals(""+arrayList.get(position).id.toLowerCase()))
            holder.btnFollow.setVisibility(View.GONE);
         else
            holder.btnFollow.setVisibility(View.VISIBLE);

        // The placeholder is shown in the image view until Glide delivers the loaded image, and
        // CircleTransform is applied to the result before it is set.
        Glide
                .with(c)
                .load("" + arrayList.get(position).image)
                .placeholder(R.drawable.ic_account_circle_profile_huge)
                .transform(new CircleTransform(c))
                .into(holder.imgMaxdaily);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_onClickListener != null) {
                    _onClickListener.onClick(position, holder.root);
                }
            }
        });

        // The follow listener gets the position captured at this bind and the row root, not the
        // button view itself.
        holder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_onClickListenerFollow != null) {
                    _onClickListenerFollow.onClick(position, holder.root);
                }
            }
        });


        // onPosation fires on every bind; onLastPosation also fires when the bound index is the
        // last one, e.g. with 20 entries binding position 19 triggers both calls.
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

        public RelativeLayout root;
        public TextView txt_main,txtRank,txtScore;
        public ImageView imgMaxdaily;
        public ImageView btnFollow;

        public MyViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout)itemView.findViewById(R.id.row_rank_root);
            txt_main = (TextView)itemView.findViewById(R.id.row_rank_name);
            txtRank = (TextView)itemView.findViewById(R.id.row_rank_txtRank);
            txtScore = (TextView)itemView.findViewById(R.id.row_rank_txtScore);
            imgMaxdaily = (ImageView)itemView.findViewById(R.id.row_rank_imagMode);
            btnFollow= (ImageView)itemView.findViewById(R.id.row_rank_btnFollow);
        }
    }

    interface MyHandlerInterface {
        void onPosation(int p);
        void onLastPosation(int p);
    }

    interface OnClickListener {
        void onClick(int position,View view);
    }
    interface OnClickListenerFollow {
        void onClick(int position,View view);
    }
    interface OnLongClickListener {
        void onClick(int position,View view);
    }
}
