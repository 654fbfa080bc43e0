/*
 * Lets the user pick flash cards through a three-level expandable list of section, then classroom
 * (shown as subset), then lesson, built from distinct rows of the dbData add table. The user can
 * then load the matching cards into the add screen or delete them from dbMain for the current user
 * group. Clicking a section child stores its id in sSection, reloads classrooms and expands group
 * 1. Clicking a classroom stores sclaasroom, reloads lessons and expands group 2. Clicking a
 * lesson builds a card query for addFlashCard. The id lists and their parallel name lists are
 * filled by the click listeners and only read by the adapter, and each row's popup menu adds or
 * removes cards at its own level using the ids already chosen above it.
 */
package com.tellatra.zabanak2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class fragmentSwitchAdd extends Fragment {

    public fragmentSwitchAdd() {
        // Required empty public constructor
    }


    /**
     * Child positions of the chosen section, classroom and lesson; getGroupView uses the first two
     * to put the chosen names in the group headers.
     */
    int itemSelectSection;
    int itemSelectClassRoom;
    int itemSelectLesson;
    /**
     * Database ids (not positions) of the chosen section, classroom and lesson, spliced into later
     * queries; they stay 0 until the user picks a child at that level.
     */
    int sSection;
    int sclaasroom;
    int slesson;
    /**
     * User group read from the "setting" preferences in onCreateView, default 1; it limits the
     * dbMain replay lookup and every delete to this group's rows through the user column.
     */
    int group;
    /**
     * Each id list is parallel to the name list of the same level, so index i of
     * arrayAdapterSection and index i of arrayNameSection describe the same section.
     */
    ArrayList<Integer> arrayAdapterSection = new ArrayList<>();
    ArrayList<Integer> arrayAdapterClassRoom = new ArrayList<>();
    ArrayList<Integer> arrayAdapterLesson = new ArrayList<>();
    ArrayList<String> arrayNameSection = new ArrayList<>();
    ArrayList<String> arrayNameClassroom = new ArrayList<>();
    ArrayList<String> arrayNameLesson = new ArrayList<>();
    /**
     * Filled from dbMain each time the lesson group expands. A lesson whose section, classroom and
     * lesson ids appear together at one index of these lists gets a marked row background.
     */
    ArrayList<Integer> arrayReplaySection = new ArrayList<>();
    ArrayList<Integer> arrayReplayClassroom = new ArrayList<>();
    ArrayList<Integer> arrayReplayLesson = new ArrayList<>();

    /**
     * The adapter keeps no data of its own: counts and labels come from the outer lists. getGroup
     * and getChild return null and every id is 0, so callers can only work with positions.
     */
    @SuppressLint("ResourceAsColor")
    public class expAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Fixed layout: group 0 is sections, group 1 classrooms, group 2 lessons.
            return 3;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group's child count is the size of its id list; a position outside 0 to 2 gives 0
            // children.
            int count = 0;
            switch (groupPosition) {
                case 0:
                    count = arrayAdapterSection.size();
                    break;
                case 1:
                    count = arrayAdapterClassRoom.size();
                    break;
                case 2:
                    count = arrayAdapterLesson.size();
                    break;
            }
            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // A new row is inflated on every call; convertView is never reused.
            LayoutInflater infalInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View groupView = infalInflater.inflate(R.layout.fragment_switch_add_rowgroup, parent,
                    false);

            TextView txtSection = (TextView) groupView.findViewById(R.id.fragment_switch_add_rowgroup_txtSection);
            switch (groupPosition) {
                case 0:
                    txtSection.setText(getString(R.string.section)+"");
                    // Once classrooms have been loaded for a chosen section, the header adds that
                    // section's name, for example "section ( name )" read at itemSelectSection.
                    if (!arrayNameClassroom.isEmpty()){
                        txtSection.setText(getString(R.string.section)+" ( "+arrayNameSection.get(itemSelectSection)+" )");
                    }
                        break;
                case 1:
                    txtSection.setText(getString(R.string.subset)+"");
                    // Likewise, once lessons are loaded the subset header shows the name of the
                    // chosen classroom at itemSelectClassRoom.
                    if (!arrayNameLesson.isEmpty()){
                        txtSection.setText(getString(R.string.subset)+" ( "+arrayNameClassroom.get(itemSelectClassRoom)+" )");
                    }
                        break;
                case 2:
                    txtSection.setText((getString(R.string.lesson)) + "");
                        break;
            }
            return groupView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            LayoutInflater infalInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View childView = infalInflater.inflate(R.layout.fragment_switch_add_row, parent, false);
            TextView txtdars = (TextView) childView.findViewById(R.id.fragment_switch_add_row_txt);

            // Each child row gets its own popup menu button, and the menu actions capture this
            // row's groupPosition and childPosition.
            final ImageView btnMore = (ImageView) childView.findViewById(R.id.fragment_switch_add_row_btnMore);
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getActivity(),btnMore);
                    popup.getMenuInflater().inflate(R.menu.menu_switch_add, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Add narrows the card query by the levels down to this row. For
                            // example, in group 1 with sSection 3 and classroom id 7 at this
                            // child, it selects cards with section 3 and classroom 7.
                            switch (item.getItemId()){
                                case R.id.itemSwitchAdd:
                                switch (groupPosition){
                                    case 0:
                                        addFlashCard("SELECT DISTINCT * FROM "
                                                + dbData.tblName + " WHERE " + dbData.section
                                                + "=" + String.valueOf(arrayAdapterSection.get(childPosition)));
                                        break;
                                    case 1:
                                        addFlashCard("SELECT DISTINCT * FROM "
                                                + dbData.tblName + " WHERE " + dbData.section
                                                + "=" + sSection + " and " + dbData.classroom
                                                + "=" + String.valueOf(arrayAdapterClassRoom
                                                .get(childPosition)));
                                        // Shows the name of the classroom whose cards were just
                                        // loaded.
                                        Toast.makeText(getContext(),arrayNameClassroom.get(childPosition),Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2:
                                        addFlashCard("SELECT DISTINCT * FROM "
                                                + dbData.tblName + " WHERE " + dbData.section
                                                + "=" + sSection + " and " + dbData.classroom
                                                + "=" + sclaasroom + " and " + dbData.lesson
                                                + "=" + String.valueOf(arrayAdapterLesson.get
                                                (childPosition)));
                                        break;
                                }
                                    break;
                                // Remove deletes from dbMain with the same narrowing by level,
                                // always restricted to the current user group.
                                case R.id.itemSwitchRemove:

                            switch (groupPosition){
                                case 0:
                                    removeFlashCard("delete FROM "
                                            + dbMain.tblName + " WHERE  user=" + group + " and " +dbMain.section
                                            + "=" + String.valueOf(arrayAdapterSection.get(childPosition)));
                                    break;
                                case 1:
                                    removeFlashCard("delete FROM "
                                            + dbMain.tblName + " WHERE  user=" + group + " and " + dbMain.section
                                            + "=" + sSection + " and " + dbMain.classroom
                                            + "=" + String.valueOf(arrayAdapterClassRoom.get
                                            (childPosition)));
                                    break;
                                case 2:
                                    removeFlashCard("delete FROM "
                                            + dbMain.tblName + " WHERE  user=" + group + " and " + dbMain.section
                                            + "=" + sSection + " and " + dbMain.classroom
                                            + "=" + sclaasroom + " and " + dbMain.lesson
                                            + "=" + String.valueOf(arrayAdapterLesson.get
                                            (childPosition)));
                                    break;
                            }
                                    break;
                            }
                            // Returns true for any menu item, so the click counts as handled.
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            // The row text comes from the name list of this group at the same index as the id.
            switch (groupPosition){
                case 0:
                    txtdars.setText(arrayNameSection.get(childPosition));
                    break;
                case 1:
                    txtdars.setText(arrayNameClassroom.get(childPosition)+ "");
                    break;
                case 2:
                    txtdars.setText(arrayNameLesson.get(childPosition)+"");
                    // Matches on the chosen section, classroom and lesson id together.
                    if (searchReplay(sSection, sclaasroom, arrayAdapterLesson.get(childPosition)))
                        childView.setBackgroundResource(R.drawable.background_list_forget);
                    break;
            }
            return childView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable, or the child click listener below would never be
            // called.
            return true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_switch_add, container, false);
        final ExpandableListView exList = (ExpandableListView) v.findViewById(R.id.fragmentSwitchAdd_ExpandableListView);


        group = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("group", 1);

        // All queries here use the one database held by the application object.
        final SQLiteDatabase db = ((AnalyticsApplication) getContext().getApplicationContext()).sq;
        exList.setAdapter(new expAdapter());
        // Group clicks reload or check the data before the list toggles; the listener returns
        // false, so ExpandableListView still expands or collapses the group as usual.
        exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                switch (groupPosition) {
                    case 0:
                        // The section lists are rebuilt from scratch on each click, so opening the
                        // group again does not duplicate entries.
                        arrayAdapterSection.clear();
                        arrayNameSection.clear();
                            /*select section*/
                        String query = "SELECT DISTINCT " + dbData.nameSection + "," +
                                dbData.section + " FROM " + dbData.tbl_add + " order By " +
                                dbData.section;
                        Cursor cursor = db.rawQuery(query, null);
                        if (cursor.moveToFirst()) {
                            do {
                                int section = cursor.getInt(cursor.getColumnIndex(dbData.section));
                                String nameSection = cursor.getString(cursor.getColumnIndex
                                        (dbData.nameSection));
                                // Rows whose section id is -1 are skipped and never listed.
                                if (section != -1) {
                                    arrayAdapterSection.add(section);
                                    arrayNameSection.add(nameSection);
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        break;
                    case 1:

                        // The classroom list is only non-empty after a section child was clicked,
                        // so an empty list means no section has been chosen yet; the user is told
                        // so and the lists are left as they are.
                        if (arrayAdapterClassRoom.isEmpty()) {
                            Toast.makeText(getActivity(), getString(R.string.notSelectedSection),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The lists are reloaded for the current sSection, replacing what the
                        // section click loaded.
                        arrayAdapterClassRoom.clear();
                        arrayNameClassroom.clear();
                        String querySelectClassroom = "SELECT DISTINCT " + dbData.nameClassroom +
                                "," + dbData.classroom + " FROM " + dbData.tbl_add + " WHERE " +
                                dbData.section + "=" + sSection;
                        Cursor cursor2 = db.rawQuery(querySelectClassroom, null);
                        if (cursor2.moveToFirst()) {
                            do {
                                int calssroom = cursor2.getInt(cursor2.getColumnIndex(dbData
                                        .classroom));
                                arrayAdapterClassRoom.add(calssroom);
                                String nameClassroom = cursor2.getString(cursor2.getColumnIndex
                                        (dbData.nameClassroom));
                                arrayNameClassroom.add(nameClassroom);
                            } while (cursor2.moveToNext());
                        }
                        cursor2.close();
                        break;
                    case 2:
                        // The lesson group only warns here when empty; its data is loaded by the
                        // classroom child click, not by this click.
                        if (arrayAdapterLesson.isEmpty()) {
                            Toast.makeText(getActivity(), getString(R.string.notSelectedLesson),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        break;
                }

                return false;
            }

        });
        // Keeps at most one group open: expanding any group collapses the other two.
        exList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < 3; i++) {
                    if (i != groupPosition)
                        exList.collapseGroup(i);
                }
                // On opening the lessons, loads the section, classroom and lesson triples already
                // stored in dbMain for this user group; getChildView checks them through
                // searchReplay.
                if (groupPosition == 2) {
                        Cursor c = db.rawQuery("SELECT DISTINCT " + dbMain.section + "," +
                                dbMain.classroom + "," + dbMain.lesson + " FROM " +
                                dbMain.tblName + " where user=" + group, null);
                        if (c.moveToFirst()) {
                            do {
                                int section = c.getInt(c.getColumnIndex(dbMain.section));
                                arrayReplaySection.add(section);
                                int calssroom = c.getInt(c.getColumnIndex(dbMain.classroom));
                                arrayReplayClassroom.add(calssroom);
                                int lesson = c.getInt(c.getColumnIndex(dbMain.lesson));
                                arrayReplayLesson.add(lesson);
                            } while (c.moveToNext());
                        }
                        c.close();
                }
            }
        });
        exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int
                    childPosition, long id) {
                switch (groupPosition) {
                    case 0:
                        // Choosing a section clears both lower levels, because their classrooms
                        // and lessons belonged to the previous section.
                        itemSelectSection = childPosition;
                        arrayAdapterClassRoom.clear();
                        arrayNameClassroom.clear();
                        arrayAdapterLesson.clear();
                        arrayNameLesson.clear();
                        // sSection takes the id at the clicked position: with arrayAdapterSection
                        // holding [2, 5], child 1 gives sSection 5.
                        sSection = arrayAdapterSection.get(childPosition);
                        String querySelectClassroom = "SELECT DISTINCT " + dbData.nameClassroom +
                                "," + dbData.classroom + " FROM " + dbData.tbl_add + " WHERE " +
                                dbData.section + "=" + sSection;
                        Cursor cursor2 = db.rawQuery(querySelectClassroom, null);
                        if (cursor2.moveToFirst()) {
                            do {
                                int calssroom = cursor2.getInt(cursor2.getColumnIndex(dbData
                                        .classroom));
                                arrayAdapterClassRoom.add(calssroom);
                                String categori = cursor2.getString(cursor2.getColumnIndex
                                        (dbData.nameClassroom));
                                arrayNameClassroom.add(categori);
                            } while (cursor2.moveToNext());
                        }
                        cursor2.close();
                        // Expanding group 1 fires onGroupExpand, which collapses the section
                        // group.
                        exList.expandGroup(1);
                        break;
                    case 1:
                        // Choosing a classroom clears only the lessons; the chosen section and its
                        // classroom list stay.
                        itemSelectClassRoom = childPosition;
                        sclaasroom = arrayAdapterClassRoom.get(childPosition);
                        arrayAdapterLesson.clear();
                        arrayNameLesson.clear();

                        String query = "SELECT DISTINCT " + dbData.lesson + ","
                                + dbData.nameLesson + " FROM " + dbData.tbl_add + " WHERE " +
                                dbData.section + "=" + sSection + " and " + dbData.classroom +
                                "=" + sclaasroom;
                        Cursor cursor = db.rawQuery(query, null);
                        if (cursor.moveToFirst()) {
                            do {
                                int lesson = cursor.getInt(cursor.getColumnIndex(dbData.lesson));
                                String partName = cursor.getString(cursor.getColumnIndex(dbData
                                        .nameLesson));
                                arrayAdapterLesson.add(lesson);
                                arrayNameLesson.add(partName);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        exList.expandGroup(2);
                        break;
                    case 2:
                        itemSelectLesson = childPosition;
                        // The lesson id, together with sSection and sclaasroom, narrows the card
                        // query to one lesson.
                        slesson = arrayAdapterLesson.get(childPosition);
                        /*send data to addflashcard*/
                        addFlashCard(("SELECT DISTINCT * FROM " + dbData.tblName + " WHERE " +
                                dbData.section + "=" + sSection + " and " + dbData.classroom +
                                "=" + sclaasroom + " and " + dbData.lesson + "=" + slesson));

                        // The lesson group closes after the cards are handed to the add screen.
                        exList.collapseGroup(2);
                        break;
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        return v;
    }

    /**
     * Scans the list linearly and stops at the first match; an empty list gives false. Each
     * Integer element is unboxed to compare by value with number.
     */
    public boolean search(ArrayList<Integer> array, int number) {
        boolean found = false;
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == number) {
                found = true;
                break;
            } else {
                found = false;
            }
        }
        return found;
    }

    /**
     * The three replay lists are read index by index, and a match needs all three ids at the same
     * index. With stored triples (1,2,3) and (1,4,3), the call (1,4,3) is true at index 1, while
     * (1,2,4) is false.
     */
    private boolean searchReplay(int section, int classroom, int lesson) {
        for (int i = 0; i < arrayReplayLesson.size(); i++) {
            if (arrayReplaySection.get(i) == section && arrayReplayClassroom.get(i) == classroom
                    && arrayReplayLesson.get(i) == lesson)
                return true;
        }
        return false;
    }

    /**
     * Runs the given delete statement on the application database, then starts MainActivity.
     */
    public void removeFlashCard(String query) {
        SQLiteDatabase db = ((AnalyticsApplication) getContext().getApplicationContext()).sq;
        db.execSQL(query);
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    /**
     * Clears the static activityAddQuery.arrayList first, so it holds only the cards of this
     * query. It then turns each row into a FlashCard and swaps a new fragmentAdd into the
     * activity_add_query_frm container.
     */
    public void addFlashCard(String query) {
        activityAddQuery.arrayList.clear();
        SQLiteDatabase db = ((AnalyticsApplication) getContext().getApplicationContext()).sq;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // The id column is read by the literal name "id", while the other columns use
                // dbData names; the query's query and answer columns go to card.query and
                // card.answer.
                int _id = cursor.getInt(cursor.getColumnIndex("id"));
                int section = cursor.getInt(cursor.getColumnIndex(dbData.section));
                int classroom = cursor.getInt(cursor.getColumnIndex(dbData.classroom));
                int lesson = cursor.getInt(cursor.getColumnIndex(dbData.lesson));
                String en = cursor.getString(cursor.getColumnIndex(dbData.query));
                String fa = cursor.getString(cursor.getColumnIndex(dbData.answer));
                FlashCard card = new FlashCard();
                card.id = _id;
                card.query = en;
                card.answer = fa;
                card.lesson = lesson;
                card.classroom = classroom;
                card.section = section;
                // Every card is passed false through inistaling before it is added to the shared
                // list.
                card.inistaling(false);
                activityAddQuery.arrayList.add(card);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The replacement uses this fragment's own manager, so the container
        // R.id.activity_add_query_frm must be in the layout of the activity that hosts this
        // fragment.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // page is set to 1 before fragmentAdd is created and committed.
        activityAddQuery.page=1;
        fragmentAdd fAdd = new fragmentAdd();
        ft.replace(R.id.activity_add_query_frm, fAdd);
        ft.commit();
    }
}
