/*
 * Stores flashcards, groups, lessons, level rows and per-day answer totals in one SQLite database,
 * and builds or migrates its schema. The static helpers take a Context and get the database handle
 * from the application object's sq field, then read or write with inline SQL. Most writers first
 * select by a compound key, then either update the match or insert a new row. Group ids tie the
 * tables together: tblChild.idGroup, tblLevel.idGroup and tblQuery.user or public_group all hold
 * them. onCreate builds the whole schema at once, while onUpgrade runs ordered blocks chosen by
 * the old version.
 */
package com.tellatra.zabanak2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * SQLiteOpenHelper subclass. The framework calls onCreate on a fresh install and onUpgrade when
 * the stored version is lower than the version field.
 */
public class dbMain  extends SQLiteOpenHelper {
    /**
     * Passed to the helper as the schema version. Each onUpgrade block runs only when oldVersion
     * is below its threshold, and the highest threshold is 76. A new migration block therefore
     * needs this value raised above its threshold, or no existing install will run it.
     */
    static int version = 76;
    public static String dbName = "dbMain";
    /**
     * Used only in onCreate's CREATE TABLE. Every other query here writes the table name
     * "tblQuery" literally, so renaming this constant alone would break them.
     */
    public static String tblName = "tblQuery";
    /**
     * This field and the ones after it name tblQuery columns, but only onCreate uses them; the
     * other queries spell the column names out.
     */
    public static String level = "level";
    public static String section = "section";
    public static String classroom = "classroom";
    public static String lesson = "lesson";
    public static String query = "query";
    public static String answer = "answer";
    public static String forget = "forget";
    public static String time = "time";
    public static String start = "start";
    public static String understand = "understand";
    public static String user = "user";
    public static String languageQuery = "languageQuery";
    public static String languageAnswer = "languageAnswer";
    /**
     * Kept so onCreate and onUpgrade can read the default group name resource and show the upgrade
     * Toast.
     */
    Context _context;

    /**
     * Moves a public group from key id to key idGroupUpdate in tblPublicGroup and in the cards and
     * lessons that point to it.
     */
    public static void changeAllIdGroup(Context context,int id,int idGroupUpdate) {
        SQLiteDatabase sq = ((AnalyticsApplication) context.getApplicationContext()).sq;
        // Runs while the row still has its old key; after the rekey below, a "where
        // idPublicGroup=id" clause would match nothing.
        sq.execSQL("update tblPublicGroup set internet_status =1 where idPublicGroup="+id);
        sq.execSQL("update tblQuery set public_group ="+idGroupUpdate+" where public_group="+id);
        // idPublicGroup is the primary key, so if idGroupUpdate already exists this statement
        // raises a constraint error, after the two statements above have already run.
        sq.execSQL("update tblPublicGroup set idPublicGroup ="+idGroupUpdate+" where idPublicGroup="+id);
        sq.execSQL("update tblChild set idGroup ="+idGroupUpdate+" where idGroup="+id);
    }

    /**
     * Deletes every row keyed by this group id: its lessons, level rows, cards (matched on
     * tblQuery.user, not public_group) and finally the group itself.
     */
    public static void RemoveGroup(int id,Context context) {
        SQLiteDatabase sq = ((AnalyticsApplication) context.getApplicationContext()).sq;
        sq.execSQL("delete from [tblChild] where [idGroup] =" + id);
        sq.execSQL("delete from [tblLevel] where [idGroup] =" + id);
        sq.execSQL("delete from [tblQuery] where [user] =" + id);
        sq.execSQL("delete from [tblGroup] where [id] =" + id);
    }
    /**
     * Creates a tblGroup row named name, then seeds its level rows. onCreate and onUpgrade pass
     * their own db; other callers may pass null to use the application's handle.
     */
    public static void AddUser(String name,Context context,SQLiteDatabase sq) {
        if(sq==null) {
            sq = ((AnalyticsApplication) context.getApplicationContext()).sq;
        }

        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("startTime", System.currentTimeMillis());
        // replace() with no id lets SQLite assign the INTEGER PRIMARY KEY. name is not unique, so
        // this adds a new row even when the name already exists.
        sq.replace("tblGroup",null, cv);
        // Finds the new row's id by name. LIKE is case-insensitive for ASCII, and % or _ in name
        // act as wildcards. If several rows match, idGroup ends as the id of the last row the
        // cursor yields. If none match, it stays 0.
        Cursor rawQuery1 = sq.rawQuery("select * from tblGroup where name like ?", new String[]{name});
        int idGroup = 0;
        if (rawQuery1.moveToFirst()) {
            do {
                idGroup = rawQuery1.getInt(rawQuery1.getColumnIndex("id"));
            } while (rawQuery1.moveToNext());
        }
        rawQuery1.close();
        // one level row per level index for the new group
        for (int i = 0; i < 100; i++) {
            // Row i gets id i and level i, giving ids 0..99. getAllLevel later returns only those
            // below the group's lenghLevel; with the default of 8, that is ids 0..7.
            ContentValues cv1 = new ContentValues();
            cv1.put("idGroup", idGroup);
            cv1.put("id", i);
            cv1.put("level", i);
            sq.insert("tblLevel", null, cv1);
        }
    }

