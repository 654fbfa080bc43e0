/*
 * Looks up a typed word or phrase with the MyMemory translation API and lists the returned
 * matches, each of which can be turned into a new flashcard. The source and target language codes
 * live in the "setting" preferences: they are read when the view is built, changed through two
 * popup menus or the swap button, and written back on every change. search clears the list and
 * calls myMemory, which reads the current codes at request time. The response listener then fills
 * the shared word list and refreshes the adapter. onCreateView must run before search, since
 * search uses the progress bar and adapter built there.
 */
package com.tellatra.zabanak2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragment_mymemory_translated extends Fragment {

	View v;
	RecyclerView recyclerView;
	ProgressBar progreesBar;
	TextView txtLanSegment, txtLanTranslation;
	ImageView btnReplace;

	public adapter_Recycler_Word adapter_Recycler;
	/**
	 * Handed to the adapter when it is built. search clears it and the response listener appends
	 * to it, and the adapter is notified after each of these changes.
	 */
	List<Word> arrayWord = new ArrayList<>();
	/**
	 * Language codes for the source (segment) and target (translation) side of the lookup.
	 * myMemory joins them into the langpair parameter.
	 */
	String TagSegment = "", TagTranslation = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_mymemory_translated, container, false);

		recyclerView = (RecyclerView) v.findViewById(R.id.fragment_mymemory_translated_recyclerView);
		progreesBar = (ProgressBar) v.findViewById(R.id.fragment_mymemory_translated_progressBar);
		txtLanSegment = (TextView) v.findViewById(R.id.fragment_mymemory_translated_txtLanSegment);
		txtLanTranslation = (TextView) v.findViewById(R.id.fragment_mymemory_translated_txtLanTranslation);
		btnReplace = (ImageView) v.findViewById(R.id.fragment_mymemory_translated_btnReplace);
		ImageView btnDrowpDpwnSegment = (ImageView) v.findViewById(R.id.fragment_mymemory_translated_btnDrowpDpwnSegment);
		ImageView btnDrowpDpwnTranslation = (ImageView) v.findViewById(R.id.fragment_mymemory_translated_btnDrowpDpwnTranslation);

		/* View */
		progreesBar.setVisibility(View.GONE);
		/*End - View */

		/* get Language */
		final Language_Code language_code = new Language_Code();
		// Mode 0 is the platform's private mode, so only this app reads these preferences.
		final SharedPreferences sh = getActivity().getSharedPreferences("setting", 0);

		// With nothing saved yet, lookups go from "fa" to "en".
		TagSegment = sh.getString("TagSegment", "fa");
		TagTranslation = sh.getString("TagTranslation", "en");

		// Column 1 of each Language_Code row is compared with the stored code, ignoring case, and
		// column 0 becomes the label. If no row matches, the label keeps its layout text.
		for (int i = 0; i < language_code.Language_Code.length; i++) {
			if (TagSegment.toLowerCase().equals(language_code.Language_Code[i][1].toLowerCase())) {
				txtLanSegment.setText(language_code.Language_Code[i][0]);
			}
		}

		for (int i = 0; i < language_code.Language_Code.length; i++) {
			if (TagTranslation.toLowerCase().equals(language_code.Language_Code[i][1].toLowerCase())) {
				txtLanTranslation.setText(language_code.Language_Code[i][0]);
			}
		}

		// Swaps the two codes, relabels both sides with the same lookup as above, and saves both
		// codes so the swap survives a restart.
		btnReplace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String replace = TagTranslation;
				TagTranslation = TagSegment;
				TagSegment = replace;

				for (int i = 0; i < language_code.Language_Code.length; i++) {
					if (TagSegment.toLowerCase().equals(language_code.Language_Code[i][1].toLowerCase())) {
						txtLanSegment.setText(language_code.Language_Code[i][0]);
					}
				}

				for (int i = 0; i < language_code.Language_Code.length; i++) {
					if (TagTranslation.toLowerCase().equals(language_code.Language_Code[i][1].toLowerCase())) {
						txtLanTranslation.setText(language_code.Language_Code[i][0]);
					}
				}

				// commit writes synchronously, so the new codes are on disk before the click
				// returns.
				SharedPreferences.Editor shE = sh.edit();
				shE.putString("TagSegment", TagSegment);
				shE.putString("TagTranslation", TagTranslation);
				shE.commit();
			}
		});


		/*Segment*/
		View.OnClickListener onclickSegment = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupMenu popupMenu = new PopupMenu(getActivity(), txtLanSegment);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The item id is the Language_Code row index, because the menu below adds
						// row i with id i. Picking id 3 therefore shows row 3's name and stores
						// row 3's code.
						txtLanSegment.setText("" + language_code.Language_Code[item.getItemId()][0]);
						TagSegment = language_code.Language_Code[item.getItemId()][1];

						SharedPreferences.Editor shE = sh.edit();
						shE.putString("TagSegment", TagSegment);
						shE.commit();
						return false;
					}
				});
				for (int i = 0; i < language_code.Language_Code.length; i++) {
					popupMenu.getMenu().add(1, i, i, "" + language_code.Language_Code[i][0]);
				}
				popupMenu.show();
			}
		};

		// The label and its arrow share one listener, so either one opens the same menu.
		txtLanSegment.setOnClickListener(onclickSegment);
		btnDrowpDpwnSegment.setOnClickListener(onclickSegment);
		/*End - Segment*/

		/*Translation*/
		View.OnClickListener onclickTranslation = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupMenu popupMenu = new PopupMenu(getActivity(), txtLanTranslation);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						txtLanTranslation.setText("" + language_code.Language_Code[item.getItemId()][0]);
						TagTranslation = language_code.Language_Code[item.getItemId()][1];

						SharedPreferences.Editor shE = sh.edit();
						shE.putString("TagTranslation", TagTranslation);
						shE.commit();
						return false;
					}
				});
				for (int i = 0; i < language_code.Language_Code.length; i++) {
					popupMenu.getMenu().add(1, i, i, "" + language_code.Language_Code[i][0]);
				}
				popupMenu.show();
			}
		};

		txtLanTranslation.setOnClickListener(onclickTranslation);
		btnDrowpDpwnTranslation.setOnClickListener(onclickTranslation);
		/* End - Translation*/

		/*Recycler*/
		adapter_Recycler = new adapter_Recycler_Word(arrayWord, getActivity());
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter_Recycler);
		/*End - Recycler*/

		/* add Flashcard */
		adapter_Recycler.setOnClickListener(new adapter_Recycler_Word.OnClickListener() {
			@Override
			public void onClick(int posation, View v) {
				// Opens the flashcard editor in create mode (edit false), prefilled with the
				// tapped match's segment as the query and its translation as the answer.
				Intent intent = new Intent(getActivity(), activityChangeFlashcard.class);
				intent.putExtra("edit", false);
				intent.putExtra("txtQuery", "" + arrayWord.get(posation).segment);
				intent.putExtra("txtAnswer", "" + arrayWord.get(posation).translation);
				startActivity(intent);
			}
		});
		/*End - Flashcard */

		return v;
	}

	/* Search */
	public void search(String Query) {
		// Shows the progress bar and empties the list at once, so old matches vanish before the
		// new request is sent.
		progreesBar.setVisibility(View.VISIBLE);
		arrayWord.clear();
		adapter_Recycler.notifyDataSetChanged();
		myMemory(Query);
	}
