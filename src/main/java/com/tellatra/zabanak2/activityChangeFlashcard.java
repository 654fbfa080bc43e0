/*
 * Screen for creating a row in tblQuery or editing an existing one, chosen by the boolean intent
 * extra "edit". In edit mode onCreate reads the row named by the extra "id" into the static
 * flashCard, and setdata copies it into the form; in create mode a blank FlashCard is used and the
 * user comes from the "setting" preferences. Images and sounds arrive later from the cropper, the
 * file picker and the recorder, and the shared fields index and status_add tell those callbacks
 * which answer slot, or the query, a result belongs to. Saving runs add(): setValue rebuilds
 * flashCard from the form, stores new media under generated names and queues them in
 * _dialog_upload. Then submitEdit updates the row and finishes, or submitCreate clears the form
 * and addFlashcard inserts a new row.
 */
package com.tellatra.zabanak2;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The per-slot arrays all have length 4 and hold answers 1 to 4 at indices 0 to 3. Each slot has a
 * matching set of views: txtAnswerN, txtAnswerExampleN, btnImgAnswerN, btnRecordAnswerN,
 * btnAttachAnswerN, rlAnswerN and llAnswerN.
 */
public class activityChangeFlashcard extends Activity {
    /**
     * This field is static, so every instance of the screen shares it. It is replaced wholesale by
     * onCreate, setValue and submitEdit, and it is also changed in place by the level menu and the
     * group lookup. onDestroy sets it to null.
     */
    public static FlashCard flashCard = new FlashCard();
    /**
     * level and user mirror the card's level and user columns. idGroup and idChild are the
     * selected public group and sub-group, and the group and child dialogs change them.
     * _groupChange keeps the group loaded in edit mode, so submitEdit can tell whether the card
     * was moved.
     */
    int level, user, idGroup, idChild,  _groupChange;
    /**
     * This is the child loaded in edit mode. It stays 0 in create mode, where submitEdit never
     * runs.
     */
    int _idChildchange = 0;
    /**
     * This is the query sound: either a stored file name copied in by setdata, or a full path from
     * the file picker or recorder. setValue copies only values that contain "/".
     */
    String pach_music_query;
    /**
     * These are the answer sounds, one per slot, following the same stored-name-or-path rule as
     * pach_music_query. changeMode blanks hidden slots to "" and the attach menus reset them to
     * null.
     */
    String[] pach_music_answer = new String[4];
    /**
     * This is the answer layout passed to changeMode and saved through addQuery. It is set from
     * the other-settings menu, or from the loaded card in setdata, and defaults to 0.
     */
    int mode;
    /**
     * full_change comes from the intent and, in edit mode, decides whether the level and user
     * buttons are shown. status_add tells onActivityResult whether a finished crop belongs to an
     * answer slot (true) or to the query (false).
     */
    boolean full_change = true, status_add;
    /**
     * This is the answer slot, 0 to 3, that the next image or sound result goes to. Each answer
     * button sets it before opening a picker, so a result that comes back later is filed under the
     * last answer button the user tapped.
     */
    int index = 0;
    AppCompatImageView btnImgQuery, btnRecordQuery, btnImgAnswer1, btnImgAnswer2, btnImgAnswer3, btnImgAnswer4, btnRecordAnswer1, btnRecordAnswer2, btnRecordAnswer3, btnRecordAnswer4;
    AppCompatImageView btnAttachQuery,btnAttachAnswer1, btnAttachAnswer2, btnAttachAnswer3, btnAttachAnswer4;
    /**
     * This request code is used by onCreate for the combined storage and record-audio request.
     * onRequestPermissionsResult matches against it.
     */
    private static final int getPemissions = 12;
    /**
     * mCropImageUri_query holds the query image name already stored with the card, as set by
     * setdata. _mCropImageUri_query holds a newly cropped image that setValue still has to
     * compress and rename.
     */
    private Uri mCropImageUri_query, _mCropImageUri_query;
    /**
     * The picked image waiting for the read permission before it is cropped.
     */
    private Uri mPickedUri;
    /**
     * These rows are hidden or shown per slot by changeMode, together with rlAnswer1 to rlAnswer4.
     */
    LinearLayout llAnswer1, llAnswer2, llAnswer3, llAnswer4;
    /**
     * These hold the text of each answer and its example. setValue fills them from the edit
     * fields, setdata fills them from the loaded card, and changeMode blanks them for hidden
     * slots.
     */
    String[] answer = new String[4];
    String[] answerExample = new String[4];
    RelativeLayout rlAnswer1, rlAnswer2, rlAnswer3, rlAnswer4;
    EditText txtQuery, txtTitle, txtAnswer1, txtAnswer2, txtAnswer3, txtAnswer4, txtQueryExample, txtAnswerExample1, txtAnswerExample2, txtAnswerExample3, txtAnswerExample4;

    /**
     * These are the stored image names per answer slot, parsed from the card in setdata and
     * cleared by changeMode for hidden slots. The preview joins each name to the app's
     * media/images folder.
     */
    private Uri[] mCropImageUri_answer = new Uri[4];
    /**
     * These are newly cropped images per answer slot, set in onActivityResult. setValue compresses
     * each one under a generated name and queues it for upload.
     */
    private Uri[] _mCropImageUri_answer = new Uri[4];
    /**
     * setValue appends to this upload dialog: each stored media path goes into arryLink, with a
     * matching entry in arraMode (0 for images, 1 for sounds). The dialog is shown after saving
     * when arryLink is not empty.
     */
    dialog_upload _dialog_upload;
    Switch _switch;
    /**
     * These are the display names of the chosen sub-group and group, copied onto the card in
     * submitCreate and submitEdit.
     */
    String nameChild, nameGroupPublic = "";
    /**
     * setValue computes this as 0 when _switch is checked and 1 otherwise. It is written to the
     * modeFlashcard column.
     */
    int modeFlashcard = 0;
    /**
     * onDestroy releases the static card, so any code reading flashCard after this screen is gone
     * sees null until something assigns it again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        flashCard = null;
    }

    /**
     * edit chooses update versus insert for the whole screen. isWithExample decides whether
     * changeMode keeps the example fields visible.
     */
    boolean edit = true, isWithExample = false;
    /**
     * This is the database handle taken from the application object in onCreate. Every query,
     * update and insert on this screen goes through it.
     */
    SQLiteDatabase db;

