/*
 * Drives a home-screen flashcard widget that quizzes the user on one due card at a time from the
 * local SQLite database. onUpdate lays out the idle state and wires three click actions back to
 * this provider as broadcasts, and onReceive dispatches on the action. sual selects the next due
 * card and stores its id and level in static fields, then chanee and chane render that card into
 * RemoteViews. The answer and forget actions write the score for PrimaryId before loading the next
 * card. The static fields and showingQuestion carry state between broadcasts in the same process.
 */
package com.tellatra.zabanak2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 * Implementation of App Widget functionality.
 */
public class zabanakWidget extends AppWidgetProvider {

	/**
	 * Action strings used both when building the click PendingIntents and when matching
	 * intent.getAction() in onReceive, so the two uses must stay identical.
	 */
	private static final String btnAnsever = "btnAnsever";
	private static final String btnForget = "btnForget";
	private static final String labelShow = "labelShow";
	/**
	 * Set by sual to the id and level of the most recently selected card. The UPDATE statements
	 * target PrimaryId, and LevelC holds the previous level that sual compares against. Both start
	 * at 0.
	 */
	static int PrimaryId, LevelC;
	/**
	 * Whether the next label tap shows the question (true) or the answer (false); chanee and chane
	 * both set it.
	 */
	static Boolean showingQuestion = true;
	static boolean goToAddSual = false;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.zabanak_widget);
		// Passing a ComponentName instead of the appWidgetIds pushes the same views to every
		// instance of this widget.
		ComponentName watchWidget = new ComponentName(context,
				zabanakWidget.class);
		// Register an onClickListener
		views.setOnClickPendingIntent(R.id.wigect_btn_anserer,
				getPendingSelfIntent(context, btnAnsever));
		views.setOnClickPendingIntent(R.id.wigect_btn_forget,
				getPendingSelfIntent(context, btnForget));
		views.setOnClickPendingIntent(R.id.label_show_qurey,
				getPendingSelfIntent(context, labelShow));
		views.setInt(R.id.label_show_qurey, "setBackgroundResource",
				R.drawable.shope_blue);

		views.setInt(R.id.wigect_examination_textAnswer, "setTextColor",
				Color.parseColor("#FFFFFF"));
		views.setTextViewText(R.id.wigect_examination_textAnswer,
				context.getString(R.string.clickToSeeTheAnswer));
		// The rating buttons stay hidden until chane reveals an answer.
		views.setViewVisibility(R.id.wigect_btn_forget, View.GONE);
		views.setViewVisibility(R.id.wigect_btn_anserer, View.GONE);
		appWidgetManager.updateAppWidget(watchWidget, views);
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super hands the framework's own widget broadcasts, such as update, to onUpdate; the
		// custom actions below pass through it unchanged.
		super.onReceive(context, intent);
		// Seconds since the epoch, the unit stored in the time column and compared against in
		// sual's query.
		int unixTime = (int) (System.currentTimeMillis() / 1000L);
		context.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// The current learner's level count, as activity_settings_plus stores it in tblGroup.
		app.lenghLevel = dbMain.getUser(pref.getInt("group", 1), context).lenghLevel;
		if (btnAnsever.equals(intent.getAction())) {

			// for check the current Widget
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.zabanak_widget);
			// chanee re-runs sual, so PrimaryId is refreshed to the card now at the head of the
			// due list before the UPDATE uses it. It returns true only when a card exists and its
			// level did not change from the last one shown.
			ComponentName watchWidget = new ComponentName(context,
					zabanakWidget.class);
			// if found one row
			if (chanee(context, views)) {
				// if answer correct do this
				String insStr = "UPDATE " + dbMain.tblName
						+ " SET level = level + 1 ,"
						+ dbMain.understand + " = " + dbMain.understand
						+ " + 1," + dbMain.time + " =" + unixTime + " "
						+ "WHERE id=" + PrimaryId + ";";
				// SQL Execution for save the user scores.
				dbMain db = new dbMain(context);
				// For a correct answer, the UPDATE raises level by one, adds one to understand,
				// and restamps time so the next due time counts from now. For example, a level 2
				// card moves to level 3 and then waits the interval that tblLevel gives for level
				// 3.
				SQLiteDatabase mydb = db.getWritableDatabase();
				mydb.execSQL(insStr);
				db.close();
			} else {
				Toast.makeText(context,
						context.getString(R.string.notFoundFlshCardPleaseAdd),
						Toast.LENGTH_LONG).show();

			}
			// This second call loads the next due card after the UPDATE. The rated card now has
			// time equal to now, so it leaves the due set unless its interval is zero.
			chanee(context, views);
			views.setViewVisibility(R.id.wigect_btn_forget, View.GONE);
			views.setViewVisibility(R.id.wigect_btn_anserer, View.GONE);
			appWidgetManager.updateAppWidget(watchWidget, views);
		}
		if (btnForget.equals(intent.getAction())) {
			// for check the current Widget
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.zabanak_widget);
			ComponentName watchWidget = new ComponentName(context,
					zabanakWidget.class);
			// if found one row
			if (chanee(context, views)) {
				// For a forgotten card, the UPDATE adds one to forget and resets level to 1, so
				// the card restarts from the first level of the schedule.
				String insStr = "UPDATE " + dbMain.tblName + " SET "
						+ dbMain.forget + " = " + dbMain.forget + " + 1,"
						+ dbMain.level + "= 1 ," + dbMain.time + " ="
						+ unixTime + " " + "WHERE id=" + PrimaryId + ";";
				// SQL Execution for save the user scores.
				dbMain db = new dbMain(context);
				SQLiteDatabase mydb = db.getWritableDatabase();
				mydb.execSQL(insStr);
				db.close();
			} else {
				Toast.makeText(context,
						context.getString(R.string.notFoundFlshCardPleaseAdd),
						Toast.LENGTH_LONG).show();

			}
			// As in the answer branch, this reloads the next due card, and the rating buttons stay
			// hidden until its answer is revealed.
			chanee(context, views);
			views.setViewVisibility(R.id.wigect_btn_forget, View.GONE);
			views.setViewVisibility(R.id.wigect_btn_anserer, View.GONE);
			appWidgetManager.updateAppWidget(watchWidget, views);
		}
		if (labelShow.equals(intent.getAction())) {
			// for check the current Widget
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.zabanak_widget);
			ComponentName watchWidget = new ComponentName(context,
					zabanakWidget.class);
			// Label taps write nothing to the database; chane only toggles between the question
			// and the answer of the current due card.
			chane(context, views);
			appWidgetManager.updateAppWidget(watchWidget, views);
		}
	}

	/**
	 * Returns {query, answer, level, level-changed flag} for the next due card. When no card is
	 * due it returns four nulls and leaves PrimaryId and LevelC unchanged.
	 */
	public String[] sual(Context context) {
		String[] data = new String[4];
		dbMain db = new dbMain(context);
		// open for read and write data
			SQLiteDatabase mydb = db.getWritableDatabase();
			int unixTime = (int) (System.currentTimeMillis() / 1000L);
			SharedPreferences pref = context.getSharedPreferences("setting",
					Context.MODE_PRIVATE);
			int group = pref.getInt("group", 1);

			// _level is the tblLevel value for the row whose id is one less than the card's level,
			// used as a wait in days, and s is the group's lenghLevel. A card is due when level <=
			// s and time + _level*86400 <= now. Higher levels win, and ties go to the oldest time.
			// For example, with _level 3 and time T, the card is due once now >= T + 259200. If no
			// tblLevel row matches, _level is NULL, the comparison is NULL, and the card is never
			// selected.
			Cursor cursor = mydb
					.rawQuery("SELECT *,(select level from tblLevel as m where  m.id=(tblQuery.level-1) and m.idGroup=user ) as _level,(Select lenghLevel from tblGroup as  le where le.id=user) as s FROM tblQuery WHERE level <= s AND time + ((_level)*86400) <= "
									+ unixTime + " and user=" + group
									+ " ORDER BY level DESC ,time limit 1", null);
			// Keeps the previous card's level before LevelC is overwritten below.
			int chLevel = LevelC;
			if (cursor.moveToFirst()) {
				// Because of limit 1, this loop body runs at most once.
				do {
					data[0] = cursor.getString(cursor
							.getColumnIndex(dbMain.query));
					data[1] = cursor.getString(cursor
							.getColumnIndex(dbMain.answer));
					data[2] = cursor.getInt(cursor
							.getColumnIndex(dbMain.level)) + "";
					PrimaryId = cursor.getInt(cursor
							.getColumnIndex("id"));
					LevelC = Integer.parseInt(data[2]);
					// A flag of "1" means the new card's level differs from the previous one, for
					// example 2 before and 4 now. LevelC is 0 after process start, so the first
					// card shown is never flagged.
					if (chLevel != 0 && chLevel != LevelC) {
						data[3] = "1";
					} else {
						data[3] = "0";
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		return data;

	}

	/**
	 * Renders the current due card and returns true only when it shows a question to be rated.
	 * With no card it shows the red not-found state. After a level change it shows a green level
	 * banner and sets showingQuestion true, so the next tap shows the question. Otherwise it shows
	 * the question and sets showingQuestion false, so the next tap reveals the answer.
	 */
	public boolean chanee(Context context, RemoteViews views) {
		String[] mm = sual(context);
		boolean ac = false;
		FlashCard flashCard = new FlashCard();
		if (mm[0] != null) {
			flashCard.query = mm[0];
			flashCard.answer = mm[1];
			flashCard.inistaling(false);
		}
		// mm[0] is null only when sual found no row, so mm[3], which is also null then, is never
		// read on this path.
		if (mm[0] == null) {
			views.setInt(R.id.label_show_qurey, "setBackgroundResource",
					R.drawable.shope_red2);
			views.setInt(R.id.wigect_examination_textAnswer, "setTextColor",
					Color.parseColor("#FFFFFF"));
			views.setTextViewText(R.id.wigect_examination_textAnswer,
					context.getString(R.string.notFoundFlshCardPleaseAdd));
			views.setViewVisibility(R.id.wigect_btn_forget, View.GONE);
			views.setViewVisibility(R.id.wigect_btn_anserer, View.GONE);
			ac = false;
		} else {
			views.setTextViewText(R.id.wigect_text_level,
					context.getString(R.string.level) + mm[2]);
			views.setInt(R.id.wigect_examination_textAnswer, "setTextColor",
					Color.parseColor("#FFFFFF"));
			if (mm[3].equals("1")) {
				views.setInt(R.id.label_show_qurey, "setBackgroundResource",
						R.drawable.shope_green);
				views.setTextViewText(R.id.wigect_examination_textAnswer,
						context.getString(R.string.level) + mm[2]);
				showingQuestion = true;
			} else {
				views.setInt(R.id.label_show_qurey, "setBackgroundResource",
						R.drawable.shope_blue2);
				views.setTextViewText(R.id.wigect_examination_textAnswer,
						flashCard.str_query);
				showingQuestion = false;
				ac = true;
			}

		}
		return ac;
	}

	/**
	 * Label-tap handler that re-reads the current due card and uses showingQuestion to toggle
	 * between its question and its answer.
	 */
	public void chane(Context context, RemoteViews views) {
		String[] mm = sual(context);
		FlashCard flashCard = new FlashCard();
		if (mm[0] != null) {
			flashCard.query = mm[0];
			flashCard.answer = mm[1];
			flashCard.inistaling(false);
		}
		if (mm[0] == null) {
			views.setInt(R.id.label_show_qurey, "setBackgroundResource",
					R.drawable.shope_red2);
			views.setInt(R.id.wigect_examination_textAnswer, "setTextColor",
					Color.parseColor("#FFFFFF"));
			views.setTextViewText(R.id.wigect_examination_textAnswer,
					context.getString(R.string.notFoundFlshCardPleaseAdd));
			views.setViewVisibility(R.id.wigect_btn_forget, View.GONE);
			views.setViewVisibility(R.id.wigect_btn_anserer, View.GONE);
		} else {
			views.setTextViewText(R.id.wigect_text_level,
					context.getString(R.string.level) + mm[2]);
			if (showingQuestion) {
				showingQuestion = false;
				views.setInt(R.id.label_show_qurey, "setBackgroundResource",
						R.drawable.shope_blue2);
				views.setInt(R.id.wigect_examination_textAnswer,
						"setTextColor", Color.parseColor("#FFFFFF"));
				views.setTextViewText(R.id.wigect_examination_textAnswer,
						flashCard.str_query);
				// After a level-change banner, the question is shown with the rating buttons kept
				// hidden, since the buttons belong to the answer side.
				if (mm[3].equals("1")) {
					views.setViewVisibility(R.id.wigect_btn_forget, View.GONE);
					views.setViewVisibility(R.id.wigect_btn_anserer, View.GONE);
				}
			} else {
				// The answer side reveals both rating buttons and uses a white background with
				// dark text. Setting showingQuestion true sends the next tap back to the question.
				FlashCard answerCard = new FlashCard();
				answerCard.query = mm[0];
				answerCard.answer = mm[1];
				answerCard.inistaling(false);
				showingQuestion = true;
				views.setViewVisibility(R.id.wigect_btn_forget, View.VISIBLE);
				views.setViewVisibility(R.id.wigect_btn_anserer, View.VISIBLE);
				views.setInt(R.id.label_show_qurey, "setBackgroundResource",
						R.drawable.shope_white);
				views.setInt(R.id.wigect_examination_textAnswer, "setTextColor",
						Color.parseColor("#2E3133"));
				views.setTextViewText(R.id.wigect_examination_textAnswer,
						answerCard.getAnswer(0));
			}
		}
	}

	/**
	 * Builds an explicit broadcast back to this provider that carries the given action. All three
	 * PendingIntents share request code 0 and no flags, and they stay distinct only because intent
	 * matching compares the action.
	 */
	protected PendingIntent getPendingSelfIntent(Context context, String action) {
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
}
