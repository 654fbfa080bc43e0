/*
 * Computes achievement progress for one group and keeps it in the tblAchievement table.
 * getAchievemnt maps an achievement id and a raw value to Android resource ids and to a level
 * measured against three ascending thresholds, and the list methods build their entries through
 * it. checkAchieveMents recomputes all six values from tblLogDay and tblQuery, keeps the higher of
 * the new and stored values, writes them back and returns those whose level rose.
 * getListAchieveMents reads the stored values, while convertToJson and getListAchieveByJson move
 * them to and from a JSON object holding an "achievement" array. All database access goes through
 * the SQLiteDatabase held by AnalyticsApplication.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Achievemnt {
    /**
     * Set by getAchievemnt once value reaches the last threshold; checkMax reads it for a given
     * id.
     */
    public boolean isMax = false;
    /**
     * Name, Info and image hold Android resource ids, not text. level is 0 below the first
     * threshold and otherwise counts the thresholds reached, and minValue and maxValue bound the
     * band that value falls in.
     */
    public int id,
            Name,
            Info,
            image,
            value,
            level,
            maxValue,
            minValue;
    /**
     * Three ascending thresholds per achievement, filled in by the switch in getAchievemnt.
     */
    public int[] valueLevel;
    /**
     * These ids match the cases of the switch in getAchievemnt and the idAchievement column of
     * tblAchievement.
     */
    public static final int idDailyGoalRecourd = 0;
    public static final int idDailyGoalLengh = 1;
    public static final int idDailyUse = 2;
    public static final int idScore = 3;
    public static final int idEndFlashCards = 4;
    public static final int idDailyScore = 5;


    /**
     * Returns a new instance rather than filling this one. Only ids 0 to 5 are handled: any other
     * id leaves valueLevel null, and the threshold check below then throws a NullPointerException.
     */
    public Achievemnt getAchievemnt(int id, int value) {
        Achievemnt achievemnt = new Achievemnt();
        achievemnt.id = id;
        achievemnt.value = value;
        switch (id) {
            case 0:
                achievemnt.Name = R.string.achivmentName1;
                achievemnt.Info = R.string.achivmentNameInfo1;
                achievemnt.image = R.drawable.award3;
                achievemnt.valueLevel = new int[]{7, 15, 30};
                break;
            case 1:
                achievemnt.Name = R.string.achivmentName2;
                achievemnt.Info = R.string.achivmentNameInfo2;
                achievemnt.image = R.drawable.award7;
                achievemnt.valueLevel = new int[]{10, 35, 50};
                break;
            case 2:
                achievemnt.Name = R.string.achivmentName3;
                achievemnt.Info = R.string.achivmentNameInfo3;
                achievemnt.image = R.drawable.award8;
                achievemnt.valueLevel = new int[]{30, 75, 125};
                break;
            case 3:
                achievemnt.Name = R.string.achivmentName4;
                achievemnt.Info = R.string.achivmentNameInfo4;
                achievemnt.image = R.drawable.award2;
                achievemnt.valueLevel = new int[]{45, 3000, 12000};
                break;
            case 4:
                achievemnt.Name = R.string.achivmentName5;
                achievemnt.Info = R.string.achivmentNameInfo5;
                achievemnt.image = R.drawable.award5;
                achievemnt.valueLevel = new int[]{50, 100, 250};
                break;
            case 5:
                achievemnt.Name = R.string.achivmentName6;
                achievemnt.Info = R.string.achivmentNameInfo6;
                achievemnt.image = R.drawable.award6;
                achievemnt.valueLevel = new int[]{250, 500, 2000};
                break;
        }
        // Example for id 0 with thresholds {7, 15, 30}: a value of 30 or more sets isMax.
        if (value >= achievemnt.valueLevel[achievemnt.valueLevel.length - 1])
            achievemnt.isMax = true;
        // The loop keeps overwriting, so level ends at the highest threshold that is not above
        // value. For id 0 with value 20, the thresholds 7 and 15 pass, giving level 2, minValue 15
        // and maxValue 30.
        for (int i = 0; i < achievemnt.valueLevel.length; i++) {
            if (achievemnt.valueLevel[i] <= value) {
                achievemnt.level = i + 1;
                if (i + 1 < achievemnt.valueLevel.length) {
                    achievemnt.maxValue = achievemnt.valueLevel[i + 1];
                    achievemnt.minValue = achievemnt.valueLevel[i];
                }
            }
        }
        // At the top level the loop never sets bounds for the last index. Value 30 for id 0 gives
        // level 3 and maxValue 30 here, while minValue keeps the 15 set at the previous step.
        if (achievemnt.level == achievemnt.valueLevel.length) {
            achievemnt.maxValue = achievemnt.valueLevel[achievemnt.valueLevel.length - 1];
        }
        // Below the first threshold, for example value 3 for id 0, the band is 0 to 7.
        if (achievemnt.level == 0) {
            achievemnt.minValue = 0;
            achievemnt.maxValue = achievemnt.valueLevel[0];
        }
        return achievemnt;
    }

    /**
     * Builds {"achievement": [{"idAchievement": ..., "value": ...}, ...]} from the group's stored
     * rows, the same shape that getListAchieveByJson reads. A group with no rows gives an empty
     * array.
     */
    public JSONObject convertToJson(int group, Context c) {
        JSONObject jsonAchievement = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase db = ((AnalyticsApplication) c.getApplicationContext()).sq;
        Cursor cursorAchievement = db.rawQuery("SELECT * from tblAchievement where idGroup=" + group, null);
        if (cursorAchievement.moveToFirst()) {
            do {
                int idAchievement = cursorAchievement.getInt(cursorAchievement.getColumnIndex("idAchievement"));
                int value = cursorAchievement.getInt(cursorAchievement.getColumnIndex("value"));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("idAchievement", idAchievement);
                    jsonObject.put("value", value);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursorAchievement.moveToNext());
        }
        cursorAchievement.close();
        try {
            jsonAchievement.put("achievement", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonAchievement;
    }

    /**
     * Achievement ids come from the group's database rows and values come from the JSON, so ids
     * that appear only in the JSON are ignored. If the JSON cannot be parsed, jsonArray stays null
     * and every achievement gets value 0.
     */
    public List<Achievemnt> getListAchieveByJson(int group, String json, Context c) {

        Log.e("jsssson", "T: " + json);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONObject("" + json).getJSONArray("achievement");
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        SQLiteDatabase db = ((AnalyticsApplication) c.getApplicationContext()).sq;
        List<Achievemnt> arrayAchievementOld = new ArrayList<Achievemnt>();
        Cursor cursorAchievement = db.rawQuery("SELECT * from tblAchievement where idGroup=" + group, null);
        if (cursorAchievement.moveToFirst()) {
            do {
                int idAchievement = cursorAchievement.getInt(cursorAchievement.getColumnIndex("idAchievement"));

                int value = 0;
                if (jsonArray != null) {
                    // Every entry is scanned, so when an id appears more than once the last match
                    // wins. An entry that fails to parse is logged and skipped.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        try {
                            int _idAchievement = jsonArray.getJSONObject(i).getInt("idAchievement");
                            int _value = jsonArray.getJSONObject(i).getInt("value");
                            if (_idAchievement == idAchievement) {
                                value = _value;
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                arrayAchievementOld.add(getAchievemnt(idAchievement, value));

            } while (cursorAchievement.moveToNext());

        }
        cursorAchievement.close();
        return arrayAchievementOld;
    }

    /**
     * Total score (answers × 3 − forgets) from the last checkAchieveMents call; it is reset to 0
     * at the start of each call.
     */
    public int getScore;

    /**
     * The stored values must be read before the write loop below overwrites them, because they are
     * the baseline for detecting a level rise.
     */
    public List<Achievemnt> checkAchieveMents(int group, Context c) {
        SQLiteDatabase db = ((AnalyticsApplication) c.getApplicationContext()).sq;
        List<Achievemnt> arrayAchievementOld = new ArrayList<Achievemnt>();
        Cursor cursorAchievement = db.rawQuery("SELECT * from tblAchievement where idGroup=" + group, null);
        if (cursorAchievement.moveToFirst()) {
            do {
                int idAchievement = cursorAchievement.getInt(cursorAchievement.getColumnIndex("idAchievement"));
                int value = cursorAchievement.getInt(cursorAchievement.getColumnIndex("value"));
                arrayAchievementOld.add(getAchievemnt(idAchievement, value));

            } while (cursorAchievement.moveToNext());

        }


        cursorAchievement.close();
        List<Achievemnt> arrayArchieve = new ArrayList<Achievemnt>();
        List<Achievemnt> arrayArchieveAraw = new ArrayList<Achievemnt>();
        int dailyGoalRecourd = 0,
                dailyGoalLengh = 0,
                allAnswer = 0,
                allForget = 0,
                dailyUse = 0,
                dailyScore = 0,
                endFlashCards = 0;
        getScore = 0;
        // Rows in ascending idDay order are needed for the consecutive-day streak below.
        String queryDailyGoal = "select * from tblLogDay where idGroup=" + group + " order by idDay asc";
        Cursor cursor = db.rawQuery(queryDailyGoal, null);
        int _day = 0, dailyRecourd = 0, _dailyRecourd;
        if (cursor.moveToFirst()) {
            do {
                int forget = cursor.getInt(cursor.getColumnIndex("forget"));
                int answer = cursor.getInt(cursor.getColumnIndex("answer"));
                int day = cursor.getInt(cursor.getColumnIndex("idDay"));
                dailyUse++;
                allAnswer += answer;
                allForget += forget;
                _dailyRecourd = 0;
                // Score for one day: 12 answers and 2 forgets give 34. dailyScore starts at 0, so
                // a day that scores below zero never counts.
                int _dailyScore = answer * 3 - forget * 1;
                if (_dailyScore > dailyScore) {
                    dailyScore = _dailyScore;
                }
                // streak of consecutive days that reached the daily goal
                if (answer >= app.maxDailyGoal) {
                    // dailyGoalLengh counts every day that met the goal, whether consecutive or
                    // not.
                    dailyGoalLengh++;
                    // _day is the last day that met the goal and dailyRecourd is that day's
                    // streak; a row that misses the goal resets dailyRecourd to 0. Goal days 1, 2
                    // and 3 give streaks 1, 2 and 3, while a gap in idDay or a missed day in
                    // between restarts the streak at 1.
                    if (cursor.getPosition() == 0)
                        _dailyRecourd = 1;
                    else if (day - _day == 1)
                        _dailyRecourd = dailyRecourd + 1;
                    else
                        _dailyRecourd = 1;
                    if (dailyGoalRecourd <= _dailyRecourd)
                        dailyGoalRecourd = _dailyRecourd;
                    _day = day;
                    dailyRecourd = _dailyRecourd;
                } else
                    dailyRecourd = 0;

            } while (cursor.moveToNext());

        }
        cursor.close();
        // Example: 40 answers and 5 forgets in total give a score of 115.
        int score = allAnswer * 3 - allForget * 1;
        getScore = score;
        // Counts the group's cards in tblQuery whose level is above the group's lenghLevel; only
        // the count from the last row read is kept.
        Cursor cursorEndFlashcard = db.rawQuery("SELECT count(*) as endFlashCards from tblQuery where user=" + group + " and level > (select lenghLevel from tblGroup where tblGroup.id= " + group + ")", null);
        if (cursorEndFlashcard.moveToFirst()) {
            do {
                endFlashCards = cursorEndFlashcard.getInt(cursorEndFlashcard.getColumnIndex("endFlashCards"));
            } while (cursorEndFlashcard.moveToNext());
        }


        cursorEndFlashcard.close();
        // Entries are added in id order 0, 1, 2, 3, 5, 4. The write loop matches entries by id,
        // not by position, so this order does not affect the result.
        arrayArchieve.add(getAchievemnt(idDailyGoalRecourd, dailyGoalRecourd));
        arrayArchieve.add(getAchievemnt(idDailyGoalLengh, dailyGoalLengh));
        arrayArchieve.add(getAchievemnt(idDailyUse, dailyUse));
        arrayArchieve.add(getAchievemnt(idScore, score));
        arrayArchieve.add(getAchievemnt(idDailyScore, dailyScore));
        arrayArchieve.add(getAchievemnt(idEndFlashCards, endFlashCards));
        for (int i = 0; i < arrayArchieve.size(); i++) {
            int _value = arrayArchieve.get(i).value;
            // By default the row's current isShow is reused through a subquery, so the flag is
            // kept unless a level rise sets it to 1.
            String isShow = "(select isShow from tblAchievement where idAchievement = " + arrayArchieve.get(i).id + " and idGroup=" + group + ")";
            for (int ii = 0; ii < arrayAchievementOld.size(); ii++) {
                if (arrayArchieve.get(i).id == arrayAchievementOld.get(ii).id) {
                    // A stored value is never lowered: a smaller new value keeps the old one. An
                    // entry is returned only when its level rises above that of a stored row, so
                    // an id with no stored row is written but not returned.
                    if (arrayArchieve.get(i).value >= arrayAchievementOld.get(ii).value) {
                        _value = arrayArchieve.get(i).value;
                        if (arrayArchieve.get(i).level > arrayAchievementOld.get(ii).level) {
                            arrayArchieveAraw.add(arrayArchieve.get(i));
                            isShow = "1";
                        }

                    } else {
                        _value = arrayAchievementOld.get(ii).value;
                    }
                }
            }

            // The id subquery picks the existing row for this achievement and group so the write
            // targets that row; time is stored in Unix seconds.
            String q = "INSERT OR REPLACE INTO [tblAchievement] (id,idAchievement,value,idGroup,time,isShow) " +
                    "VALUES((select id from tblAchievement where idAchievement = " + arrayArchieve.get(i).id + " and idGroup=" + group + ")," + arrayArchieve.get(i).id + "," + _value + "," + group + "," + System.currentTimeMillis() / 1000 + "," + isShow + ") ";
            db.execSQL(q);

        }
        return arrayArchieveAraw;
    }

    /**
     * Returns the stored values with levels recomputed through getAchievemnt. isShow is only
     * logged and is not kept on the returned objects.
     */
    public List<Achievemnt> getListAchieveMents(int group, Context c) {
        SQLiteDatabase db = ((AnalyticsApplication) c.getApplicationContext()).sq;
        List<Achievemnt> arrayAchievementOld = new ArrayList<Achievemnt>();
        Cursor cursorAchievement = db.rawQuery("SELECT * from tblAchievement where idGroup=" + group, null);
        if (cursorAchievement.moveToFirst()) {
            do {
                int idAchievement = cursorAchievement.getInt(cursorAchievement.getColumnIndex("idAchievement"));
                int value = cursorAchievement.getInt(cursorAchievement.getColumnIndex("value"));
                int isShow = cursorAchievement.getInt(cursorAchievement.getColumnIndex("isShow"));
                Log.e("id" + idAchievement, "" + isShow);
                arrayAchievementOld.add(getAchievemnt(idAchievement, value));

            } while (cursorAchievement.moveToNext());

        }
        cursorAchievement.close();
        return arrayAchievementOld;
    }

    /**
     * Returns isMax for the first entry with the given id, or false when no entry matches.
     */
    public boolean checkMax(List<Achievemnt> list,int id) {

        for (int i = 0; i < list.size(); i++) {
            {
                if (list.get(i).id == id) {

                    return list.get(i).isMax;
                }

            }
        }
        return false;

    }

}