    /**
     * onCreate reads the mode from the intent and finds every view. In edit mode it loads the card
     * and labels the group, child, level and user buttons. It then installs all click listeners,
     * asks for audio permission, and in edit mode fills the form through setdata.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, so the inflated views pick it up.
        setTheme(app.getTheme(getApplicationContext()));
        setContentView(R.layout.activity_change_flashcard);
        edit = getIntent().getBooleanExtra("edit", true);
        // The "setting" preferences supply the user for new cards, under the key "group", with 1
        // when the key is absent.
        SharedPreferences sh = getSharedPreferences("setting", 0);
        if (edit == true) {
            // id is the primary key of the row being edited. submitEdit later updates and reloads
            // that same row.
            id = getIntent().getIntExtra("id", 0);
            full_change = getIntent().getBooleanExtra("full_change", true);
        } else {
            user = sh.getInt("group", 1);
            // A review clears the static card after an edit, so a create visit starts a new one.
            flashCard = new FlashCard();
        }
        // The progress dialog is created here because setValue shows it and the submit path
        // cancels it.
        _progressDialog = new ProgressDialog(this);

        _dialog_upload = new dialog_upload(this);
        _dialog_upload.isCancelable = true;
        AppCompatImageButton btnAdd = (AppCompatImageButton) findViewById(R.id.activity_change_flashcard_query_btnAdd);

        txtTitle = (EditText) findViewById(R.id.activity_change_flashcard_edit_title);
        txtQuery = (EditText) findViewById(R.id.activity_change_flashcard_query_txtQuery);
        _switch = (android.widget.Switch) findViewById(R.id.activity_change_flashcard_switch);
        txtAnswer1 = (EditText) findViewById(R.id.activity_change_flashcard_query_txtAnswer);
        txtAnswer2 = (EditText) findViewById(R.id.activity_change_flashcard_query_txtAnswer2);
        txtAnswer3 = (EditText) findViewById(R.id.activity_change_flashcard_query_txtAnswer3);
        txtAnswer4 = (EditText) findViewById(R.id.activity_change_flashcard_query_txtAnswer4);
        txtQueryExample = (EditText) findViewById(R.id.activity_change_flashcard_query_txtExampleQuery);
        txtAnswerExample1 = (EditText) findViewById(R.id.activity_change_flashcard_query_txtExampleAnswer1);
        txtAnswerExample2 = (EditText) findViewById(R.id.activity_change_flashcard_query_txtExampleAnswer2);
        txtAnswerExample3 = (EditText) findViewById(R.id.activity_change_flashcard_query_txtExampleAnswer3);
        txtAnswerExample4 = (EditText) findViewById(R.id.activity_change_flashcard_query_txtExampleAnswer4);

        btnAttachAnswer1 = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_query_btnAttachAnswer);
        btnAttachAnswer2 = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_query_btnAttachAnswer2);
        btnAttachAnswer3 = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_query_btnAttachAnswer3);
        btnAttachAnswer4 = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_query_btnAttachAnswer4);
        btnAttachQuery = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_query_btnAttachQuery);


        btnImgQuery = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_imgQuery);
        btnRecordQuery = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_imgRecordQuery);

        LinearLayout llData = (LinearLayout) findViewById(R.id.activity_change_flashcard_llDate);
        LinearLayout llStatus = (LinearLayout) findViewById(R.id.activity_change_flashcard_llStatus);
        Button btnChangeUser = (Button) findViewById(R.id.activity_change_flashcard_query_btnChangeUser);
        Button btnChangeLevel = (Button) findViewById(R.id.activity_change_flashcard_query_btnChangeLevel);
        Button btnChild = (Button) findViewById(R.id.activity_change_flashcard_query_btnChild);
        final Button btnGroup = (Button) findViewById(R.id.activity_change_flashcard_query_btnChangeGroup);
        btnImgAnswer1 = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_imgAnswer);
        btnImgAnswer2 = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_imgAnswer2);
        btnImgAnswer3 = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_imgAnswer3);
        btnImgAnswer4 = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_imgAnswer4);


        btnRecordAnswer1 = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_imgRecordAnswer);
        btnRecordAnswer2 = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_imgRecordAnswer2);
        btnRecordAnswer3 = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_imgRecordAnswer3);
        btnRecordAnswer4 = (AppCompatImageView) findViewById(R.id.activity_change_flashcard_imgRecordAnswer4);

        rlAnswer1 = (RelativeLayout) findViewById(R.id.activity_change_flashcard_rlAnswer1);
        rlAnswer2 = (RelativeLayout) findViewById(R.id.activity_change_flashcard_rlAnswer2);
        rlAnswer3 = (RelativeLayout) findViewById(R.id.activity_change_flashcard_rlAnswer3);
        rlAnswer4 = (RelativeLayout) findViewById(R.id.activity_change_flashcard_rlAnswer4);

        llAnswer1 = (LinearLayout) findViewById(R.id.activity_change_flashcard_llAnswer1);
        llAnswer2 = (LinearLayout) findViewById(R.id.activity_change_flashcard_llAnswer2);
        llAnswer3 = (LinearLayout) findViewById(R.id.activity_change_flashcard_llAnswer3);
        llAnswer4 = (LinearLayout) findViewById(R.id.activity_change_flashcard_llAnswer4);
        TextView txtOtherSettings = (TextView) findViewById(R.id.activity_change_flashcard_txtOtherSettings);

        final TextView txtDateImport = (TextView) findViewById(R.id.activity_change_flashcard_query_txtDateImport);
        final TextView txtTrue = (TextView) findViewById(R.id.activity_change_flashcard_query_txtTrue);
        final TextView txtFalse = (TextView) findViewById(R.id.activity_change_flashcard_query_txtFalse);

        // These lines apply an optional prefill from the extras "txtQuery" and "txtAnswer".
        // getExtras() returns null when the intent carries no extras, so callers must always send
        // at least one extra to open this screen.
        String temp = getIntent().getExtras().getString(
                "txtQuery", "");
        if (!temp.equals(""))
            txtQuery.setText(getIntent().getExtras().getString(
                    "txtQuery", ""));
        temp = getIntent().getExtras().getString(
                "txtAnswer", "");
        if (!temp.equals(""))
            txtAnswer1.setText(getIntent().getExtras().getString(
                    "txtAnswer", ""));

        // In edit mode, the level and user buttons follow full_change. In create mode, the date
        // and status rows and the level button are hidden. changeMode(mode) then runs with mode
        // still 0, which leaves a single answer slot on screen.
        if (edit) {
            if (full_change == true) {
                btnChangeLevel.setVisibility(View.VISIBLE);
                btnChangeUser.setVisibility(View.VISIBLE);
            } else {
                btnChangeLevel.setVisibility(View.GONE);
                btnChangeUser.setVisibility(View.GONE);
            }
        } else {
            _switch.setChecked(true);
            changeMode(mode);
            llData.setVisibility(View.GONE);
            llStatus.setVisibility(View.GONE);
            btnChangeLevel.setVisibility(View.GONE);
            btnChangeUser.setVisibility(View.VISIBLE);
        }
        db = ((AnalyticsApplication) getApplication()).sq;

        // The user list is loaded once and kept final, so the level and user popups below can read
        // it.
        final ArrayList<User_Flash> _arrayListUser_flash = dbMain.getAllUser(getApplicationContext());

        if (edit) {
            // id is the primary key, so at most one row comes back. If more did, the loop would
            // keep the last one as flashCard.
            Cursor cursor = db.rawQuery("SELECT * FROM tblQuery where id=" + id, null);
            if (cursor.moveToFirst()) {
                do {
                    int PrimaryId = cursor.getInt(
                            cursor.getColumnIndex("id"));
                    int id_flashcard = cursor.getInt(
                            cursor.getColumnIndex("id_query"));
                    idGroup = cursor.getInt(
                            cursor.getColumnIndex("public_group"));
                    level = cursor.getInt(
                            cursor.getColumnIndex(dbMain.level));
                    idChild = cursor.getInt(
                            cursor.getColumnIndex("idChild"));
                    String query = cursor.getString(
                            cursor.getColumnIndex(dbMain.query));
                    String answer = cursor.getString(
                            cursor.getColumnIndex(dbMain.answer));
                    user = cursor.getInt(
                            cursor.getColumnIndex("user"));
                    int understand = cursor.getInt(
                            cursor.getColumnIndex("understand"));
                    int forget = cursor.getInt(
                            cursor.getColumnIndex("forget"));
                    int time = cursor.getInt(
                            cursor.getColumnIndex("start"));
                    String imageQuery = cursor.getString(
                            cursor.getColumnIndex("imageQuery"));
                    String imageAnswer = cursor.getString(
                            cursor.getColumnIndex("imageAnswer"));
                    String soundQuery = cursor.getString(
                            cursor.getColumnIndex("soundQuery"));
                    String soundAnswer = cursor.getString(
                            cursor.getColumnIndex("soundAnswer"));

                    // The loaded child and group are remembered here. submitEdit gives the card a
                    // new id_query only when one of them has changed.
                    _idChildchange = idChild;
                    _groupChange = idGroup;
                    FlashCard f = new FlashCard();
                    f.idFlashCard = id_flashcard;
                    f.id = PrimaryId;
                    f.level = level;
                    f.query = query;
                    f.answer = answer;
                    f.group = user;
                    f.foreget = forget;
                    f.time = time;
                    f.understand = understand;
                    f.idChild = idChild;
                    f.image_query = imageQuery;
                    f.image_answer = imageAnswer;
                    f.sound_query = soundQuery;
                    f.sound_answer = soundAnswer;
                    f.idGroupPublic = idGroup;
                    f.inistaling(false);
                    flashCard = f;
                } while (cursor.moveToNext());
            }
            cursor.close();

            // This finds the card's group by id to label the button and record its name. When no
            // group matches, the button keeps its layout text and nameGroupPublic stays "".
            final ArrayList<Group_public> arrayGroup = dbMain.getAllGroup(getApplicationContext());
            flashCard.nameGroupPublic = "";
            for (int i = 0; i < arrayGroup.size(); i++) {
                if (idGroup == arrayGroup.get(i).id) {
                    btnGroup.setText(getString(R.string.group) + " " + arrayGroup.get(i).name);
                    nameGroupPublic = arrayGroup.get(i).name;
                    flashCard.nameGroupPublic = nameGroupPublic;
                }
            }
            // The child list is fetched for the loaded group only. A child id that belongs to
            // another group leaves the child button unlabeled.
            final ArrayList<Child_flashcard> arrayChild = dbMain.getAllChild(getApplicationContext(), idGroup);
            for (int i = 0; i < arrayChild.size(); i++) {
                if (idChild == arrayChild.get(i).idChild) {
                    btnChild.setText(getString(R.string.subGroup) + " " + arrayChild.get(i).name);
                }
            }
            // time is stored in seconds. Appending "000" to its decimal text multiplies it by
            // 1000, so 1600000000 becomes the millisecond value 1600000000000 that Calendar
            // expects.
            String strTime = flashCard.time + "000";
            PersianDate _pershianData = new PersianDate();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Long.valueOf(strTime));
            // Calendar.MONTH counts from 0, hence the +1 before the year, month and day go to
            // PersianDate.Shamsi, whose result is shown as the import date.
            String startTime = _pershianData.Shamsi(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            txtDateImport.setText("" + startTime);
            btnChangeLevel.setText(getString(R.string.level) + " " + flashCard.level);
            txtTrue.setText(flashCard.understand + "");
            txtFalse.setText(flashCard.foreget + "");
            // This follows the same rule as setValue: modeFlashcard 0 means the switch is on, and
            // any other value means off.
            if (flashCard.modeFlashcard == 0)
                _switch.setChecked(true);
            else
                _switch.setChecked(false);
        }
        // This runs in both modes. It labels the user button with the name of the user whose id
        // equals user; with no match, the button keeps its layout text.
        for (int i = 0; i < _arrayListUser_flash.size(); i++) {
            if (_arrayListUser_flash.get(i).id == user) {
                btnChangeUser.setText(getString(R.string.user) + " " + _arrayListUser_flash.get(i).name);
            }
        }
        // The child dialog lists the sub-groups of the current idGroup, read when the button is
        // tapped, so it reflects a group chosen earlier.
        btnChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final dialog_child _dialog_child = new dialog_child(activityChangeFlashcard.this);
                _dialog_child.idGroup = idGroup;
                _dialog_child.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // A null selection means the dialog closed without a choice, so the
                        // current child stays.
                        if (_dialog_child.selectChild_flashcard != null) {
                            btnChild.setText(getString(R.string.subGroup) + " " + _dialog_child.selectChild_flashcard.name);
                            idChild = _dialog_child.selectChild_flashcard.idChild;
                            nameChild = _dialog_child.selectChild_flashcard.name;
                        }
                    }
                });
                _dialog_child.show();
            }
        });
        // Choosing a group also resets the child, because a sub-group belongs to exactly one
        // group.
        btnGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final dialog_group _dialog_group = new dialog_group(activityChangeFlashcard.this);

                _dialog_group.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (_dialog_group.selectChild_flashcard != null) {
                            btnGroup.setText(getString(R.string.group) + " " + _dialog_group.selectChild_flashcard.name);
                            idGroup = _dialog_group.selectChild_flashcard.id;
                            nameGroupPublic = _dialog_group.selectChild_flashcard.name;
                            // The first child of the new group is taken by default. When the group
                            // has no children, idChild falls back to 0 and nameChild to null.
                            ArrayList<Child_flashcard> m_arrayChild = dbMain.getAllChild(getApplicationContext(), idGroup);
                            if (m_arrayChild.size() > 0) {
                                btnChild.setText(getString(R.string.subGroup) + " " + m_arrayChild.get(0).name);
                                idChild = m_arrayChild.get(0).idChild;
                                nameChild = m_arrayChild.get(0).name;
                            } else {
                                btnChild.setText(getString(R.string.subGroup));
                                idChild = 0;
                                nameChild = null;
                            }
                        }
                    }
                });
                _dialog_group.show();
            }
        });
        // Menu items get id and order i, for i from 0 to app.lenghLevel - 1, and show i + 1.
        // Picking order 2, for example, sets level 3 both on the static card and on the field that
        // submitEdit writes. The popup only opens when the user list is not empty.
        btnChangeLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_arrayListUser_flash.size() > 0) {
                    PopupMenu popup = new PopupMenu(activityChangeFlashcard.this, v);
                    for (int i = 0; i < app.lenghLevel; i++) {
                        popup.getMenu().add(0, i, i, getString(R.string.level) + " " + (i + 1));
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            btnChangeLevel.setText(getString(R.string.level) + " " + (item.getOrder() + 1));
                            flashCard.level = item.getOrder() + 1;
                            level = flashCard.level;
                            return false;
                        }
                    });
                    popup.show();
                }
            }
        });
        // Item ids are user ids, but the order is the position in the list, so the handler indexes
        // the list with getOrder(). With users [id 3, id 7], choosing the second item sets user to
        // 7.
        btnChangeUser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (_arrayListUser_flash.size() > 0) {

                    PopupMenu popup = new PopupMenu(activityChangeFlashcard.this, v);
                    for (int i = 0; i < _arrayListUser_flash.size(); i++) {
                        popup.getMenu().add(0, _arrayListUser_flash.get(i).id, i, _arrayListUser_flash.get(i).name);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            btnChangeUser.setText(getString(R.string.user) + _arrayListUser_flash.get(item.getOrder()).name);
                            user = _arrayListUser_flash.get(item.getOrder()).id;
                            return false;
                        }
                    });
                    popup.show();
                }
            }
        });


        // Runtime permissions exist only from API 23. Below that, the manifest grants them at
        // install.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions go in one request with code 12. RECORD_AUDIO is second, which
                // is why onRequestPermissionsResult checks grantResults[1].
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 12);
            } else {
                Log.d("Home", "Already granted access");
            }
        }
        // setdata runs only after flashCard has been loaded from the row above. In create mode the
        // form keeps its empty or prefilled fields.
        if (edit)
            setdata();
        // This menu picks the answer layout and whether examples are shown, then redraws the form
        // with changeMode.
        txtOtherSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(activityChangeFlashcard.this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_custom_query_other_settings, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The options without examples call removeExample first. changeMode
                        // switches isWithExample back on whenever any example field still holds
                        // text, so the fields must be emptied before it runs.
                        if (item.getItemId() == R.id.item_custom_query_1_answer) {
                            removeExample();
                            isWithExample = false;
                            mode = 0;
                            changeMode(mode);
                        } else if (item.getItemId() == R.id.item_custom_query_0_answer) {
                            removeExample();
                            isWithExample = false;
                            mode = 1;
                            changeMode(mode);
                        } else if (item.getItemId() == R.id.item_custom_query_2_answer) {
                            removeExample();
                            isWithExample = false;
                            mode = 2;
                            changeMode(mode);
                        } else if (item.getItemId() == R.id.item_custom_query_4_answer) {
                            removeExample();
                            isWithExample = false;
                            mode = 3;
                            changeMode(mode);
                        } else if (item.getItemId() == R.id.item_custom_query_1_answerWithExample) {
                            // The with-example options keep any existing example text and only
                            // force the example fields to be visible.
                            isWithExample = true;
                            mode = 0;
                            changeMode(mode);
                        } else if (item.getItemId() == R.id.item_custom_query_0_answerWithExample) {
                            isWithExample = true;
                            mode = 1;
                            changeMode(mode);
                        } else if (item.getItemId() == R.id.item_custom_query_2_answerWithExample) {
                            isWithExample = true;
                            mode = 2;
                            changeMode(mode);
                        } else if (item.getItemId() == R.id.item_custom_query_4_answerWithExample) {
                            isWithExample = true;
                            mode = 3;
                            changeMode(mode);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        // Menu ids are 1 pick image, 2 remove image, 3 add sound and 4 remove sound. Remove is
        // offered only when the slot already has a pending crop or a sound, so the menu never
        // shows both add and remove for the same kind.
        btnAttachAnswer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // index is set before the menu opens, because setAnswerImage and setAnswerRecord
                // hand their results back later and read index then.
                index = 0;
                PopupMenu popup = new PopupMenu(activityChangeFlashcard.this, view);

                if (_mCropImageUri_answer[index] != null && !(_mCropImageUri_answer[index]).toString().equals("")) {
                    popup.getMenu().add(1, 2, 1, getString(R.string.removeImage));
                } else {
                    popup.getMenu().add(1, 1, 1, getString(R.string.image));
                }

                if (pach_music_answer[index] != null && !pach_music_answer[index].toString().equals("")) {
                    popup.getMenu().add(1, 4, 2, getString(R.string.removeSound));
                } else {
                    popup.getMenu().add(1, 3, 2, getString(R.string.sound));
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1) {
                            setAnswerImage();
                        } else if (item.getItemId() == 2) {
                            // Only the pending crop is cleared, and the slot icon goes back to the
                            // plain camera.
                            _mCropImageUri_answer[index] = null;
                            btnImgAnswer1.setImageResource(R.drawable.ic_image_camera_alt);
                        } else if (item.getItemId() == 3) {
                            setAnswerRecord();
                        } else if (item.getItemId() == 4) {
                            pach_music_answer[index] = null;
                            btnRecordAnswer1.setImageResource(R.drawable.ic_av_mic);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        // This is the same menu as slot 1, bound to index 1 and the second answer's views.
        btnAttachAnswer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                index = 1;
                PopupMenu popup = new PopupMenu(activityChangeFlashcard.this, view);

                if (_mCropImageUri_answer[index] != null && !(_mCropImageUri_answer[index]).toString().equals("")) {
                    popup.getMenu().add(1, 2, 1, getString(R.string.removeImage));
                } else {
                    popup.getMenu().add(1, 1, 1, getString(R.string.image));
                }

                if (pach_music_answer[index] != null && !pach_music_answer[index].toString().equals("")) {
                    popup.getMenu().add(1, 4, 2, getString(R.string.removeSound));
                } else {
                    popup.getMenu().add(1, 3, 2, getString(R.string.sound));
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1) {
                            setAnswerImage();
                        } else if (item.getItemId() == 2) {
                            _mCropImageUri_answer[index] = null;
                            btnImgAnswer2.setImageResource(R.drawable.ic_image_camera_alt);
                        } else if (item.getItemId() == 3) {
                            setAnswerRecord();
                        } else if (item.getItemId() == 4) {
                            pach_music_answer[index] = null;
                            btnRecordAnswer2.setImageResource(R.drawable.ic_av_mic);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        // This is the same menu as slot 1, bound to index 2 and the third answer's views.
        btnAttachAnswer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                index = 2;
                PopupMenu popup = new PopupMenu(activityChangeFlashcard.this, view);

                if (_mCropImageUri_answer[index] != null && !(_mCropImageUri_answer[index]).toString().equals("")) {
                    popup.getMenu().add(1, 2, 1, getString(R.string.removeImage));
                } else {
                    popup.getMenu().add(1, 1, 1, getString(R.string.image));
                }

                if (pach_music_answer[index] != null && !pach_music_answer[index].toString().equals("")) {
                    popup.getMenu().add(1, 4, 2, getString(R.string.removeSound));
                } else {
                    popup.getMenu().add(1, 3, 2, getString(R.string.sound));
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1) {
                            setAnswerImage();
                        } else if (item.getItemId() == 2) {
                            _mCropImageUri_answer[index] = null;
                            btnImgAnswer3.setImageResource(R.drawable.ic_image_camera_alt);
                        } else if (item.getItemId() == 3) {
                            setAnswerRecord();
                        } else if (item.getItemId() == 4) {
                            pach_music_answer[index] = null;
                            btnRecordAnswer3.setImageResource(R.drawable.ic_av_mic);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        // This is the same menu as slot 1, bound to index 3 and the fourth answer's views.
        btnAttachAnswer4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                index = 3;
                PopupMenu popup = new PopupMenu(activityChangeFlashcard.this, view);

                if (_mCropImageUri_answer[index] != null && !(_mCropImageUri_answer[index]).toString().equals("")) {
                    popup.getMenu().add(1, 2, 1, getString(R.string.removeImage));
                } else {
                    popup.getMenu().add(1, 1, 1, getString(R.string.image));
                }

                if (pach_music_answer[index] != null && !pach_music_answer[index].toString().equals("")) {
                    popup.getMenu().add(1, 4, 2, getString(R.string.removeSound));
                } else {
                    popup.getMenu().add(1, 3, 2, getString(R.string.sound));
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1) {
                            setAnswerImage();
                        } else if (item.getItemId() == 2) {
                            _mCropImageUri_answer[index] = null;
                            btnImgAnswer4.setImageResource(R.drawable.ic_image_camera_alt);
                        } else if (item.getItemId() == 3) {
                            setAnswerRecord();
                        } else if (item.getItemId() == 4) {
                            pach_music_answer[index] = null;
                            btnRecordAnswer4.setImageResource(R.drawable.ic_av_mic);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        // This is the same menu for the query. No index is set: a query image is routed by
        // status_add being false, and a query sound by setQueryRecord writing pach_music_query.
        btnAttachQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                PopupMenu popup = new PopupMenu(activityChangeFlashcard.this, view);
                if (_mCropImageUri_query != null && !(_mCropImageUri_query).toString().equals("")) {
                    popup.getMenu().add(1, 2, 1, getString(R.string.removeImage));
                } else {
                    popup.getMenu().add(1, 1, 1, getString(R.string.image));
                }

                if (pach_music_query != null && !pach_music_query.toString().equals("")) {
                    popup.getMenu().add(1, 4, 2, getString(R.string.removeSound));
                } else {
                    popup.getMenu().add(1, 3, 2, getString(R.string.sound));
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1) {
                            setQueryImage();
                        } else if (item.getItemId() == 2) {
                            _mCropImageUri_query = null;
                            btnImgQuery.setImageResource(R.drawable.ic_image_camera_alt);
                        } else if (item.getItemId() == 3) {
                            setQueryRecord();
                        } else if (item.getItemId() == 4) {
                            pach_music_query = null;
                            btnRecordQuery.setImageResource(R.drawable.ic_av_mic);
                        }
                        return true;
                    }
                });
                popup.show();

            }
        });
        // A tap previews a pending crop first. Otherwise it previews the stored image from app
        // storage, and with neither it starts picking a new image for slot 0.
        btnImgAnswer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 0;
                if (_mCropImageUri_answer[index] != null && !_mCropImageUri_answer[index].equals("")) {
                    dialog_image _dialog_image = new dialog_image(activityChangeFlashcard.this);
                    _dialog_image.uri = _mCropImageUri_answer[index];
                    _dialog_image.show();

                } else if (mCropImageUri_answer[index] != null && !mCropImageUri_answer[index].equals("")) {
                    dialog_image _dialog_image = new dialog_image(activityChangeFlashcard.this);
                    // A stored name such as 123.jpg resolves to
                    // /data/data/<package>/media/images/123.jpg.
                    _dialog_image.uri = Uri.parse("/data/data/" + getPackageName() + "/media/" + "images" + "/" + mCropImageUri_answer[index] + "");
                    _dialog_image.show();

                } else {
                    setAnswerImage();
                }
            }
        });
        // This works the same as slot 1, for index 1.
        btnImgAnswer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 1;
                if (_mCropImageUri_answer[index] != null && !_mCropImageUri_answer[index].equals("")) {
                    dialog_image _dialog_image = new dialog_image(activityChangeFlashcard.this);
                    _dialog_image.uri = _mCropImageUri_answer[index];
                    _dialog_image.show();

                } else if (mCropImageUri_answer[index] != null && !mCropImageUri_answer[index].equals("")) {
                    dialog_image _dialog_image = new dialog_image(activityChangeFlashcard.this);
                    _dialog_image.uri = Uri.parse("/data/data/" + getPackageName() + "/media/" + "images" + "/" + mCropImageUri_answer[index] + "");
                    _dialog_image.show();

                } else {
                    setAnswerImage();
                }
            }
        });
        // This works the same as slot 1, for index 2.
        btnImgAnswer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 2;
                if (_mCropImageUri_answer[index] != null && !_mCropImageUri_answer[index].equals("")) {
                    dialog_image _dialog_image = new dialog_image(activityChangeFlashcard.this);
                    _dialog_image.uri = _mCropImageUri_answer[index];
                    _dialog_image.show();

                } else if (mCropImageUri_answer[index] != null && !mCropImageUri_answer[index].equals("")) {
                    dialog_image _dialog_image = new dialog_image(activityChangeFlashcard.this);
                    _dialog_image.uri = Uri.parse("/data/data/" + getPackageName() + "/media/" + "images" + "/" + mCropImageUri_answer[index] + "");
                    _dialog_image.show();

                } else {
                    setAnswerImage();
                }
            }
        });
        // This works the same as slot 1, for index 3.
        btnImgAnswer4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 3;
                if (_mCropImageUri_answer[index] != null && !_mCropImageUri_answer[index].equals("")) {
                    dialog_image _dialog_image = new dialog_image(activityChangeFlashcard.this);
                    _dialog_image.uri = _mCropImageUri_answer[index];
                    _dialog_image.show();

                } else if (mCropImageUri_answer[index] != null && !mCropImageUri_answer[index].equals("")) {
                    dialog_image _dialog_image = new dialog_image(activityChangeFlashcard.this);
                    _dialog_image.uri = Uri.parse("/data/data/" + getPackageName() + "/media/" + "images" + "/" + mCropImageUri_answer[index] + "");
                    _dialog_image.show();

                } else {
                    setAnswerImage();
                }
            }
        });
        // This is the same preview-or-pick choice for the query image, using the stored name in
        // mCropImageUri_query when there is no pending crop.
        btnImgQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_mCropImageUri_query != null && !_mCropImageUri_query.toString().equals("")) {
                    dialog_image _dialog_image = new dialog_image(activityChangeFlashcard.this);
                    _dialog_image.uri = _mCropImageUri_query;
                    _dialog_image.show();

                } else if (mCropImageUri_query != null && !mCropImageUri_query.toString().equals("")) {
                    dialog_image _dialog_image = new dialog_image(activityChangeFlashcard.this);
                    _dialog_image.uri = Uri.parse("/data/data/" + getPackageName() + "/media/" + "images" + "/" + mCropImageUri_query.toString() + "");
                    _dialog_image.show();

                } else {
                    setQueryImage();
                }
            }
        });
        // Each mic button sets its slot and opens the sound chooser directly. Unlike the attach
        // menu, it offers no removal.
        btnRecordAnswer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 0;

                setAnswerRecord();
            }
        });
        btnRecordAnswer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 1;

                setAnswerRecord();
            }
        });
        btnRecordAnswer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 2;

                setAnswerRecord();
            }
        });
        btnRecordAnswer4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 3;

                setAnswerRecord();
            }
        });
        // The query mic opens the same chooser, and the result goes to pach_music_query.
        btnRecordQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setQueryRecord();
            }
        });
        // In edit mode the card is saved straight away. In create mode dbMain.getDuplication is
        // asked about the title first; when it reports a match, add() runs only after the user
        // confirms.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This static flag on mainFragment_new is raised on every save attempt, including
                // one the user then cancels at the duplicate warning.
                mainFragment_new.isAfterReview = true;
                if (edit == true)
                    add();
                else {
                    if (dbMain.getDuplication(getApplicationContext(), txtTitle.getText().toString())) {
                        new AlertDialog.Builder(activityChangeFlashcard.this)
                                .setTitle(getString(R.string.warning))
                                .setMessage(getString(R.string.duplication))
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        add();
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();

                                    }
                                }).show();
                    } else
                        add();
                }

            }
        });
    }

    /**
     * setValue rebuilds the static card from the form and moves new media into app storage. It
     * copies the text fields, passes them and the stored media names to addQuery and addAnswer,
     * and then replaces pending crops and path sounds with generated names, queuing each copy in
     * _dialog_upload. It leaves the progress dialog showing for the submit path to cancel.
     */
    public void setValue() {
        // The loaded card's id_query carries over; submitEdit keeps it when group and lesson stay.
        int idFlashCard = flashCard.idFlashCard;
        flashCard = new FlashCard();
        flashCard.idFlashCard = idFlashCard;
        flashCard.query_title = txtTitle.getText().toString();
        // An empty title is filled from the query text run through Html.fromHtml, which drops
        // markup. If the query is empty too, nothing below runs, and the new card carries only
        // idFlashCard and an empty title.
        if (txtTitle.getText().toString().equals(""))
            txtTitle.setText("" + Html.fromHtml(txtQuery.getText().toString()));
        if (!txtTitle.getText().toString().equals("")) {
            flashCard.query_title = txtTitle.getText().toString();
            answer[0] = txtAnswer1.getText().toString();
            answer[1] = txtAnswer2.getText().toString();
            answer[2] = txtAnswer3.getText().toString();
            answer[3] = txtAnswer4.getText().toString();
            answerExample[0] = txtAnswerExample1.getText().toString();
            answerExample[1] = txtAnswerExample2.getText().toString();
            answerExample[2] = txtAnswerExample3.getText().toString();
            answerExample[3] = txtAnswerExample4.getText().toString();
            flashCard.query = txtQuery.getText().toString();
            flashCard.queryExample = txtQueryExample.getText().toString();
            String patchImageQuery = null;
            // This is the stored query image name, not a pending crop; a new crop is handled
            // further down.
            if (mCropImageUri_query != null)
                patchImageQuery = mCropImageUri_query.toString();
            // The switch is read here and saved as the card's modeFlashcard, with checked meaning
            // 0.
            if (_switch.isChecked())
                modeFlashcard = 0;
            else
                modeFlashcard = 1;

            // The stored image names in mCropImageUri_answer and the sound paths go in as they
            // are. Pending crops and paths are swapped for generated names by the loops below.
            flashCard.addQuery(flashCard.idFlashCard, txtTitle.getText().toString(), txtQuery.getText().toString(), txtQueryExample.getText().toString(), patchImageQuery, pach_music_query, mode, modeFlashcard);
            flashCard.addAnswer(answer, answerExample, mCropImageUri_answer, pach_music_answer);
            // A pending query crop overrides image_query with its Uri string. The block below
            // reads that string back as the source path before renaming.
            if (_mCropImageUri_query != null)
                flashCard.image_query = _mCropImageUri_query.toString();
            if (pach_music_answer != null)
                flashCard.sound_answer = pach_music_answer[index];
            if (pach_music_query != null)
                flashCard.sound_query = pach_music_query;
            _progressDialog.setCancelable(false);
            _progressDialog.setTitle(getString(R.string.pleaseWait));
            _progressDialog.show();
            // One Random serves every generated name in this call.
            Random rnd = new Random();
            for (int i = 0; i < 4; i++) {
                if (_mCropImageUri_answer[i] != null && !(_mCropImageUri_answer[i]).toString().equals("")) {
                    String patch = _mCropImageUri_answer[i].toString();
                    // The long and int are added before the text is appended, so 1700000000000 +
                    // 456 gives 1700000000456.jpg. The random part makes two names made in the
                    // same millisecond unlikely to collide.
                    String nameImage = System.currentTimeMillis() + rnd.nextInt(1999999999) + ".jpg";
                    // The card records the new name before compressImage writes the file under
                    // that name.
                    flashCard.setAnswerImage(i, nameImage);
                    imageSize imageSize1 = new imageSize(getApplicationContext());
                    imageSize1.compressImage(patch, nameImage);
                    // The queued path matches the folder the preview uses for stored names, with
                    // kind 0 for images.
                    _dialog_upload.arryLink.add("/data/data/" + getPackageName() + "/media/" + "images" + "/" + nameImage);
                    _dialog_upload.arraMode.add(0);
                }
            }
            // patch is read before image_query is overwritten with the new name, so the cropped
            // source path still reaches compressImage.
            if (_mCropImageUri_query != null && !_mCropImageUri_query.equals("")) {
                String patch = flashCard.image_query;
                flashCard.image_query = System.currentTimeMillis() + rnd.nextInt(1999999999) + ".jpg";
                flashCard.setQueryImage(flashCard.image_query);
                imageSize imageSize1 = new imageSize(getApplicationContext());
                imageSize1.compressImage(patch, flashCard.image_query);
                _dialog_upload.arryLink.add("/data/data/" + getPackageName() + "/media/" + "images" + "/" + flashCard.image_query);
                _dialog_upload.arraMode.add(0);
            }
            // Each answer sound given as a path (picked or recorded) is copied to a new .mp3 name
            // in app storage and queued for upload; stored names (no "/") stay as they are. The
            // first IOException stops the remaining slots and blanks sound_answer.
            for (int i = 0; i < 4; i++)
                try {
                    if (flashCard.getAnswerSound(i) != null && flashCard.getAnswerSound(i).contains("/")) {

                        String name = System.currentTimeMillis() + rnd.nextInt(1999999999) + ".mp3";
                        app.saveSoundToMemory(getApplicationContext(), flashCard.getAnswerSound(i), name);
                        flashCard.setAnswerSound(i, name);
                        _dialog_upload.arryLink.add("/data/data/" + getPackageName() + "/media/" + "sounds" + "/" + name);
                        _dialog_upload.arraMode.add(1);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    flashCard.sound_answer = "";
                    break;
                }
            // Only a query sound given as a path is copied. A failed copy leaves sound_query as ""
            // instead of the source path.
            try {
                if (flashCard.sound_query != null && flashCard.sound_query.contains("/")) {
                    String name = System.currentTimeMillis() + rnd.nextInt(1999999999) + ".mp3";
                    app.saveSoundToMemory(getApplicationContext(), flashCard.sound_query, name);
                    flashCard.setQuerySound(name);
                    _dialog_upload.arryLink.add("/data/data/" + getPackageName() + "/media/" + "sounds" + "/" + name);
                    _dialog_upload.arraMode.add(1);
                    flashCard.sound_query = name;
                }
            } catch (IOException e) {
                e.printStackTrace();
                flashCard.sound_query = "";

            }
        }
    }

    /**
     * setValue must run first, because both submit methods read the card it builds.
     */
    public void add() {
        setValue();
        if (edit == true)
            submitEdit();
        else
            submitCreate();
    }

    /**
     * submitCreate puts the group and child on the card, looks up a level, and clears the form and
     * all media so the next card starts empty. It then calls addFlashcard, which reads only the
     * card and the user field, not the cleared views.
     */
    public void submitCreate() {
        flashCard.query = txtQuery.getText().toString();
        flashCard.queryExample = txtQueryExample.getText().toString();
        // idChild and idGroup are not reset with the form, so consecutive new cards go into the
        // same group and child.
        flashCard.idChild = idChild;
        flashCard.id = idChild;
        flashCard.idGroupPublic = idGroup;
        flashCard.nameGroupPublic = nameGroupPublic;
        flashCard.nameChild = nameChild;
        // When the query is not empty, this copies the level of a row with the same user and a
        // title matching through LIKE. LIKE treats % and _ in the title as wildcards and ignores
        // ASCII case. With no match, the level is 0.
        if (!txtQuery.getText().toString().equals("")) {
            Cursor cursor = db.rawQuery("SELECT * FROM tblQuery where user = " + user + " and title like ? limit 1", new String[]{txtTitle.getText().toString()});
            int level = 0;
            if (cursor.moveToFirst()) {
                do {
                    level = cursor.getInt(
                            cursor.getColumnIndex("level"));

                } while (cursor.moveToNext());
            }
            cursor.close();
            flashCard.level = level;
        }
        btnImgAnswer1.setImageResource(R.drawable.ic_image_camera_alt);
        btnImgAnswer2.setImageResource(R.drawable.ic_image_camera_alt);
        btnImgAnswer3.setImageResource(R.drawable.ic_image_camera_alt);
        btnImgAnswer4.setImageResource(R.drawable.ic_image_camera_alt);
        btnImgQuery.setImageResource(R.drawable.ic_image_camera_alt);

        btnRecordAnswer1.setImageResource(R.drawable.ic_av_mic);
        btnRecordAnswer2.setImageResource(R.drawable.ic_av_mic);
        btnRecordAnswer3.setImageResource(R.drawable.ic_av_mic);
        btnRecordAnswer4.setImageResource(R.drawable.ic_av_mic);
        btnRecordQuery.setImageResource(R.drawable.ic_av_mic);

        txtAnswer1.setText("");
        txtAnswer2.setText("");
        txtAnswer3.setText("");
        txtAnswer4.setText("");
        txtQuery.setText("");

        txtAnswerExample1.setText("");
        txtAnswerExample2.setText("");
        txtAnswerExample3.setText("");
        txtAnswerExample4.setText("");
        txtQueryExample.setText("");
        txtTitle.setText("");
        // This resets both the stored and the pending media for the query and all four slots, so
        // leftover attachments cannot carry over into the next card.
        pach_music_query = null;
        pach_music_answer = new String[4];
        mCropImageUri_answer = new Uri[4];
        mCropImageUri_query = null;
        _mCropImageUri_answer = new Uri[4];
        _mCropImageUri_query = null;

        // The insert runs last, after the form is already cleared, using the card built by
        // setValue.
        addFlashcard();

    }

    /**
     * setQueryRecord offers two sources for the query sound. The positive button opens a file
     * picker rooted at /sdcard that lists .mp3 files, and the negative one opens the recorder
     * dialog. Either result becomes pach_music_query, a full path that setValue later copies into
     * app storage, and the mic icon turns green.
     */
    public void setQueryRecord() {

        new AlertDialog.Builder(activityChangeFlashcard.this)
                .setTitle(getString(R.string.loadSound))
                .setMessage(getString(R.string.oneWeyForChoiceSound))
                .setPositiveButton(getString(R.string.selectSound), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DialogProperties properties = new DialogProperties();
                        properties.selection_mode = 0;
                        properties.selection_type = 0;
                        properties.root = new File("/sdcard");
                        properties.error_dir = new File("/sdcard");
                        properties.extensions = new String[]{"mp3"};
                        FilePickerDialog dialog = new FilePickerDialog(activityChangeFlashcard.this, properties);
                        dialog.setTitle("Select a File .mp3");
                        dialog.setDialogSelectionListener(new DialogSelectionListener() {
                            @Override
                            public void onSelectedFilePaths(String[] files) {
                                // Only the first selected path is used. An empty selection keeps
                                // the current sound and shows a message.
                                if (files.length > 0) {
                                    //files is the array of the paths of files selected by the Application User.
                                    String FilePath = files[0];
                                    pach_music_query = FilePath;
                                    btnRecordQuery.setImageResource(R.drawable.ic_av_mic_green);
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.doNotSelectSound), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        dialog.show();
                    }
                })
                .setNegativeButton(getString(R.string.recourdSound), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final dialogReecordAudio _dialogReecordAudio = new dialogReecordAudio(activityChangeFlashcard.this);
                        _dialogReecordAudio.show();
                        // The listener is attached after show(), which still works because the
                        // dialog can only be dismissed later, on the UI thread.
                        _dialogReecordAudio.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Only a recorder that closes with mode 0 hands over its pach. Any
                                // other mode keeps the previous sound.
                                if (_dialogReecordAudio.mode == 0) {
                                    pach_music_query = _dialogReecordAudio.pach;
                                    btnRecordQuery.setImageResource(R.drawable.ic_av_mic_green);
                                }
                            }
                        });
                    }
                })
                .show();

    }

    /**
     * setAnswerRecord offers the same two sources as setQueryRecord, but the result goes into
     * pach_music_answer[index] and the matching mic icon turns green. index is read when the
     * callback runs, so the sound lands in the slot of the last answer button tapped.
     */
    public void setAnswerRecord() {
        new AlertDialog.Builder(activityChangeFlashcard.this)
                .setTitle(getString(R.string.loadSound))
                .setMessage(getString(R.string.oneWeyForChoiceSound))
                .setPositiveButton(getString(R.string.selectSound), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DialogProperties properties = new DialogProperties();
                        properties.selection_mode = 0;
                        properties.selection_type = 0;
                        properties.root = new File("/sdcard");
                        properties.error_dir = new File("/sdcard");
                        properties.extensions = new String[]{"mp3"};
                        FilePickerDialog dialog = new FilePickerDialog(activityChangeFlashcard.this, properties);
                        dialog.setTitle("Select a File .mp3");
                        dialog.setDialogSelectionListener(new DialogSelectionListener() {
                            @Override
                            public void onSelectedFilePaths(String[] files) {
                                if (files.length > 0) {
                                    //files is the array of the paths of files selected by the Application User.
                                    String FilePath = files[0];
                                    pach_music_answer[index] = FilePath;
                                    // Only slots 0 to 3 have a mic view. The path is stored before
                                    // the icon changes.
                                    switch (index) {
                                        case 0:
                                            btnRecordAnswer1.setImageResource(R.drawable.ic_av_mic_green);
                                            break;
                                        case 1:
                                            btnRecordAnswer2.setImageResource(R.drawable.ic_av_mic_green);
                                            break;
                                        case 2:
                                            btnRecordAnswer3.setImageResource(R.drawable.ic_av_mic_green);
                                            break;
                                        case 3:
                                            btnRecordAnswer4.setImageResource(R.drawable.ic_av_mic_green);
                                            break;
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.doNotSelectSound), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        dialog.show();
                    }
                })
                .setNegativeButton(getString(R.string.recourdSound), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final dialogReecordAudio _dialogReecordAudio = new dialogReecordAudio(activityChangeFlashcard.this);
                        _dialogReecordAudio.show();
                        _dialogReecordAudio.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // A recording is kept only when the recorder closes with mode 0,
                                // as for the query sound.
                                if (_dialogReecordAudio.mode == 0) {
                                    pach_music_answer[index] = _dialogReecordAudio.pach;
                                    switch (index) {
                                        case 0:
                                            btnRecordAnswer1.setImageResource(R.drawable.ic_av_mic_green);
                                            break;
                                        case 1:
                                            btnRecordAnswer2.setImageResource(R.drawable.ic_av_mic_green);
                                            break;
                                        case 2:
                                            btnRecordAnswer3.setImageResource(R.drawable.ic_av_mic_green);
                                            break;
                                        case 3:
                                            btnRecordAnswer4.setImageResource(R.drawable.ic_av_mic_green);
                                            break;
                                    }
                                }
                            }
                        });
                    }
                })
                .show();

    }

    /**
     * removeExample blanks every example on the card, in the answerExample array and in the edit
     * fields. The plain layout options call it before changeMode so that the example fields end up
     * hidden.
     */
    public void removeExample() {
        if (flashCard.queryExample != null)
            flashCard.queryExample = "";
        if (answerExample != null) {
            answerExample[0] = "";
            answerExample[1] = "";
            answerExample[2] = "";
            answerExample[3] = "";
        }
        txtAnswerExample1.setText("");
        txtAnswerExample2.setText("");
        txtAnswerExample3.setText("");
        txtAnswerExample4.setText("");
        txtQueryExample.setText("");
    }

    /**
     * changeMode first makes every answer row and example field visible, then hides what mode does
     * not use. For hidden slots it blanks the text, the stored image, the sound and the answer
     * arrays. Mode 3 matches no case, so all four slots stay. Example fields stay visible only
     * when isWithExample is set or one of them already holds text.
     */
    public void changeMode(int mode) {
        // Starting from all-visible lets a switch to a layout with more answers show slots that an
        // earlier call had hidden.
        rlAnswer1.setVisibility(View.VISIBLE);
        rlAnswer2.setVisibility(View.VISIBLE);
        rlAnswer3.setVisibility(View.VISIBLE);
        rlAnswer4.setVisibility(View.VISIBLE);

        llAnswer1.setVisibility(View.VISIBLE);
        llAnswer2.setVisibility(View.VISIBLE);
        llAnswer3.setVisibility(View.VISIBLE);
        llAnswer4.setVisibility(View.VISIBLE);

        txtQueryExample.setVisibility(View.VISIBLE);
        txtAnswerExample1.setVisibility(View.VISIBLE);
        txtAnswerExample2.setVisibility(View.VISIBLE);
        txtAnswerExample3.setVisibility(View.VISIBLE);
        txtAnswerExample4.setVisibility(View.VISIBLE);

        // changeMode can switch isWithExample on but never off. Only the plain menu options turn
        // it off, after emptying the fields.
        if (!isWithExample)
            if (!txtQueryExample.getText().toString().equals("") || !txtAnswerExample1.getText().toString().equals("") || !txtAnswerExample2.getText().toString().equals("") || !txtAnswerExample3.getText().toString().equals("") || !txtAnswerExample4.getText().toString().equals(""))
                isWithExample = true;
        // mode 0: one answer, 1: no answer, 2: two answers, 3: four answers
        switch (mode) {
            case 0:
                rlAnswer2.setVisibility(View.GONE);
                rlAnswer3.setVisibility(View.GONE);
                rlAnswer4.setVisibility(View.GONE);

                llAnswer2.setVisibility(View.GONE);
                llAnswer3.setVisibility(View.GONE);
                llAnswer4.setVisibility(View.GONE);
                btnImgAnswer2.setImageResource(R.drawable.ic_image_camera_alt);
                btnRecordAnswer2.setImageResource(R.drawable.ic_av_mic);
                btnImgAnswer3.setImageResource(R.drawable.ic_image_camera_alt);
                btnRecordAnswer3.setImageResource(R.drawable.ic_av_mic);
                btnImgAnswer4.setImageResource(R.drawable.ic_image_camera_alt);
                btnRecordAnswer4.setImageResource(R.drawable.ic_av_mic);
                txtAnswer2.setText("");
                txtAnswer3.setText("");
                txtAnswer4.setText("");
                mCropImageUri_answer[1] = null;
                // Sounds are blanked to "" rather than null. setValue's copy loop skips them
                // because they contain no "/".
                pach_music_answer[1] = "";
                answer[1] = "";
                answerExample[1] = "";
                txtAnswerExample2.setVisibility(View.GONE);
                mCropImageUri_answer[2] = null;
                pach_music_answer[2] = "";
                answer[2] = "";
                answerExample[2] = "";
                txtAnswerExample3.setVisibility(View.GONE);
                mCropImageUri_answer[3] = null;
                pach_music_answer[3] = "";
                answer[3] = "";
                answerExample[3] = "";
                txtAnswerExample4.setVisibility(View.GONE);
                break;
            case 1:
                rlAnswer1.setVisibility(View.GONE);
                rlAnswer2.setVisibility(View.GONE);
                rlAnswer3.setVisibility(View.GONE);
                rlAnswer4.setVisibility(View.GONE);

                llAnswer1.setVisibility(View.GONE);
                llAnswer2.setVisibility(View.GONE);
                llAnswer3.setVisibility(View.GONE);
                llAnswer4.setVisibility(View.GONE);

                txtAnswer1.setText("");
                txtAnswer2.setText("");
                txtAnswer3.setText("");
                txtAnswer4.setText("");

                // Mode 1 shows no answers, so the query example on the card is cleared too, while
                // the query example field itself keeps its text.
                flashCard.queryExample = "";
                btnImgAnswer1.setImageResource(R.drawable.ic_image_camera_alt);
                btnRecordAnswer1.setImageResource(R.drawable.ic_av_mic);
                btnImgAnswer2.setImageResource(R.drawable.ic_image_camera_alt);
                btnRecordAnswer2.setImageResource(R.drawable.ic_av_mic);
                btnImgAnswer3.setImageResource(R.drawable.ic_image_camera_alt);
                btnRecordAnswer3.setImageResource(R.drawable.ic_av_mic);
                btnImgAnswer4.setImageResource(R.drawable.ic_image_camera_alt);
                btnRecordAnswer4.setImageResource(R.drawable.ic_av_mic);

                mCropImageUri_answer[0] = null;
                pach_music_answer[0] = "";
                answer[0] = "";
                answerExample[0] = "";
                txtAnswerExample1.setVisibility(View.GONE);
                mCropImageUri_answer[1] = null;
                pach_music_answer[1] = "";
                answer[1] = "";
                answerExample[1] = "";
                txtAnswerExample2.setVisibility(View.GONE);
                mCropImageUri_answer[2] = null;
                pach_music_answer[2] = "";
                answer[2] = "";
                answerExample[2] = "";
                txtAnswerExample3.setVisibility(View.GONE);
                mCropImageUri_answer[3] = null;
                pach_music_answer[3] = "";
                answer[3] = "";
                answerExample[3] = "";
                txtAnswerExample4.setVisibility(View.GONE);
                break;
            case 2:
                rlAnswer3.setVisibility(View.GONE);
                rlAnswer4.setVisibility(View.GONE);

                llAnswer3.setVisibility(View.GONE);
                llAnswer4.setVisibility(View.GONE);
                btnImgAnswer3.setImageResource(R.drawable.ic_image_camera_alt);
                btnRecordAnswer3.setImageResource(R.drawable.ic_av_mic);
                btnImgAnswer4.setImageResource(R.drawable.ic_image_camera_alt);
                btnRecordAnswer4.setImageResource(R.drawable.ic_av_mic);
                txtAnswer3.setText("");
                txtAnswer4.setText("");
                mCropImageUri_answer[2] = null;
                pach_music_answer[2] = "";
                answer[2] = "";
                answerExample[2] = "";
                txtAnswerExample3.setVisibility(View.GONE);
                mCropImageUri_answer[3] = null;
                pach_music_answer[3] = "";
                answer[3] = "";
                answerExample[3] = "";
                txtAnswerExample4.setVisibility(View.GONE);
                break;
        }
        // Reaching this point with isWithExample false means every example field was already
        // empty, so hiding them discards no text.
        if (!isWithExample) {
            answerExample[0] = "";
            answerExample[1] = "";
            answerExample[2] = "";
            answerExample[3] = "";
            txtQueryExample.setVisibility(View.GONE);
            txtAnswerExample1.setVisibility(View.GONE);
            txtAnswerExample2.setVisibility(View.GONE);
            txtAnswerExample3.setVisibility(View.GONE);
            txtAnswerExample4.setVisibility(View.GONE);
        }
    }

    /**
     * setdata copies the loaded card into the form. Texts go through Html.fromHtml, with "\n"
     * turned into "<br />" so line breaks survive. Stored media names go into mCropImageUri_query,
     * mCropImageUri_answer and the pach_music fields, with green icons. changeMode runs last,
     * after the example fields are filled, so it keeps them visible when the card has examples.
     */
    public void setdata() {
        if (flashCard.getTitle() != null)
            txtTitle.setText(Html.fromHtml(flashCard.getTitle().replace("\n", "<br />")));
        if (flashCard.getQuery() != null)
            txtQuery.setText(Html.fromHtml(flashCard.str_query.replaceAll("\n", "<br />")));
        Log.e("eeeeeeee", "" + flashCard.str_query.replaceAll("\n", "<br />"));
        if (flashCard.queryExample != null)
            txtQueryExample.setText(Html.fromHtml(flashCard.queryExample.replace("\n", "<br />")));
        // An empty or null stored sound leaves the query mic plain and pach_music_query unset.
        if (flashCard.sound_query != null && !flashCard.sound_query.equals("")) {
            pach_music_query = flashCard.sound_query;
            btnRecordQuery.setImageResource(R.drawable.ic_av_mic_green);
        }
        if (flashCard.image_query != null && !flashCard.image_query.equals("")) {
            // This is a stored name, not a full path. The preview puts the app's media/images
            // folder in front of it.
            mCropImageUri_query = Uri.parse(flashCard.image_query);
            btnImgQuery.setImageResource(R.drawable.ic_image_camera_alt_green);
        }
        // mode is taken from the card so that the next save keeps the same layout unless the menu
        // changes it.
        mode = flashCard.mode;
        for (int i = 0; i < 4; i++) {
            // The answer array keeps the "<br />" form, while the field shows the rendered text.
            answer[i] = flashCard.getAnswer(i).replace("\n", "<br />");
            if (flashCard.getAnswer(i) != null && !flashCard.getAnswer(i).equals(""))
                switch (i) {
                    case 0:
                        txtAnswer1.setText("" + Html.fromHtml(flashCard.getAnswer(i).replace("\n", "<br />")));
                        break;
                    case 1:
                        txtAnswer2.setText("" + Html.fromHtml(flashCard.getAnswer(i).replace("\n", "<br />")));
                        break;
                    case 2:
                        txtAnswer3.setText("" + Html.fromHtml(flashCard.getAnswer(i).replace("\n", "<br />")));
                        break;
                    case 3:
                        txtAnswer4.setText("" + Html.fromHtml(flashCard.getAnswer(i).replace("\n", "<br />")));
                        break;
                }
        }
        for (int i = 0; i < 4; i++) {
            // Examples are passed to Html.fromHtml without the newline conversion used for
            // answers.
            answerExample[i] = flashCard.getAnswerExample(i);
            if (flashCard.getAnswerExample(i) != null && !flashCard.getAnswerExample(i).equals(""))
                switch (i) {
                    case 0:
                        txtAnswerExample1.setText("" + Html.fromHtml(flashCard.getAnswerExample(i)));
                        break;
                    case 1:
                        txtAnswerExample2.setText("" + Html.fromHtml(flashCard.getAnswerExample(i)));
                        break;
                    case 2:
                        txtAnswerExample3.setText("" + Html.fromHtml(flashCard.getAnswerExample(i)));
                        break;
                    case 3:
                        txtAnswerExample4.setText("" + Html.fromHtml(flashCard.getAnswerExample(i)));
                        break;
                }
        }
        for (int i = 0; i < 4; i++) {
            // Each non-empty stored image name becomes a Uri in the stored set, and the slot icon
            // turns green.
            if (flashCard.getAnswerImage(i) != null && !flashCard.getAnswerImage(i).equals("")) {
                mCropImageUri_answer[i] = Uri.parse(flashCard.getAnswerImage(i));
                switch (i) {
                    case 0:
                        btnImgAnswer1.setImageResource(R.drawable.ic_image_camera_alt_green);
                        break;
                    case 1:
                        btnImgAnswer2.setImageResource(R.drawable.ic_image_camera_alt_green);
                        break;
                    case 2:
                        btnImgAnswer3.setImageResource(R.drawable.ic_image_camera_alt_green);
                        break;
                    case 3:
                        btnImgAnswer4.setImageResource(R.drawable.ic_image_camera_alt_green);
                        break;
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            if (flashCard.getAnswerSound(i) != null && !flashCard.getAnswerSound(i).equals("")) {
                // Stored sound names contain no "/", so setValue leaves them as they are on the
                // next save.
                pach_music_answer[i] = "" + flashCard.getAnswerSound(i);
                switch (i) {
                    case 0:
                        btnRecordAnswer1.setImageResource(R.drawable.ic_av_mic_green);
                        break;
                    case 1:
                        btnRecordAnswer2.setImageResource(R.drawable.ic_av_mic_green);
                        break;
                    case 2:
                        btnRecordAnswer3.setImageResource(R.drawable.ic_av_mic_green);
                        break;
                    case 3:
                        btnRecordAnswer4.setImageResource(R.drawable.ic_av_mic_green);
                        break;
                }
            }
        }
        // changeMode redraws the loaded layout and, for the slots it hides, blanks what was just
        // filled in.
        changeMode(flashCard.mode);
    }

    /**
     * submitEdit writes the form back to the row with primary key id and reloads that row into the
     * static card. It sets RESULT_OK with the extra "param_result" and then finishes, waiting for
     * the upload dialog to close when media were queued.
     */
    public void submitEdit() {
        int idFlashCard = flashCard.idFlashCard;
        // id_query is kept when the card stays in the same child and group, and recomputed when it
        // moves.
        if ((idChild != _idChildchange) || (idGroup != _groupChange)) {
            // maxIdChild is MAX(id_query)+1 within the target child and group. With rows numbered
            // 0 to 4 the card becomes 5. In an empty group MAX is NULL, NULL+1 stays NULL, and
            // ifnull gives 0. The aggregate always returns exactly one row.
            Cursor cursorId = db.rawQuery("SELECT  MIN(id) as minId,ifnull((select max (id_query) from tblQuery where idChild =" + idChild + " and public_group=" + idGroup + ")+1,0) as maxIdChild  FROM tblQuery", null);
            idFlashCard = 0;
            if (cursorId.moveToFirst()) {
                do {
                    idFlashCard = cursorId.getInt(cursorId.getColumnIndex("maxIdChild"));
                } while (cursorId.moveToNext());
            }
            cursorId.close();
        }

        ContentValues values = new ContentValues();
        values.put("id_query", idFlashCard);
        values.put("title", flashCard.query_title);
        // level here is the activity field, set from the loaded row or from the level menu.
        values.put(dbMain.level, level);
        values.put("idChild", idChild);
        values.put("modeFlashcard", modeFlashcard);

        values.put(dbMain.query, flashCard.getQuery());
        values.put(dbMain.answer, flashCard.getAnswer());
        values.put(dbMain.user, user);
        values.put("public_group", idGroup);
        // Only the listed columns change. Counters, dates and media columns keep their stored
        // values.
        db.update(dbMain.tblName, values, "id=" + id, null);
        // The row is read back so the static card matches what is now in the database.
        Cursor cursor = db.rawQuery("SELECT * FROM tblQuery where id=" + id, null);
        if (cursor.moveToFirst()) {
            do {
                int PrimaryId = cursor.getInt(
                        cursor.getColumnIndex("id"));
                int level = cursor.getInt(
                        cursor.getColumnIndex(dbMain.level));
                int section = cursor.getInt(
                        cursor.getColumnIndex(dbMain.section));
                int lesson = cursor.getInt(
                        cursor.getColumnIndex(dbMain.lesson));
                String query = cursor.getString(
                        cursor.getColumnIndex(dbMain.query));
                String answer = cursor.getString(
                        cursor.getColumnIndex(dbMain.answer));
                int group = cursor.getInt(
                        cursor.getColumnIndex("user"));
                String imageQuery = cursor.getString(
                        cursor.getColumnIndex("imageQuery"));
                String imageAnswer = cursor.getString(
                        cursor.getColumnIndex("imageAnswer"));
                String soundQuery = cursor.getString(
                        cursor.getColumnIndex("soundQuery"));
                String soundAnswer = cursor.getString(
                        cursor.getColumnIndex("soundAnswer"));


                FlashCard f = new FlashCard();
                f.level = level;
                f.id = PrimaryId;
                f.section = section;
                f.lesson = lesson;
                f.query = query;
                f.answer = answer;
                f.group = group;
                f.image_query = imageQuery;
                f.image_answer = imageAnswer;
                f.sound_query = soundQuery;
                f.sound_answer = soundAnswer;
                // The reloaded card takes its group id and name from the form rather than from the
                // row.
                f.idGroupPublic = idGroup;
                f.nameGroupPublic = nameGroupPublic;
                f.inistaling(false);
                flashCard = f;
            } while (cursor.moveToNext());
        }
        cursor.close();


        // The result is set before finishing, so the calling screen receives RESULT_OK whichever
        // branch below runs.
        Bundle conData = new Bundle();
        conData.putString("param_result", "Thanks Thanks");
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        // When media were queued, the screen stays open until the upload dialog is dismissed, and
        // only then finishes.
        if (_dialog_upload.arryLink.size() > 0) {
            _dialog_upload.isCreateLinkByFile = false;
            // TimerTask serves here only as a Runnable; it is never scheduled on a Timer.
            runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    _dialog_upload.show();
                    _dialog_upload.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                }
            });
        } else
            runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    finish();
                    // Without uploads the screen finishes at once and closes the progress dialog
                    // that setValue opened.
                    _progressDialog.cancel();
                }
            });

    }

    /**
     * addFlashcard posts the insert 100 ms later on a Handler and resets the attachment icons. It
     * then inserts a new row built from the static card and the user field, shows the upload
     * dialog when media were queued, and reports success with a toast while closing the progress
     * dialog.
     */
    public void addFlashcard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside runOnUiThread, so it binds to the main looper and
                // the delayed work also runs on the UI thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnImgAnswer1.setImageResource(R.drawable.ic_image_camera_alt);
                        btnImgAnswer2.setImageResource(R.drawable.ic_image_camera_alt);
                        btnImgAnswer3.setImageResource(R.drawable.ic_image_camera_alt);
                        btnImgAnswer4.setImageResource(R.drawable.ic_image_camera_alt);
                        btnImgQuery.setImageResource(R.drawable.ic_image_camera_alt);

                        btnRecordAnswer1.setImageResource(R.drawable.ic_av_mic);
                        btnRecordAnswer2.setImageResource(R.drawable.ic_av_mic);
                        btnRecordAnswer3.setImageResource(R.drawable.ic_av_mic);
                        btnRecordAnswer4.setImageResource(R.drawable.ic_av_mic);
                        btnRecordQuery.setImageResource(R.drawable.ic_av_mic);
                        int PrimaryId = 0;
                        int max = 0;
                        // MaxId is the largest primary key in the whole table. maxIdChild follows
                        // the same ifnull rule as submitEdit, within the card's child and group.
                        // With MaxId 41 and id_query values 0 to 4, the new row gets id 42 and
                        // id_query 5.
                        Cursor cursor = db.rawQuery("SELECT max(id) as MaxId,ifnull((select max (id_query) from tblQuery where idChild =" + flashCard.idChild + " and public_group=" + flashCard.idGroupPublic + ")+1,0) as maxIdChild  FROM tblQuery", null);
                        if (cursor.moveToFirst()) {
                            do {
                                PrimaryId = cursor.getInt(
                                        cursor.getColumnIndex("MaxId"));
                                max = cursor.getInt(
                                        cursor.getColumnIndex("maxIdChild"));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();

                        PrimaryId++;
                        // This is the time in seconds since the epoch, the same unit onCreate
                        // expands with "000" when showing the import date. Both time and start
                        // receive it.
                        int time = (int) (System.currentTimeMillis() / 1000);
                        ContentValues values = new ContentValues();
                        values.put("id", PrimaryId);
                        // A new row always starts at level 1, with section, classroom and lesson
                        // set to 0.
                        values.put(dbMain.level, 1);
                        values.put(dbMain.section, 0);
                        values.put(dbMain.classroom, 0);
                        values.put(dbMain.lesson, 0);
                        values.put("id_query", max);
                        values.put(dbMain.query, flashCard.getQuery());
                        values.put(dbMain.answer, flashCard.getAnswer());
                        values.put(dbMain.time, time);
                        values.put(dbMain.start, time);
                        values.put("title", flashCard.query_title);
                        values.put("idChild", flashCard.idChild);
                        values.put("modeFlashcard", flashCard.modeFlashcard);

                        values.put(dbMain.user, user);
                        values.put("public_group", flashCard.idGroupPublic);
                        db.insert(dbMain.tblName, null, values);
                        // Unlike submitEdit, the screen stays open after an insert, so the user
                        // can add the next card.
                        if (_dialog_upload.arryLink.size() > 0) {
                            _dialog_upload.isCreateLinkByFile = false;
                            runOnUiThread(new TimerTask() {
                                @Override
                                public void run() {
                                    _dialog_upload.show();

                                }
                            });
                        }
                        runOnUiThread(new TimerTask() {
                            @Override
                            public void run() {

                                Toast.makeText(getApplicationContext(), getString(R.string.addNewFlashCard), Toast.LENGTH_LONG).show();
                                _progressDialog.cancel();
                            }
                        });
                    }
                }, 100);

            }
        });
    }

    /**
     * setAnswerImage marks the coming crop as an answer image for slot index and opens the
     * CropImage image chooser. The result arrives in onActivityResult.
     */
    public void setAnswerImage() {
        status_add = true;
        CropImage.startPickImageActivity(this);
    }

    /**
     * setQueryImage marks the coming crop as the query image and opens the same chooser.
     */
    public void setQueryImage() {
        status_add = false;
        CropImage.startPickImageActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * onActivityResult handles two image steps. A chooser result (PICK_IMAGE_CHOOSER_REQUEST_CODE)
     * leads to a crop, possibly after a storage permission request. A crop result
     * (CROP_IMAGE_ACTIVITY_REQUEST_CODE) is stored as a pending Uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // status_add and index, both set when the chooser was opened, decide where the crop
            // lands. A cancelled crop changes nothing.
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                if (status_add) {
                    _mCropImageUri_answer[index] = resultUri;
                    switch (index) {
                        case 0:
                            btnImgAnswer1.setImageResource(R.drawable.ic_image_camera_alt_green);
                            break;
                        case 1:
                            btnImgAnswer2.setImageResource(R.drawable.ic_image_camera_alt_green);
                            break;
                        case 2:
                            btnImgAnswer3.setImageResource(R.drawable.ic_image_camera_alt_green);
                            break;
                        case 3:
                            btnImgAnswer4.setImageResource(R.drawable.ic_image_camera_alt_green);
                            break;
                    }
                } else {
                    _mCropImageUri_query = resultUri;
                    btnImgQuery.setImageResource(R.drawable.ic_image_camera_alt_green);
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error only shows a toast. The slot keeps its previous image.
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // When read permission is needed, the crop of mPickedUri resumes from
            // onRequestPermissionsResult instead of here.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                mPickedUri = imageUri;

                // request permissions and handle the result in onRequestPermissionsResult()
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // The request is made only on API 23 and above.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                }
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }
    }

    /**
     * onRequestPermissionsResult checks three request codes independently. Code 12 is the audio
     * request, and denying it closes the screen. Code 2011 restarts the image chooser.
     * PICK_IMAGE_PERMISSIONS_REQUEST_CODE resumes the crop of mPickedUri.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == getPemissions) {
            // Index 1 of the results is RECORD_AUDIO in the request sent from onCreate. A denial,
            // or a result array shorter than two, finishes the activity.
            if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Home", "Permission Granted");
            } else {
                Log.d("Home", "Permission Failed");
                Toast.makeText(getApplicationContext(), "You must allow permission record audio to your mobile device.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        if (requestCode == 2011) {
            // Only the first result decides. A grant reopens the image chooser, and anything else
            // shows a message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(this);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // mPickedUri must already be set by onActivityResult. Without it, or without a grant,
            // the crop is abandoned and the slot keeps its previous image.
            if (mPickedUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mPickedUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This launches the CropImage crop screen for the picked Uri. The result returns to
     * onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri).start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Wrapping the base context with Calligraphy lets the library apply its configured fonts to
     * this screen's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * onCreate creates this dialog, setValue shows it, and submitEdit or addFlashcard cancels it.
     */
    ProgressDialog _progressDialog;
    /**
     * This is the primary key of the edited row, read from the intent extra "id". It stays 0 in
     * create mode.
     */
    int id = 0;
}
