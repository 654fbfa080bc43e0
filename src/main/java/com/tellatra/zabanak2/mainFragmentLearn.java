package com.tellatra.zabanak2;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
	 * learn_id is replaced in onCreateView by the saved value, 1 when none is stored.
	 */
	int learn_id = 1,
			lenghAllFlashcard = 0;

	boolean findSelectRow = false;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.main_fragment_learn, container, false);

		recyclerView = (RecyclerView) v.findViewById(R.id.mainFragmentLearn_recyclerView);
		txtStatus = (TextView) v.findViewById(R.id.mainFragmentLearn_txtStatus);

		SharedPreferences sh = getActivity().getSharedPreferences("setting", 0);
		// Reads the same "setting" preferences file the other screens use.
		learn_id = sh.getInt("learn_id", 1);

		return v;
	}

	public void goToExam(int posation) {

	}

}