    /**
     * Renames group id. If no row has that id, nothing changes.
     */
    public static void setGroup(int id,String name,Context context) {
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        sq.update("tblGroup", contentValues, "id=" + id, null);
    }

    /**
     * Stores lastGroupId on group id. The column is nullable and only exists after the version-71
     * step or a fresh install.
     */
    public static void setGroupGroupLastId(int id,int lastGroupId,Context context) {
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        ContentValues contentValues = new ContentValues();
        contentValues.put("lastGroupId", lastGroupId);
        sq.update("tblGroup", contentValues, "id=" + id, null);
    }
    /**
     * Compresses the bitmap to JPEG at quality 100 and stores the bytes in tblGroup.img. bitmap
     * must be non-null.
     */
    public static void setImgGroup(int id,Bitmap bitmap,Context context) {
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        ByteArrayOutputStream stream=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] img = stream.toByteArray();
        ContentValues contentValues = new ContentValues();
        contentValues.put("img", img);
        sq.update("tblGroup", contentValues, "id=" + id, null);
    }
    /**
     * Returns a User_Flash in all cases. If no row has this id, the object's fields are left as
     * User_Flash's constructor leaves them. Unlike getAllUser, this method also reads
     * lenghSpeedMode.
     */
    public static User_Flash getUser(int id,Context context) {
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        Cursor rawQuery1 = sq.rawQuery("select * from tblGroup where id=" + id, null);
        User_Flash it = new User_Flash();
        if (rawQuery1.moveToFirst()) {
            do {
                int id1 = rawQuery1.getInt(rawQuery1.getColumnIndex("id"));
                // The schema defaults are lenghLevel 8 and lenghSpeedMode 10, so rows created by
                // AddUser carry those values until changed.
                int lenghLevel = rawQuery1.getInt(rawQuery1.getColumnIndex("lenghLevel"));
                int lenghSpeedMode = rawQuery1.getInt(rawQuery1.getColumnIndex("lenghSpeedMode"));
                int lastGroupId = rawQuery1.getInt(rawQuery1.getColumnIndex("lastGroupId"));
                String name= rawQuery1.getString(rawQuery1.getColumnIndex("name"));
                it.id=id1;
                it.lenghLevel=lenghLevel;
                it.lenghSpeedMode=lenghSpeedMode;
                it.lastGroupId=lastGroupId;
                it.name=name;
            } while (rawQuery1.moveToNext());
        }
        rawQuery1.close();
        return  it;
    }
    /**
     * Upserts a tblPublicGroup row keyed by idPublicGroup, with the existence check done by the
     * select below.
     */
    public static void addGroup(Context context,int id,String name,String about,String image,String tag1 ,String tag2 ,String price ,int countWords,int internet_status) {
        boolean find=false;
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        Cursor dbCursor = sq.rawQuery("select * from tblPublicGroup where idPublicGroup=" +  id, null);

        // The loop only records that at least one row exists; no column is read.
        if (dbCursor.moveToFirst())
        {
            do {
                find=true;
            } while(dbCursor.moveToNext());
        }
        dbCursor.close();
        if(find){
            // The update branch writes neither tag1 nor tag2, so tags stored at first insert are
            // kept.
            ContentValues contentValues = new ContentValues();
            contentValues.put("idPublicGroup", id);
            contentValues.put("name", name);
            contentValues.put("about", about);
            contentValues.put("image", image);
            contentValues.put("internet_status", internet_status);
            contentValues.put("countWords", countWords);
            contentValues.put("price", price);

            sq.update("tblPublicGroup", contentValues, "idPublicGroup=" + id, null);
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("idPublicGroup", id);
            contentValues.put("name", name);
            contentValues.put("about", about);
            contentValues.put("image", image);
            contentValues.put("internet_status", internet_status);
            contentValues.put("countWords", countWords);
            // Tags are stored with all spaces removed, e.g. "word list" becomes "wordlist". tag1
            // and tag2 must be non-null when the row is new.
            contentValues.put("tag1", tag1.replaceAll(" ",""));
            contentValues.put("tag2", tag2.replaceAll(" ",""));
            contentValues.put("price", price);
            sq.insert("tblPublicGroup", null, contentValues);
        }
    }
    /**
     * Adds answer and forget to the totals for day idDay of group idGroup, creating the row on the
     * first call for that pair.
     */
    public static void setDaily(Context context,int idGroup,int idDay,int answer,int forget) {
        boolean find=false;
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        Cursor dbCursor = sq.rawQuery("select * from tblLogDay where idDay="+idDay+" and idGroup="+idGroup, null);

        if (dbCursor.moveToFirst())
        {
            do {
                find=true;
            } while(dbCursor.moveToNext());
        }
        dbCursor.close();
        if(find){
            // Produces SQL such as "answer=3 + answer ,forget=forget+2". Existing totals of 5 and
            // 1 become 8 and 3.
            sq.execSQL("UPDATE tblLogDay SET answer="+answer+" + answer ,forget="+"forget+"+forget+
                    " where idDay="+idDay+" and idGroup="+idGroup);
        } else {
            // A new day row starts with exactly the passed counts.
            sq.execSQL("INSERT INTO [tblLogDay] (idDay,answer,forget,idGroup) VALUES("+idDay+","+answer+","+forget+","+idGroup+")");
        }
    }
    /**
     * Upserts a lesson keyed by (idGroup, idChild). On insert, SQLite assigns tblChild.id, which
     * is distinct from idChild.
     */
    public static void addLesson(Context context,int idChild,int idGroup,String name ) {
        boolean find=false;
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        Cursor dbCursor = sq.rawQuery("select * from tblChild where idGroup=" +  idGroup+" and idChild="+idChild, null);

        if (dbCursor.moveToFirst())
        {
            do {
                find=true;
            } while(dbCursor.moveToNext());
        }
        dbCursor.close();
        if(find){
            ContentValues contentValues = new ContentValues();
            contentValues.put("idChild", idChild);
            contentValues.put("idGroup", idGroup);
            contentValues.put("name", name);
            sq.update("tblChild", contentValues, "idGroup=" + idGroup+" and idChild="+idChild, null);
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("idChild", idChild);
            contentValues.put("idGroup", idGroup);
            contentValues.put("name", name);
            sq.insert("tblChild", null, contentValues);
        }
    }


    /**
     * Returns true when an existing card matching (id_query, idChild, public_group, user) was
     * updated, and false when a new card was inserted.
     */
    public static boolean addFlashcard(Context context,
                                    int idQuery,
                                    String Title,
                                    String Query,
                                    String Answer,
                                    int modeFlashcard,
                                    int update,
                                    int idChild,
                                    int idGroup,
                                    int user){
        boolean find=false;
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        Cursor dbCursor = sq.rawQuery("select * from tblQuery where id_query=" +  idQuery+" and idChild="+idChild+" and public_group="+idGroup + " and user="+user, null);

        if (dbCursor.moveToFirst())
        {
            do {
                find=true;
            } while(dbCursor.moveToNext());
        }
        dbCursor.close();
        if(find){
            // The update rewrites content and keys only. time, start, level, forget and understand
            // keep their stored values.
            ContentValues contentValues = new ContentValues();
            contentValues.put("id_query", idQuery);
            contentValues.put("idChild", idChild);
            contentValues.put("public_group", idGroup);
            contentValues.put("title", Title);
            contentValues.put("query", Query);
            contentValues.put("answer", Answer);
            contentValues.put("modeFlashcard", modeFlashcard);
            contentValues.put("flashcard_update", update);
            contentValues.put("user", user);

            sq.update("tblQuery", contentValues, "id_query="+ idQuery+" and idChild="+idChild+" and public_group="+idGroup + " and user="+user, null);
        } else {
            int id =0;
            // tblQuery.id is not a primary key, so the next id is taken as the current maximum
            // plus one; a maximum of 41 yields 42.
            Cursor rawQuery = sq.rawQuery("SELECT max (id) as maxId from tblQuery",null);
            if (rawQuery.moveToFirst()) {
                do {
                    id = rawQuery.getInt(rawQuery.getColumnIndex("maxId"));

                } while (rawQuery.moveToNext());
            }
            rawQuery.close();
            id++;
            // Seconds since the epoch, narrowed to int. The same value seeds both time and start
            // of the new card.
            int tim=((int)(System.currentTimeMillis()/1000 ));
            ContentValues contentValues = new ContentValues();
            contentValues.put("id",id);
            contentValues.put("id_query", idQuery);
            contentValues.put("idChild", idChild);
            contentValues.put("public_group",idGroup);
            contentValues.put("title",Title);
            contentValues.put("query", Query);
            contentValues.put("answer", Answer);
            contentValues.put("modeFlashcard", modeFlashcard);
            contentValues.put("time", tim);
            contentValues.put("start", tim);
            contentValues.put("flashcard_update", update);
            contentValues.put("user", user);
            sq.insert("tblQuery", null, contentValues);
        }
        return find;
    }
    /**
     * Returns level rows of idGroup whose id is below that group's lenghLevel. If the group does
     * not exist, the subquery yields NULL, the comparison is never true, and the list is empty.
     */
    public static ArrayList<User_Flash> getAllLevel(Context context,int idGroup)
    {
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        ArrayList<User_Flash> lev=new ArrayList<User_Flash>();
        // For a group with lenghLevel 8 and the 100 seeded rows, this returns ids 0 through 7.
        Cursor rawQuery1 = sq.rawQuery("select * from tblLevel where id < (select lenghLevel from tblGroup where id ="+idGroup+") and idGroup ="+idGroup+" ", null);
        if (rawQuery1.moveToFirst()) {
            do {
                int id = rawQuery1.getInt(rawQuery1.getColumnIndex("id"));
                int level = rawQuery1.getInt(rawQuery1.getColumnIndex("level"));
                int group = rawQuery1.getInt(rawQuery1.getColumnIndex("idGroup"));
                User_Flash it = new User_Flash();
                it.id=id;
                it.level=level;
                it.group=group;
                lev.add(it);
            } while (rawQuery1.moveToNext());
        }
        rawQuery1.close();
        return  lev;
    }
    /**
     * Maps every tblGroup row. lenghSpeedMode is not read here, so callers that need it must use
     * getUser.
     */
    public static ArrayList<User_Flash> getAllUser(Context context)
    {
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        ArrayList<User_Flash> listLevel=new ArrayList<User_Flash>();
        Cursor rawQuery1 = sq.rawQuery("select * from tblGroup", null);
        if (rawQuery1.moveToFirst()) {
            do {
                int id = rawQuery1.getInt(rawQuery1.getColumnIndex("id"));
                int lenghLevel = rawQuery1.getInt(rawQuery1.getColumnIndex("lenghLevel"));
                int lastGroupId = rawQuery1.getInt(rawQuery1.getColumnIndex("lastGroupId"));
                String name= rawQuery1.getString(rawQuery1.getColumnIndex("name"));
                User_Flash it = new User_Flash();
                it.id=id;
                it.lenghLevel=lenghLevel;
                it.lastGroupId=lastGroupId;
                it.name=name;
                listLevel.add(it);
            } while (rawQuery1.moveToNext());
        }
        rawQuery1.close();
        return  listLevel;
    }
    /**
     * Maps every tblPublicGroup row into Group_public. The is_public column feeds the isPublic
     * field.
     */
    public static ArrayList<Group_public> getAllGroup(Context context)
    {
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        ArrayList<Group_public> listGroup=new ArrayList<Group_public>();
        Cursor rawQuery1 = sq.rawQuery("select * from tblPublicGroup", null);
        if (rawQuery1.moveToFirst()) {
            do {
                int id = rawQuery1.getInt(rawQuery1.getColumnIndex("idPublicGroup"));
                int countWords = rawQuery1.getInt(rawQuery1.getColumnIndex("countWords"));
                String name= rawQuery1.getString(rawQuery1.getColumnIndex("name"));
                String image = rawQuery1.getString(rawQuery1.getColumnIndex("image"));
                String about = rawQuery1.getString(rawQuery1.getColumnIndex("about"));
                String tag1 = rawQuery1.getString(rawQuery1.getColumnIndex("tag1"));
                String tag2 = rawQuery1.getString(rawQuery1.getColumnIndex("tag2"));
                String price = rawQuery1.getString(rawQuery1.getColumnIndex("price"));
                int is_public = rawQuery1.getInt(rawQuery1.getColumnIndex("is_public"));
                int internet_status = rawQuery1.getInt(rawQuery1.getColumnIndex("internet_status"));
                Group_public it = new Group_public();
                it.id=id;
                it.countWords=countWords;
                it.internet_status=internet_status;
                it.name=name;
                it.image=image;
                it.about=about;
                it.tag1=tag1;
                it.tag2=tag2;
                it.price=price;
                it.isPublic=is_public;
                listGroup.add(it);
            } while (rawQuery1.moveToNext());
        }
        rawQuery1.close();
        return  listGroup;
    }
    /**
     * Same mapping as getAllGroup, filtered by id. idPublicGroup is the primary key, so the list
     * holds at most one entry.
     */
    public static ArrayList<Group_public> getGroup(Context context,int id)
    {
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        ArrayList<Group_public> listGroup=new ArrayList<Group_public>();
        Cursor rawQuery1 = sq.rawQuery("select * from tblPublicGroup where idPublicGroup="+id, null);
        if (rawQuery1.moveToFirst()) {
            do {
                int idGroup = rawQuery1.getInt(rawQuery1.getColumnIndex("idPublicGroup"));
                int countWords = rawQuery1.getInt(rawQuery1.getColumnIndex("countWords"));
                String name= rawQuery1.getString(rawQuery1.getColumnIndex("name"));
                String image = rawQuery1.getString(rawQuery1.getColumnIndex("image"));
                String about = rawQuery1.getString(rawQuery1.getColumnIndex("about"));
                String tag1 = rawQuery1.getString(rawQuery1.getColumnIndex("tag1"));
                String tag2 = rawQuery1.getString(rawQuery1.getColumnIndex("tag2"));
                String price = rawQuery1.getString(rawQuery1.getColumnIndex("price"));
                int is_public = rawQuery1.getInt(rawQuery1.getColumnIndex("is_public"));
                int internet_status = rawQuery1.getInt(rawQuery1.getColumnIndex("internet_status"));
                Group_public it = new Group_public();
                it.id=idGroup;
                it.countWords=countWords;
                it.internet_status=internet_status;
                it.name=name;
                it.image=image;
                it.about=about;
                it.tag1=tag1;
                it.tag2=tag2;
                it.price=price;
                it.isPublic=is_public;
                listGroup.add(it);

            } while (rawQuery1.moveToNext());
        }
        rawQuery1.close();
        return  listGroup;
    }
    /**
     * Lists the lessons of idGroup ordered by idChild. For each lesson, a correlated subquery
     * counts the cards with the same idChild whose public_group equals idGroup.
     */
    public static ArrayList<Child_flashcard> getAllChild(Context context,int idGroup) {
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        ArrayList<Child_flashcard> listChild=new ArrayList<Child_flashcard>();
        Cursor rawQuery1 = sq.rawQuery("select *,(select COUNT (*) from tblQuery where public_group="+idGroup+" and idChild= tblChild.idChild ) as flashcardLengh from tblChild where idGroup="+idGroup+" order by idChild asc", null);
        if (rawQuery1.moveToFirst()) {
            do {
                int id = rawQuery1.getInt(rawQuery1.getColumnIndex("id"));
                int idChild = rawQuery1.getInt(rawQuery1.getColumnIndex("idChild"));
                String name= rawQuery1.getString(rawQuery1.getColumnIndex("name"));
                int flashcardLengh= rawQuery1.getInt(rawQuery1.getColumnIndex("flashcardLengh"));
                Child_flashcard it = new Child_flashcard();
                it.id=id;
                it.flashcardLengh=flashcardLengh;
                it.idChild=idChild;
                it.name=name;
                listChild.add(it);
            } while (rawQuery1.moveToNext());
        }
        rawQuery1.close();
        return  listChild;
    }
    /**
     * Runs the same query as getAllChild, but drops lessons whose count is zero. It does not copy
     * flashcardLengh into the returned objects.
     */
    public static ArrayList<Child_flashcard> getAllChildIfFoundFlashCard(Context context,int idGroup) {
        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        ArrayList<Child_flashcard> listChild=new ArrayList<Child_flashcard>();
        Cursor rawQuery1 = sq.rawQuery("select *,(select COUNT (*) from tblQuery where public_group="+idGroup+" and idChild= tblChild.idChild ) as flashcardLengh from tblChild where idGroup="+idGroup+" order by idChild", null);
        if (rawQuery1.moveToFirst()) {
            do {
                int id = rawQuery1.getInt(rawQuery1.getColumnIndex("id"));
                int flashcardLengh= rawQuery1.getInt(rawQuery1.getColumnIndex("flashcardLengh"));
                int idChild = rawQuery1.getInt(rawQuery1.getColumnIndex("idChild"));
                String name= rawQuery1.getString(rawQuery1.getColumnIndex("name"));
                if(flashcardLengh>0) {
                    Child_flashcard it = new Child_flashcard();
                    it.id = id;
                    it.idChild = idChild;
                    it.name = name;
                    listChild.add(it);
                }
            } while (rawQuery1.moveToNext());
        }
        rawQuery1.close();
        return  listChild;
    }
    /**
     * True when any card in any group has a title matching strTitle. LIKE makes the match ASCII
     * case-insensitive and treats % and _ as wildcards.
     */
    public static boolean getDuplication(Context context,String strTitle)
    {

        SQLiteDatabase sq = ((AnalyticsApplication)context.getApplicationContext()).sq;
        Cursor dbCursor = sq.rawQuery("select * from tblQuery where title like ? ; ", new String[]{strTitle});
        boolean found = dbCursor.getCount() > 0;
        dbCursor.close();
        return found;
    }
    /**
     * Only records the name and version. The framework opens the file and runs onCreate or
     * onUpgrade on first access to the database.
     */
    public dbMain (Context context){
        super(context, dbName,  null, version);
        _context = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the full current schema, so a fresh install never runs onUpgrade. Any column
        // added in onUpgrade must also be added here, or new installs will lack it. tblQuery.id
        // has no key constraint; ids come from addFlashcard.
        db.execSQL("CREATE TABLE "+tblName+" (id INTEGER ," +
                "id_query INTEGER Not null default '0'," +
                languageQuery+" String,"+
                languageAnswer+" String,"+
                level+" INTEGER Not null default '1'," +
                section+" INTEGER," +
                classroom+" String,"+
                lesson+" INTEGER"+
                ",imageQuery String,"+
                "imageAnswer String,"+
                "soundQuery String,"+
                "soundAnswer String,"+
                "exampleQuery String,"+
                "exampleAnswer String,"+
                "idLanguageQuery INTEGER,"+
                "idLanguageAnswer INTEGER,"+
                query+" String,"+
                answer+" String,"+
                forget+" INTEGER Not null default '0',"+
                understand+" INTEGER Not null default '0',"+
                start+" INTEGER,"+
                time+" INTEGER,"+
                "idChild INTEGER Not null default '0',"+
                "modeFlashcard INTEGER Not null default '0',"+
                "flashcard_update INTEGER Not null default '0',"+
                "public_group INTEGER Not null default '0',"+
                "upload INTEGER Not null default '0',"+
                "verb INTEGER Not null default '0',"+
                "title String,"+
                user+" INTEGER Not null default '1');");
        // Group defaults: 8 for lenghLevel and 10 for lenghSpeedMode. The id primary key is
        // assigned automatically.
        db.execSQL("CREATE TABLE tblGroup (id INTEGER PRIMARY KEY ,name String,image String,img BLOB,lenghLevel INTEGER Not null default '8',lenghSpeedMode INTEGER Not null default '10',lastGroupId INTEGER,startTime INTEGER);");
        db.execSQL("CREATE TABLE tblPublicGroup (idPublicGroup INTEGER PRIMARY KEY ,name String,image String,tag1 String,tag2 String,price String,about String Not null default '',countWords INTEGER,internet_status INTEGER,is_public INTEGER)");
        // One statistics row per (idGroup, level) pair, enforced by the composite primary key.
        db.execSQL("CREATE TABLE tblStatistics (idGroup INTEGER ,level INTEGER ,right INTEGER Not null default '0',forget INTEGER Not null default '0', PRIMARY KEY ( idGroup, level))");
        db.execSQL("CREATE TABLE tblLevel (id INTEGER ,level INTEGER , idGroup INTEGER);");
        db.execSQL("CREATE TABLE tblChild (id INTEGER PRIMARY KEY ,name String,idGroup INTEGER,idChild INTEGER,image String);");
        db.execSQL("CREATE TABLE tblAchievement (id INTEGER PRIMARY KEY ,idAchievement INTEGER,time INTEGER,value INTEGER,idGroup INTEGER,isShow INTEGER Not null default '0');");
        db.execSQL("CREATE TABLE tblLogDay (id INTEGER PRIMARY KEY ,idDay INTEGER,answer INTEGER Not null default '0',forget INTEGER Not null default '0',idGroup INTEGER)");
        // Seeds a first group, named from a string resource, with its 100 level rows. It passes db
        // directly so AddUser writes into the database being created.
        AddUser(_context.getString(R.string.user),null,db);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Shown on every upgrade, before any migration step runs.
        Toast.makeText(_context, "Upgrade", Toast.LENGTH_LONG).show();
        // The blocks are cumulative and run top to bottom. An install at version 50 runs every
        // block from "<51" through "<76". Later blocks depend on earlier ones, e.g. "<59" fills
        // public_group, which "<57" adds.
        if (oldVersion<42) {
            db.execSQL("create table if not exists tblGroup (id INTEGER PRIMARY KEY ,name String,image String,lenghLevel INTEGER Not null default '8',startTime INTEGER);");
            db.execSQL("create table if not exists tblLevel (id INTEGER ,level INTEGER , idGroup INTEGER);");
            // Moves cards with user 0 to user 1, matching the tblQuery default and the group this
            // block seeds.
            db.execSQL("UPDATE tblQuery SET user = 1 where user=0;");
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN imageQuery String");
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN imageAnswer String");
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN exampleQuery String");
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN exampleAnswer String");
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN idLanguageQuery INTEGER");
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN idLanguageAnswer INTEGER");
            // Seeds the default group and its level rows, as onCreate does.
            AddUser(_context.getString(R.string.user),null,db);
        }
        if (oldVersion<46) {
            // Assumes tblGroup already exists, either from an earlier install or from the "<42"
            // block above.
            db.execSQL("ALTER TABLE tblGroup ADD COLUMN img BLOB");
            db.execSQL("create table if not exists tblStatistics (idGroup INTEGER ,level INTEGER ,right INTEGER Not null default '0',forget INTEGER Not null default '0',PRIMARY KEY ( idGroup, level))");

        }
        if (oldVersion<48) {
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN soundQuery String");
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN soundAnswer String");
        }
        if (oldVersion<51) {
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN idChild INTEGER Not null default '0'");
        }
        if (oldVersion<52) {
            // Created without idChild; the "<62" block adds it.
            db.execSQL("CREATE TABLE if not exists tblChild (id INTEGER PRIMARY KEY ,name String,idGroup INTEGER,image String);");
        }
        if (oldVersion<53) {
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN title String");
            // Existing cards get a title copied from their query text.
            db.execSQL("update tblQuery set title = query ;");
        }
        if (oldVersion<54) {
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN id_query INTEGER Not null default '0'");
        }
        if (oldVersion<56) {
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN flashcard_update INTEGER Not null default '0'");
        }
        if (oldVersion<57) {
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN public_group INTEGER Not null default '0'");
        }
        if (oldVersion<59) {
            // Existing cards get their public_group from user, so lesson and card lookups by
            // public_group keep finding them.
            db.execSQL("update tblQuery set public_group = user ;");
        }
        if (oldVersion<61) {
            // Created with minimal columns. The "<64", "<68", "<72" and "<73" blocks add about,
            // countWords, tag1/tag2/price and is_public.
            db.execSQL("create table if not exists tblPublicGroup (idPublicGroup INTEGER PRIMARY KEY ,name String,image String,internet_status)");
        }
        if (oldVersion<62) {
            db.execSQL("ALTER TABLE tblChild ADD COLUMN idChild INTEGER");
            // Existing lessons get idChild equal to their row id.
            db.execSQL("update tblChild set idChild =id");
        }
        if (oldVersion<63) {
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN upload INTEGER Not null default '0'");
        }
        if (oldVersion<64) {
            db.execSQL("ALTER TABLE tblPublicGroup ADD COLUMN about String Not null default ''");
        }
        if (oldVersion<65) {
            db.execSQL("ALTER TABLE tblGroup ADD COLUMN lenghSpeedMode INTEGER Not null default '10'");
        }
        if (oldVersion<66) {
            // Temporary event log. The "<75" block folds it into tblLogDay and the "<76" block
            // drops it, so those two blocks must stay in this order.
            db.execSQL("CREATE TABLE tblLog (id INTEGER PRIMARY KEY ,idFlashcard String,time INTEGER,level INTEGER,mode INTEGER);");
        }
        if (oldVersion<67) {
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN modeFlashcard INTEGER Not null default '0'");
        }
        if (oldVersion<68) {
            db.execSQL("ALTER TABLE tblPublicGroup ADD COLUMN countWords INTEGER Not null default '0'");
        }
        if (oldVersion<69) {
            db.execSQL("ALTER TABLE tblQuery ADD COLUMN verb INTEGER Not null default '0'");
        }
        if (oldVersion<70) {
            db.execSQL("ALTER TABLE tblLog ADD COLUMN idGroup INTEGER");
            // Backfills each log row's group from the card whose id equals idFlashcard. Rows with
            // no matching card get NULL.
            db.execSQL("update tblLog set [idGroup] = (select [tblQuery].user from [tblQuery] where [tblQuery].id = [tblLog].idFlashcard limit 1)");
        }
        if (oldVersion<71) {
            db.execSQL("ALTER TABLE tblGroup ADD COLUMN lastGroupId INTEGER");
        }
        if (oldVersion<72) {
            db.execSQL("ALTER TABLE tblPublicGroup ADD COLUMN tag1 String");
            db.execSQL("ALTER TABLE tblPublicGroup ADD COLUMN tag2 String");
            db.execSQL("ALTER TABLE tblPublicGroup ADD COLUMN price String");
        }
        if (oldVersion<73) {
            db.execSQL("ALTER TABLE tblPublicGroup ADD COLUMN is_public INTEGER");
        }
        if (oldVersion<74) {
            // Uses plain CREATE TABLE, so this step fails if tblAchievement already exists.
            db.execSQL("CREATE TABLE tblAchievement (id INTEGER PRIMARY KEY ,idAchievement INTEGER,time INTEGER,value INTEGER,idGroup INTEGER,isShow INTEGER Not null default '0');");
        }
        if (oldVersion<75) {
            // per-day answer/forget totals aggregated from the old log table
            db.execSQL("CREATE TABLE tblLogDay (id INTEGER PRIMARY KEY ,idDay INTEGER,answer INTEGER Not null default '0',forget INTEGER Not null default '0',idGroup INTEGER)");
            // time is in seconds, so time / 86400 is the day number; time 172800 gives day 2. For
            // each (day, idGroup) group, it counts mode 1 rows as answer and mode 2 rows as
            // forget. IS lets rows with NULL idGroup match each other.
            db.execSQL("INSERT INTO [tblLogDay] (idGroup,idDay,answer,forget) SELECT idGroup,(time / (60*60*24)) as _day, (select count(tl1.time) from tblLog tl1 where  mode =1  and tl1.idGroup IS tl.idGroup and (tl1.time / (60*60*24))*86400 =(tl.time / (60*60*24))*86400 ) as answer, (select count(tl2.time) from tblLog tl2 where mode =2  and tl2.idGroup IS tl.idGroup and (tl2.time / (60*60*24))*86400 =(tl.time / (60*60*24))*86400 ) as forget FROM tblLog tl  group by _day,idGroup");
        }
        if (oldVersion<76) {
            // Runs after the "<75" block has copied the totals out, so upgrades from below 75 lose
            // no per-day counts.
            db.execSQL("DROP TABLE IF EXISTS tblLog");
        }
    }
}
