/*
 * Shows a paged list of users from the app's server: the leaderboard, followers, following or a
 * username search, chosen by modePage. Both modePage and user_id must be set before the view is
 * created, because onCreateView and getRank read them. A header card shows the current user's
 * photo and name, and fills in rank and score from the server's myRank object. Scrolling to the
 * last row calls getRank again, using the list size as the offset. The isNeworking and isMax flags
 * stop overlapping or useless loads. Follow buttons toggle through HttpZabanak, whose callbacks
 * post adapter refreshes to the UI thread only while isLive is true.
 */
package com.tellatra.zabanak2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragment_rank extends Fragment {
	View v;
	RecyclerView recyclerView;
	ProgressBar progreesBar;
	adapter_Recycler_Rank adapter_Recycler;
	public int modePage = 0;// 0 is Rank, 1 is follower, 2 is following, 4 is user search
	/**
	 * Sent as the user_id parameter on every request.
	 */
	public String user_id = "-1";

	TextView txt_Name, txtRank, txtScore;
	ImageView imgMaxdaily, imageProfile, btnFollow;

	View viewYourRank;
	CardView root;
	FrameLayout myLayout;

	/**
	 * Its size doubles as the paging offset sent as maxId.
	 */
	List<Rank> arrayRank = new ArrayList<>();

	/**
	 * True from onCreateView until onDestroy. Follow callbacks check it before calling
	 * getActivity().
	 */
	boolean isLive = false;
	/**
	 * Set while a getRank request is pending, so the last-row callback does not start a second
	 * one.
	 */
	boolean isNeworking = false;
	/**
	 * Set when a page comes back empty. It stops further paging until search resets it.
	 */
	boolean isMax = false;

	/**
	 * The text that search stores and getRank sends in mode 4.
	 */
	String strSearch = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		isLive = true;

		v = inflater.inflate(R.layout.fragment_rank, container, false);
		recyclerView = (RecyclerView) v.findViewById(R.id.fragment_rank_recyclerView);
		progreesBar = (ProgressBar) v.findViewById(R.id.fragment_rank_progressBar);
		viewYourRank = (View) v.findViewById(R.id.fragment_rank_include);
		myLayout = (FrameLayout) v.findViewById(R.id.fragment_rank_myView);

		/* View */
		myLayout.setVisibility(View.GONE);
		viewYourRank.setVisibility(View.GONE);
		progreesBar.setVisibility(View.GONE);
		txt_Name = (TextView) viewYourRank.findViewById(R.id.row_rank_name);
		txtRank = (TextView) viewYourRank.findViewById(R.id.row_rank_txtRank);
		txtScore = (TextView) viewYourRank.findViewById(R.id.row_rank_txtScore);
		imageProfile = (ImageView) viewYourRank.findViewById(R.id.row_rank_imagMode);
		btnFollow = (ImageView) viewYourRank.findViewById(R.id.row_rank_btnFollow);

		// Loads the current user's profile image into the header as a circle, with a placeholder
		// shown until the image is ready.
		Glide.with(getActivity())
				.load(app.imgProfile + "")
				.placeholder(R.drawable.ic_account_circle_profile_huge)
				.transform(new BitmapTransformation[]{new CircleTransform(getActivity())})
				.into(imageProfile);

		btnFollow.setVisibility(View.GONE);
		txt_Name.setTextColor(Color.parseColor("#F3F3F3"));
		txtScore.setTextColor(Color.parseColor("#F3F3F3"));
		txtRank.setTextColor(Color.parseColor("#F3F3F3"));
		txt_Name.setText("" + app.userName);
		// Rank and score show "-" until a response with myRank fills them in.
		txtScore.setText("-");
		txtRank.setText("-");
		/* End - View */

		/*Recycler*/
		adapter_Recycler = new adapter_Recycler_Rank(arrayRank, getActivity());
		imgMaxdaily = (ImageView) viewYourRank.findViewById(R.id.row_rank_imagMode);
		// Search results (mode 4) are listed without rank numbers.
		if (modePage == 4) {
			adapter_Recycler.isShowRank = false;
		}
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter_Recycler);
		/*End - Recycler*/

		/* add profile */
		adapter_Recycler.setOnClickListener(new adapter_Recycler_Rank.OnClickListener() {
			@Override
			public void onClick(int posation, View v) {
				// Opens the tapped user's profile, passing id, username and image as strings.
				Intent intent = new Intent(getActivity(), activity_profile.class);
				intent.putExtra("user_id", "" + arrayRank.get(posation).id);
				intent.putExtra("user", "" + arrayRank.get(posation).Username);
				intent.putExtra("image", "" + arrayRank.get(posation).image);
				startActivity(intent);
			}
		});
		/*End - profile */

		/* Follow */
		adapter_Recycler.setOnClickListenerFollow(new adapter_Recycler_Rank.OnClickListenerFollow() {
			@Override
			public void onClick(final int posation, View v) {
				// A row already waiting on a follow request ignores further taps, so a double tap
				// sends only one request.
				if (!arrayRank.get(posation).isNetworking) {
					final Rank rankRow = arrayRank.get(posation);
					// Marks the row as pending and sends the opposite of its current follow state.
					// An unfollowed row therefore asks to follow.
					rankRow.isNetworking = true;
					HttpZabanak httpZabanak = new HttpZabanak();
					// The list position is sent as the id; the callback updates the row kept
					// here.
					httpZabanak.follow(app.key, posation, "" + arrayRank.get(posation).id, !arrayRank.get(posation).isFollow);
					// On success the row takes the follow state the server returned. On failure
					// only the pending mark is cleared, so the old state stays.
					httpZabanak.setOnCallBack(new HttpZabanak.CallBack() {
						@Override
						public void onResponse(int status, int id, boolean followAndUnfollow) {
							rankRow.isNetworking = false;
							rankRow.isFollow = followAndUnfollow;

							if (isLive) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter_Recycler.notifyDataSetChanged();
									}
								});
							}
						}

						@Override
						public void onFailure(int id) {
							rankRow.isNetworking = false;
							if (isLive) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter_Recycler.notifyDataSetChanged();
									}
								});
							}
						}
					});
					// Refreshes right away so the row shows its pending state before any reply
					// arrives.
					if (isLive) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter_Recycler.notifyDataSetChanged();
							}
						});
					}
				}
			}
		});
		/*End - Follow*/

		/* add Last Posation */
		adapter_Recycler.setOnLastListener(new adapter_Recycler_Rank.MyHandlerInterface() {
			@Override
			public void onPosation(int posation) {

			}

			@Override
			public void onLastPosation(int posation) {
				// Asks for the next page only when no request is pending and the last page was not
				// empty.
				if (!isNeworking && !isMax) {
					getRank();
				}
			}
		});
		/* End - Last Posation */

		if (modePage == 0 || modePage == 1 || modePage == 2) {
			// Only the leaderboard, follower and following modes show the current user's header
			// card.
			viewYourRank.setVisibility(View.VISIBLE);
			myLayout.setVisibility(View.VISIBLE);
		}

		// Search mode loads nothing until search supplies the text.
		if (modePage != 4) {
			getRank();
		}

		return v;
	}

	/**
	 * Starts a new search from offset 0. Clearing the list resets maxId, and clearing isMax lets
	 * paging resume for the new text.
	 */
	public void search(String strSearch) {
		this.strSearch = strSearch;
		isMax = false;
		arrayRank.clear();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter_Recycler.notifyDataSetChanged();
			}
		});
		getRank();
	}


	/* Get Rank */
	RequestQueue queue;

	public void getRank() {
		// Set before the request so a scroll to the end cannot queue a duplicate page.
		isNeworking = true;
		progreesBar.setVisibility(View.VISIBLE);
		// Drops any still-pending page request. Unlike onDestroy, the queue itself is kept for
		// reuse.
		if (queue != null) {
			queue.cancelAll(MainActivity.class.getName());
		}
		Map<String, String> params = new HashMap<>();
		// The mode is sent as a parameter whose key and value are the same name. The server picks
		// the list by that key.
		if (modePage == 0) {
			params.put("leaderboardRank25", "leaderboardRank25");
		}
		if (modePage == 1) {
			params.put("follower", "follower");
		}
		if (modePage == 2) {
			params.put("following", "following");
		}
		if (modePage == 4) {
			params.put("userSearch", "userSearch");
			// the search text goes into the query string, so it is encoded
			String encodedSearch = "" + strSearch;
			try {
				encodedSearch = URLEncoder.encode(encodedSearch, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.put("username", encodedSearch);
		}
		params.put("user_id", "" + user_id);
		// The offset is the number of rows already shown. For example, after two pages of 25 rows
		// the next request sends maxId=50.
		params.put("maxId", "" + arrayRank.size());
		params.put("key", "" + app.key);
		getParms paramsEncoder = new getParms();
		// app.serverMain plus a query string such as
		// "?follower=follower&user_id=-1&maxId=0&key=...". HashMap order decides the order of the
		// pairs.
		StringRequest getRequest = new StringRequest(Request.Method.GET, app.serverMain + paramsEncoder.getValue(params),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cleared first, so a parse failure below still allows the next page load.
						isNeworking = false;
						try {
							progreesBar.setVisibility(View.GONE);
							JSONObject json = new JSONObject(response);


							// leaderboardRank25
							JSONArray jsonArray = json.getJSONArray("list");
							// An empty page marks the end of the list, so later scrolls stop
							// requesting.
							if (jsonArray.length() <= 0) {
								isMax = true;
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonRank = jsonArray.getJSONObject(i);

								String name = jsonRank.getString("name");
								String username = jsonRank.getString("username");
								String image_profile = jsonRank.getString("image_profile");
								int rank = jsonRank.getInt("rank");
								int score = jsonRank.getInt("point");
								String user_id = jsonRank.getString("user_id");
								int followed = jsonRank.getInt("followed");
								boolean isFollow = false;
								// Any positive followed count means the current user already
								// follows this row's user.
								if (followed > 0) {
									isFollow = true;
								}

								Rank rank25 = new Rank();
								rank25.Name = name;
								rank25.Username = username;
								rank25.rank = rank;
								rank25.score = score;
								rank25.id = user_id;
								rank25.isFollow = isFollow;
								rank25.image = image_profile;

								arrayRank.add(rank25);
							}
							// New rows are appended after the existing ones and the adapter is
							// refreshed once per page.
							adapter_Recycler.notifyDataSetChanged();
							// END leaderboardRank25


							// My Rank
							JSONObject jsonMyRank = json.getJSONObject("myRank");
							// The header is also shown in search mode when the response carries
							// myRank.
							if (!json.isNull("myRank")) {
								viewYourRank.setVisibility(View.VISIBLE);
								myLayout.setVisibility(View.VISIBLE);

								int rank = jsonMyRank.getInt("rank");
								int score = jsonMyRank.getInt("point");

								txtRank.setText("" + rank);
								txtScore.setText("" + score);
							}
							// END My Rank
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Clears the pending flag so the next scroll to the end can retry the same
						// offset.
						isNeworking = false;
						progreesBar.setVisibility(View.GONE);
					}
				});
		getRequest.setRetryPolicy(app.retry);
		getRequest.setTag(MainActivity.class.getName());
		// The queue is built on the first call and reused by later calls.
		if (queue == null) {
			queue = Volley.newRequestQueue(this.getActivity());
		}
		queue.add(getRequest);
	}
	/* End - Get Rank */

	@Override
	public void onDestroy() {
		super.onDestroy();
		// From here on, follow callbacks skip their UI refresh.
		isLive = false;
		// Drops any pending request tagged by this fragment and stops the queue when it is destroyed.
		if (queue != null) {
			queue.cancelAll(MainActivity.class.getName());
			queue.stop();
		}
	}
}
