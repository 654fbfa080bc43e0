/*
 * Lists Child_flashcard entries as row_child_flashcard rows showing each name, with HTML in the
 * name parsed to plain text, and routes taps and long presses to optional listeners along with the
 * position and the row's root layout.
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

public class adapter_Recycler_chilld extends RecyclerView.Adapter<adapter_Recycler_chilld.MyViewHolder> {

    List<Child_flashcard> arrayList;
    Context c;

    OnClickListener _onClickListener;
    OnLongClickListener _onLongClickListener;

    public adapter_Recycler_chilld(List<Child_flashcard> list, Context context){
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
                .inflate(R.layout.row_child_flashcard, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // fromHtml parses the name and the empty-string concatenation keeps only its text, so
        // markup tags never appear in the row.
        holder.txt_main.setText(""+ Html.fromHtml(arrayList.get(position).name));

        // The click listener is read at tap time, so it can be set or replaced after rows are
        // bound.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_onClickListener != null) {
                    _onClickListener.onClick(position, holder.root);
                }
            }
        });
        // The long press is consumed when a long-click listener is set, so the click callback does not
        // also fire on release. Both callbacks receive holder.root and the position captured at bind time.
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (_onLongClickListener != null) {
                    _onLongClickListener.onClick(position, holder.root);
                }
                return _onLongClickListener != null;
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.arrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout root;
        public TextView txt_main;

        public MyViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout)itemView.findViewById(R.id.row_child_flashCard_root);
            txt_main = (TextView)itemView.findViewById(R.id.row_child_flashCard_txtName);
        }
    }

    /**
     * Both interfaces share one signature; the adapter calls them with the bind-time position and
     * the row root, whichever view raised the event.
     */
    interface OnClickListener {
        void onClick(int position,View view);
    }
    interface OnLongClickListener {
        void onClick(int position,View view);
    }
}