/*End - Search */

	/* MyMemory */

	RequestQueue queue;

	/**
	 * Builds one GET request for str with the current language pair. The listeners below report
	 * the result back into arrayWord and the progress bar.
	 */
	public void myMemory(String str) {
		// Cancelling the tagged requests and stopping the old queue keeps a late reply to an
		// earlier search from appending to the new list. A fresh queue is then built for every
		// call.
		if (queue != null) {
			queue.cancelAll(MainActivity.class.getName());
			queue.stop();
		}
		Map<String, String> params = new HashMap<>();
		// For example, codes fa and en give langpair "fa|en".
		params.put("langpair", "" + this.TagSegment + "|" + this.TagTranslation);
		try {
			// The query is percent-encoded here because getParms joins values as they are. UTF-8
			// is always supported in Java, so the catch below is not reached in practice.
			String encodedQuery = URLEncoder.encode(str, "UTF-8");
			params.put("q", "" + encodedQuery);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		getParms paramsEncoder = new getParms();
		// getParms turns the map into "?key=value&key=value", which is appended to the endpoint.
		StringRequest getRequest = new StringRequest(Request.Method.GET, "http://api.mymemory.translated.net/get" + paramsEncoder.getValue(params),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The bar is hidden before parsing, so it also goes away when the JSON
							// cannot be read.
							progreesBar.setVisibility(View.GONE);
							JSONObject json = new JSONObject(response);
							Log.e("Tes", "" + response);
							// Each entry of "matches" becomes one Word with its segment,
							// translation and quality strings. A missing field throws a
							// JSONException, which ends the loop.
							JSONArray jsonArray = json.getJSONArray("matches");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonWord = jsonArray.getJSONObject(i);
								Word word = new Word();
								String segment = jsonWord.getString("segment");
								String translation = jsonWord.getString("translation");
								String quality = jsonWord.getString("quality");

								word.segment = segment;
								word.translation = translation;
								word.quality = quality;
								arrayWord.add(word);
							}
							adapter_Recycler.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error the bar is hidden and the list stays empty.
						progreesBar.setVisibility(View.GONE);
					}
				});
		getRequest.setRetryPolicy(app.retry);
		// This tag is what cancelAll at the start of the next call matches.
		getRequest.setTag(MainActivity.class.getName());
		queue = Volley.newRequestQueue(this.getActivity());
		queue.add(getRequest);
	}
	/*End - MyMemory */
}
