/*
 * Shows a list of User_Flash levels as cards, followed by one extra empty row that uses its own
 * layout. Each card shows its number, counts of ready and not-ready items, a status color and icon
 * chosen from the ready and total values, and a time label computed against the moment the adapter
 * was created. The first 26 cards get a fixed icon and color from two parallel arrays; later cards
 * fall back to the look their layout was inflated with. Because views are recycled, each bind sets
 * or restores every status, icon and color value rather than relying on what the view held before.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class adapter_Recycler_main extends RecyclerView.Adapter<adapter_Recycler_main.MyViewHolder> {


    /**
     * arrayImage and arrayColor are read with the same index and both hold 26 entries. Rows at
     * position 26 and beyond skip the icon and color step and show the row's default icon and color.
     */
    public int[] arrayImage = {R.drawable.ic_list9, R.drawable.ic_list1, R.drawable.ic_list13, R.drawable.ic_list2, R.drawable.ic_list3, R.drawable.ic_list4, R.drawable.ic_list8, R.drawable.ic_list5, R.drawable.ic_list6, R.drawable.ic_list7, R.drawable.ic_list8, R.drawable.ic_list9, R.drawable.ic_list10, R.drawable.ic_list11, R.drawable.ic_list12, R.drawable.ic_list4, R.drawable.ic_list8, R.drawable.ic_list5, R.drawable.ic_list6, R.drawable.ic_list7, R.drawable.ic_list8, R.drawable.ic_list9, R.drawable.ic_list10, R.drawable.ic_list11, R.drawable.ic_list12, R.drawable.ic_list7};

    public String[] arrayColor = {"#CB7800", "#C90005", "#015A80", "#8B006C", "#737373", "#343434", "#CB7800", "#C90005", "#015A80", "#8B006C", "#737373", "#343434", "#CB7800", "#C90005", "#015A80", "#343434", "#CB7800", "#C90005", "#015A80", "#8B006C", "#737373", "#343434", "#CB7800", "#C90005", "#015A80", "#737373"};

    List<User_Flash> arrayList;
    Context c;
    OnClickListener _onClickListener;
    OnLongClickListener _onLongClickListener;
    /**
     * Set once in the constructor; each bind measures elapsed seconds from this moment.
     */
    Long startTime = 0L;


    // data is passed into the constructor
    public adapter_Recycler_main(List<User_Flash> arrayList, Context context) {
        this.arrayList = arrayList;
        this.c = context;
        startTime = System.currentTimeMillis();
    }

    interface OnClickListener {
        /**
         * Unlike the long-click listener, this one receives only the position.
         */
        public void onClick(int position);
    }

    interface OnLongClickListener {
        public void onClick(int position, View view);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        _onClickListener = onClickListener;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        _onLongClickListener = onLongClickListener;
    }

    // inflates the row layout from xml when needed; type 1 is the empty last row
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // View type 0 is a data card, built from row_main_fragment_new.
        if (viewType == 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            view = layoutInflater.inflate(R.layout.row_main_fragment_new, parent, false);
        }

        // View type 1 is the trailing empty row; its holder looks up no views, and binding leaves
        // it untouched.
        if (viewType == 1) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            view = layoutInflater.inflate(R.layout.row_empety, parent, false);
        }
        return new MyViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position below the list size is a data card, and only the final extra position
        // gets type 1.
        return position < arrayList.size() ? 0 : 1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_main, txt_true, txt_false, txt_ready, txt_sec;
        public ImageView imgIcon, imgStatus2, imageReady;
        public CardView root;
        public ColorStateList defaultMainColors;
        public Drawable defaultIcon, defaultReadyImage;
        public Drawable.ConstantState defaultStatusBg;

        public MyViewHolder(View v, int type) {
            super(v);
            // The child views are looked up only for data cards, so in type 1 holders every field
            // stays null.
            if (type == 0) {
                root = v.findViewById(R.id.row_main_root);
                txt_main = v.findViewById(R.id.row_main_fragment_txtLevel);
                txt_true = v.findViewById(R.id.row_main_fragment_txtTrue);
                txt_false = v.findViewById(R.id.row_main_fragment_txtFalse);
                txt_ready = v.findViewById(R.id.row_main_fragment_txtReady);
                txt_sec = v.findViewById(R.id.row_main_fragment_txtSec);
                imgStatus2 = (ImageView) v.findViewById(R.id.row_main_fragment_imgStatus2);
                imageReady = (ImageView) v.findViewById(R.id.row_main_fragment_imgReady);
                imgIcon = (ImageView) v.findViewById(R.id.row_main_fagment_new_imgIcon);
                // The inflated text colors, icon, ready image and status background are kept so a
                // recycled card can get its original look back.
                defaultMainColors = txt_main.getTextColors();
                defaultIcon = imgIcon.getDrawable();
                defaultReadyImage = imageReady.getDrawable();
                // A ConstantState is kept rather than the drawable itself, so each restore can
                // create a fresh drawable with newDrawable.
                defaultStatusBg = imgStatus2.getBackground() == null ? null : imgStatus2.getBackground().getConstantState();
            }
        }
    }


    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Positions past the list size belong to the empty row, whose holder has no views to fill.
        if (position < arrayList.size()) {
            // Clearing the label first keeps a recycled card from showing a previous item's time.
            holder.txt_ready.setText("");
            // Remaining seconds are the item's time minus the seconds since the adapter was
            // created; for example, time 300 with the adapter created 120 seconds ago leaves 180,
            // so a card with ready at most 0 shows a label built from the stored time value.
            if ((arrayList.get(position).time - ((int) (System.currentTimeMillis() / 1000) - (int) (startTime / 1000))) > 0 && arrayList.get(position).ready <= 0)
                //Set time label
                holder.txt_ready.setText(app.timeConversion(arrayList.get(position).time, c) + "");

            if ((arrayList.get(position).time - ((int) (System.currentTimeMillis() / 1000) - (int) (startTime / 1000))) == 0 && arrayList.get(position).total > 0) {
            }
            // Cards are numbered from 1.
            holder.txt_main.setText((position + 1) + "");
            // The three status checks below cover every combination of ready and total, so every
            // bind sets or restores the status icon and background.
            if (arrayList.get(position).ready > 0) {
                //when lock be clear
                holder.imgStatus2.setBackgroundColor(Color.parseColor("#009F0A"));
                holder.imageReady.setImageResource(R.drawable.ic_action_lock_open);
            }
            // Nothing ready but some items present: a timelapse icon, with a red background when
            // app.enable_Time is set and orange otherwise.
            if (arrayList.get(position).ready <= 0 && arrayList.get(position).total > 0) {
                holder.imageReady.setImageResource(R.drawable.ic_image_timelapse);
                if(app.enable_Time)
                holder.imgStatus2.setBackgroundColor(Color.parseColor("#B60009"));
                else
                    holder.imgStatus2.setBackgroundColor(Color.parseColor("#FF9800"));
            }
            // Neither ready nor total items: the ready image and status background saved at
            // inflation are restored.
            if (arrayList.get(position).ready <= 0 && arrayList.get(position).total <= 0) {
                holder.imageReady.setImageDrawable(holder.defaultReadyImage);
                holder.imgStatus2.setBackgroundDrawable(holder.defaultStatusBg == null ? null : holder.defaultStatusBg.newDrawable());
            }
            holder.txt_true.setText(arrayList.get(position).ready + "");
            // Not-ready count is total minus ready; for example, total 10 and ready 4 show 4 and
            // 6.
            holder.txt_false.setText((arrayList.get(position).total - arrayList.get(position).ready) + "");
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (_onClickListener != null)
                        _onClickListener.onClick(position);

                }
            });
            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Log.e("llog", position + "");
                    if (_onLongClickListener != null)
                        _onLongClickListener.onClick(position, view);
                    // Returning true consumes the long press, so the click listener does not also
                    // run on release.
                    return true;
                }
            });
            // Only the first 26 positions have an entry in the parallel arrays; for example,
            // position 25 gets the last icon and color, while position 26 goes to the else branch.
            if (arrayImage.length > position) {
                //fill data
                try {

                    // Any exception thrown while the color is parsed or the icon is set is caught
                    // and ignored, leaving the remaining steps of this block undone.
                    holder.txt_main.setTextColor(Color.parseColor(arrayColor[position]));
                    //Show Image for row
                    holder.imgIcon.setImageResource(arrayImage[position]);
                    //set Coloe
                    holder.imgIcon.setColorFilter(Color.parseColor(arrayColor[position]));
                } catch (Exception e) {
                }
            } else {
                // Restores the look saved at inflation, so a recycled card that earlier showed a
                // fixed icon or color does not keep it.
                holder.txt_main.setTextColor(holder.defaultMainColors);
                holder.imgIcon.setImageDrawable(holder.defaultIcon);
                holder.imgIcon.clearColorFilter();
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // One more than the list size to make room for the empty row, which exists even when the
        // list is empty.
        return arrayList.size() + 1;
    }


    interface MyHandlerInterface {
        public void onPosation(int a);

        public void onLastPosation(int a);

    }

}
