/*
 * Lists the lessons of the learn group picked in the "setting" preferences, and starts a review
 * exam for a tapped lesson. onCreateView reads the group id, and onStart, which runs after it,
 * rebuilds the list and counts from SQLite each time the fragment becomes visible. Because of
 * this, progress made in an exam shows on return. goToExam fills the static card list in
 * activityExamination and then starts that activity.
 */
package com.tellatra.zabanak2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class mainFragmentLearn extends Fragment {

	RecyclerView recyclerView;
	TextView txtStatus;
	adapter_Recycler_learn adapter_Recycler;

	List<Child_flashcard> arrayChild;

	SQLiteDatabase db;

	/**
	 * The group id used in every query. It is replaced in onCreateView by the stored value, which
	 * defaults to 1.
	 */
	int learn_id = 1,
			lenghAllFlashcard = 0;

	/**
	 * Reset in each onStart so only one lesson, the first unfinished one, gets selectRow.
	 */
	boolean findSelectRow = false;

	/**
	 * Lists the lessons of the learn group with their card counts and the cards already learned
	 * (understood at least once); the first lesson not fully learned is marked.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Uses the database held by the application, which goToExam also uses later.
		db = ((AnalyticsApplication) getActivity().getApplication()).sq;
		arrayChild = dbMain.getAllChild(getActivity(), learn_id);
		// Totals are reset because onStart runs again on every return to this screen.
		lenghAllFlashcard = 0;
		int learned = 0;
		findSelectRow = false;
		for (int i = 0; i < arrayChild.size(); i++) {
			Child_flashcard child = arrayChild.get(i);
			child.user_flash = new User_Flash();
			child.user_flash.total = child.flashcardLengh;
			// Counts this lesson's cards in the group whose understand value is above 0.
			Cursor c = db.rawQuery("select count(*) from tblQuery where public_group=? and idChild=? and understand>0",
					new String[]{"" + learn_id, "" + child.idChild});
			if (c.moveToFirst()) child.countTrue = c.getInt(0);
			c.close();
			// For example, with lessons at 10/10 and 3/5 learned, the second lesson (index 1) is
			// marked.
			if (!findSelectRow && child.countTrue < child.user_flash.total) {
				child.selectRow = i;
				findSelectRow = true;
			}
			lenghAllFlashcard += child.user_flash.total;
			learned += child.countTrue;
		}
		// Shows total/learned. For example, lessons of 10 and 5 cards with 10 and 3 learned give
		// "15/13". With no lessons, a prompt to add flashcards is shown instead.
		txtStatus.setText(arrayChild.size() > 0 ? lenghAllFlashcard + "/" + learned : getString(R.string.notFoundFlshCardPleaseAdd));
		// A new adapter is built each time so it holds the freshly counted lessons.
		adapter_Recycler = new adapter_Recycler_learn(arrayChild, getActivity());
		adapter_Recycler.setOnClickListener(new adapter_Recycler_learn.OnClickListener() {
			@Override
			public void onClick(int position, View view) {
				goToExam(position);
			}
		});
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter_Recycler);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.main_fragment_learn, container, false);

		recyclerView = (RecyclerView) v.findViewById(R.id.mainFragmentLearn_recyclerView);
		txtStatus = (TextView) v.findViewById(R.id.mainFragmentLearn_txtStatus);

		SharedPreferences sh = getActivity().getSharedPreferences("setting", 0);
		// Read here because onCreateView runs before onStart, which needs the id.
		learn_id = sh.getInt("learn_id", 1);

		return v;
	}

	/**
	 * Reviews the lesson at posation in the exam's mode 1 (answers shown); activity_result_learn
	 * records it.
	 */
	public void goToExam(int posation) {
		// The exam reads its cards from this static list, so it is emptied before the new lesson's
		// cards go in.
		activityExamination.arrayFlashCard.clear();
		// The lesson's level is stored 1-based, so tapping the first row sets level 1.
		MainActivity.level = posation + 1;
		// Loads the lesson's cards in id order. The "user" column fills the card's group field.
		Cursor cursor = db.rawQuery("SELECT id,user,level,forget,understand,query,answer,verb FROM tblQuery WHERE public_group=? and idChild=? ORDER BY id",
				new String[]{"" + learn_id, "" + arrayChild.get(posation).idChild});
		if (cursor.moveToFirst()) {
			do {
				FlashCard _flashCard = new FlashCard();
				_flashCard.id = cursor.getInt(cursor.getColumnIndex("id"));
				_flashCard.group = cursor.getInt(cursor.getColumnIndex("user"));
				_flashCard.level = cursor.getInt(cursor.getColumnIndex(dbMain.level));
				_flashCard.foreget = cursor.getInt(cursor.getColumnIndex(dbMain.forget));
				_flashCard.understand = cursor.getInt(cursor.getColumnIndex(dbMain.understand));
				_flashCard.query = cursor.getString(cursor.getColumnIndex(dbMain.query));
				_flashCard.answer = cursor.getString(cursor.getColumnIndex(dbMain.answer));
				_flashCard.verb = cursor.getInt(cursor.getColumnIndex("verb"));
				_flashCard.inistaling(true);
				activityExamination.arrayFlashCard.add(_flashCard);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// The exam starts only when the lesson has at least one card, and passes along the app's
		// speed and auto-sound settings.
		if (activityExamination.arrayFlashCard.size() > 0) {
			Intent intent = new Intent(getActivity(), activityExamination.class);
			intent.putExtra("speedMode", app.speedMode);
			intent.putExtra("autoSoundPlay", app.autoSoundPlay);
			intent.putExtra("mode", 1);
			startActivity(intent);
		}
	}

}
