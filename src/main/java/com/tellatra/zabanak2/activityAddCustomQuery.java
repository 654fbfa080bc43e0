/*
 * Lets the user compose flashcards, each a query plus zero to four answers, and store them as rows
 * of tblQuery; every part of a card can carry an image and a sound. The four answer slots use
 * parallel arrays indexed by the field index, which each answer button sets before opening a menu,
 * picker or recorder, so the later callbacks know which slot to fill; status_add tells the shared
 * activity-result handler whether a crop belongs to an answer or to the query. Adding runs add(),
 * which turns the form into a FlashCard, appends it to the static list behind the recycler, resets
 * the form and calls addFlashcard() to store the newest card and queue its media for upload. The
 * submit handler repeats the media and insert steps for every card in the list.
 */
package com.tellatra.zabanak2;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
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
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activityAddCustomQuery extends Activity {
    /**
     * Request code for the storage and audio permission request; onCreate and
     * onRequestPermissionsResult use the literal 12, which has the same value.
     */
    private static final int getPemissions = 12;
    AppCompatImageView btnImgQuery, btnImgAnswer1, btnImgAnswer2, btnImgAnswer3, btnImgAnswer4;
    AppCompatImageView btnAttachQuery, btnAttachAnswer1, btnAttachAnswer2, btnAttachAnswer3, btnAttachAnswer4;
    AppCompatImageView btnRecordQuery, btnRecordAnswer1, btnRecordAnswer2, btnRecordAnswer3, btnRecordAnswer4;
    EditText txtQuery, txtAnswer1, txtAnswer2, txtAnswer3, txtAnswer4, txtTitle;
    RelativeLayout rlAnswer1, rlAnswer2, rlAnswer3, rlAnswer4;
    LinearLayout llAnswer1, llAnswer2, llAnswer3, llAnswer4;
    RecyclerView recyclerView;
    /**
     * Adapter over arrayFlashCard itself, so code that changes the list only needs
     * notifyDataSetChanged to refresh the view.
     */
    adapter_Recycler_customQuery _adapter_Recycler;
    /**
     * Writable handle opened once in onCreate and used by add(), addFlashcard() and the submit
     * pass.
     */
    SQLiteDatabase db;
    /**
     * Cards composed on this screen, shared with the recycler adapter, the submit pass and
     * addFlashcard. Being static it outlives any one activity instance, so onCreate empties it
     * first; addFlashcard reads only its last element.
     */
    public static ArrayList<FlashCard> arrayFlashCard = new ArrayList<>();
    /**
     * Crop result for the query image; null means no image, and add() stores its string form on
     * the card.
     */
    private Uri mCropImageUri_query;
    /**
     * One crop result per answer slot 0 to 3, written by onActivityResult at the slot in index.
     * add() replaces the whole array after each card instead of clearing entries.
     */
    private Uri[] mCropImageUri_answer = new Uri[4];
    /**
     * Sound file paths per answer slot, either a picked mp3 or the path handed back by the
     * recording dialog. changeMode resets hidden slots to "" while add() leaves them null; every
     * check in this class treats both as no sound.
     */
    String[] pach_music_answer = new String[4];
    String pach_music_query;
    String nameGroupPublic;
    String nameChild;
    AppCompatButton btnSubmit;
    /**
     * Value written to the user column of each new row, read from the "group" setting.
     */
    int idUser;
    /**
     * Subgroup and group ids copied onto each card; both stay 0 until the user picks from the
     * dialogs.
     */
    int idChild = 0, idGroup;
    /**
     * mode holds the answer layout picked from the other-settings menu: 0 shows only the first
     * answer row, 1 hides all answer rows, 2 shows the first two, and 3 shows all four because
     * changeMode has no case for it. index is the answer slot, 0 to 3, last targeted by an answer
     * button; popup, picker, recording and crop callbacks read it when they fire, not when they
     * were created.
     */
    int mode = 0, index = 0;
    /**
     * Answer texts per slot, refilled from the four EditTexts in add(); answerExample is only ever
     * set to "" in this class and is passed to addAnswer alongside them.
     */
    String[] answer = new String[4];
    String[] answerExample = new String[4];
    /**
     * True when the pending image pick is for an answer slot, false for the query image;
     * onActivityResult and the fallback branch of onRequestPermissionsResult both branch on it.
     */
    boolean status_add;
    /**
     * Taken from the launching intent; in multi mode back asks before leaving and saving a card
     * does not close the screen.
     */
    boolean multiFlashcard;
    Switch _switch;
    Boolean Show = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the views inflated below use it.
        setTheme(app.getTheme(getApplicationContext()));
        // Extras are read without a null check, so callers must start this activity with an extras
        // bundle carrying multiFlashcard.
        multiFlashcard = getIntent().getExtras().getBoolean("multiFlashcard");
        // The static list may still hold cards from an earlier instance, so it is emptied before
        // the adapter is attached further down.
        arrayFlashCard.clear();
        setContentView(R.layout.fragment_add_custom_query);
        btnSubmit = (AppCompatButton) findViewById(R.id.fragment_add_custom_query_btnSubmit);
        _switch = (Switch) findViewById(R.id.fragment_add_custom_query_switch);
        Button btnAdd = (Button) findViewById(R.id.fragment_add_custom_query_btnAdd);
        final Button btnChild = (Button) findViewById(R.id.fragment_add_custom_query_btnChild);
        final Button btnGroup = (Button) findViewById(R.id.fragment_add_custom_query_btnGroup);
        txtTitle = (EditText) findViewById(R.id.fragment_add_custom_edit_title);
        txtQuery = (EditText) findViewById(R.id.fragment_add_custom_query_txtQuery);
        txtAnswer1 = (EditText) findViewById(R.id.fragment_add_custom_query_txtAnswer);
        txtAnswer2 = (EditText) findViewById(R.id.fragment_add_custom_query_txtAnswer2);
        txtAnswer3 = (EditText) findViewById(R.id.fragment_add_custom_query_txtAnswer3);
        txtAnswer4 = (EditText) findViewById(R.id.fragment_add_custom_query_txtAnswer4);
        btnAttachAnswer1 = (AppCompatImageView) findViewById(R.id.fragment_add_custom_query_btnAttachAnswer);
        btnAttachAnswer2 = (AppCompatImageView) findViewById(R.id.fragment_add_custom_query_btnAttachAnswer2);
        btnAttachAnswer3 = (AppCompatImageView) findViewById(R.id.fragment_add_custom_query_btnAttachAnswer3);
        btnAttachAnswer4 = (AppCompatImageView) findViewById(R.id.fragment_add_custom_query_btnAttachAnswer4);
        btnAttachQuery = (AppCompatImageView) findViewById(R.id.fragment_add_custom_query_btnAttachQuery);
        btnImgQuery = (AppCompatImageView) findViewById(R.id.fragment_add_custom_imgQuery);
        btnRecordQuery = (AppCompatImageView) findViewById(R.id.fragment_add_custom_imgRecordQuery);
        btnImgAnswer1 = (AppCompatImageView) findViewById(R.id.fragment_add_custom_imgAnswer);
        btnImgAnswer2 = (AppCompatImageView) findViewById(R.id.fragment_add_custom_imgAnswer2);
        btnImgAnswer3 = (AppCompatImageView) findViewById(R.id.fragment_add_custom_imgAnswer3);
        btnImgAnswer4 = (AppCompatImageView) findViewById(R.id.fragment_add_custom_imgAnswer4);
        btnRecordAnswer1 = (AppCompatImageView) findViewById(R.id.fragment_add_custom_imgRecordAnswer);
        btnRecordAnswer2 = (AppCompatImageView) findViewById(R.id.fragment_add_custom_imgRecordAnswer2);
        btnRecordAnswer3 = (AppCompatImageView) findViewById(R.id.fragment_add_custom_imgRecordAnswer3);
        btnRecordAnswer4 = (AppCompatImageView) findViewById(R.id.fragment_add_custom_imgRecordAnswer4);
        rlAnswer1 = (RelativeLayout) findViewById(R.id.fragment_add_custom_rlAnswer1);
        rlAnswer2 = (RelativeLayout) findViewById(R.id.fragment_add_custom_rlAnswer2);
        rlAnswer3 = (RelativeLayout) findViewById(R.id.fragment_add_custom_rlAnswer3);
        rlAnswer4 = (RelativeLayout) findViewById(R.id.fragment_add_custom_rlAnswer4);
        llAnswer1 = (LinearLayout) findViewById(R.id.fragment_add_custom_llAnswer1);
        llAnswer2 = (LinearLayout) findViewById(R.id.fragment_add_custom_llAnswer2);
        llAnswer3 = (LinearLayout) findViewById(R.id.fragment_add_custom_llAnswer3);
        llAnswer4 = (LinearLayout) findViewById(R.id.fragment_add_custom_llAnswer4);
        final TextView txtOtherSettings = (TextView) findViewById(R.id.fragment_add_custom_txtOtherSettings);
        // Optional prefill: a caller can pass the query and first answer text; missing keys leave
        // the fields empty.
        txtQuery.setText(getIntent().getExtras().getString("txtQuery", ""));
        txtAnswer1.setText(getIntent().getExtras().getString("txtAnswer", ""));
        recyclerView = (RecyclerView) findViewById(R.id.fragment_add_custom_query_recyclerView);
        dbMain _dbMain = new dbMain(getApplicationContext());
        db = _dbMain.getWritableDatabase();
        // The "group" setting supplies the user value for every inserted row, defaulting to 1 when
        // it was never stored.
        idUser = getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("group", 1);
        // On API 23 and above the request is made only when RECORD_AUDIO is missing, yet it asks
        // for WRITE_EXTERNAL_STORAGE as well; the answer arrives in onRequestPermissionsResult
        // under code 12 with RECORD_AUDIO at position 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 12);
            } else {
                Log.d("Home", "Already granted access");
            }
        }
        // The list was emptied earlier in this method, so at creation this takes the GONE branch
        // and the submit button starts hidden.
        if (arrayFlashCard.size() > 0) {
            btnSubmit.setVisibility(View.VISIBLE);
        } else {
            btnSubmit.setVisibility(View.GONE);
        }
        // Starts in the one-answer layout, matching the initial value 0 of the mode field.
        changeMode(0);
        txtOtherSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(activityAddCustomQuery.this, view);//Creating the instance of PopupMenu
                popup.getMenuInflater().inflate(R.menu.menu_custom_query_other_settings, popup.getMenu());//Inflating the Popup using xml file

//registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                        // Each menu item maps to one mode value; the field is updated as well as
                        // the layout so add() passes the chosen layout to the card.
                        if (item.getItemId() == R.id.item_custom_query_1_answer) {
                            mode = 0;
                            changeMode(mode);
                        } else if (item.getItemId() == R.id.item_custom_query_0_answer) {
                            mode = 1;
                            changeMode(mode);
                        } else if (item.getItemId() == R.id.item_custom_query_2_answer) {
                            mode = 2;
                            changeMode(mode);
                        } else if (item.getItemId() == R.id.item_custom_query_4_answer) {
                            mode = 3;
                            changeMode(mode);
                        }
                        return true;
                    }
                });

                popup.show();//showing popup menu
            }
        });
        btnChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subgroup dialog is scoped to the current group; idGroup is still 0 if no
                // group has been picked yet.
                final dialog_child _dialog_child = new dialog_child(activityAddCustomQuery.this);
                _dialog_child.idGroup = idGroup;
                _dialog_child.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // selectChild_flashcard stays null when the dialog closes without a
                        // choice, so the previous subgroup, its label and its name are kept.
                        if (_dialog_child.selectChild_flashcard != null) {
                            btnChild.setText(getString(R.string.subGroup) + _dialog_child.selectChild_flashcard.name);
                            idChild = _dialog_child.selectChild_flashcard.idChild;
                            nameChild = _dialog_child.selectChild_flashcard.name;
                        }
                    }
                });
                _dialog_child.show();
            }
        });
        btnGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final dialog_group _dialog_group = new dialog_group(activityAddCustomQuery.this);
                _dialog_group.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // A new group makes the old subgroup meaningless, so the subgroup is
                        // switched to the first child the database returns for that group, or
                        // reset to id 0, no name and a bare label when the group has none.
                        if (_dialog_group.selectChild_flashcard != null) {
                            btnGroup.setText(getString(R.string.group) + _dialog_group.selectChild_flashcard.name);
                            idGroup = _dialog_group.selectChild_flashcard.id;
                            nameGroupPublic = _dialog_group.selectChild_flashcard.name;
                            final ArrayList<Child_flashcard> m_arrayChild = dbMain.getAllChild(getApplicationContext(), idGroup);
                            if (m_arrayChild.size() > 0) {
                                btnChild.setText(getString(R.string.subGroup) + m_arrayChild.get(0).name);
                                idChild = m_arrayChild.get(0).idChild;
                                nameChild = m_arrayChild.get(0).name;
                            } else{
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


        btnAttachAnswer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot goes into the shared field before the menu opens; the menu callback and
                // any picker or recorder it starts read index later to know which answer to fill.
                index = 0;
                final PopupMenu popup = new PopupMenu(activityAddCustomQuery.this, view);//Creating the instance of PopupMenu
                // Item ids drive the callback below: 1 pick image, 2 remove image, 3 choose sound,
                // 4 remove sound. Each row adds either the add or the remove entry depending on
                // whether the slot already holds a value, so the menu has exactly two entries,
                // image first by order.
                if (mCropImageUri_answer[index] != null && !mCropImageUri_answer[index].toString().equals("")) {
                    popup.getMenu().add(Menu.FIRST, 2, 1, getString(R.string.removeImage));
                } else {
                    popup.getMenu().add(Menu.FIRST, 1, 1, getString(R.string.image));
                }
                if (pach_music_answer[index] != null && !pach_music_answer[index].toString().equals("")) {
                    popup.getMenu().add(Menu.FIRST, 4, 2, getString(R.string.removeSound));
                } else {
                    popup.getMenu().add(Menu.FIRST, 3, 2, getString(R.string.sound));
                }

//registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == 1) {
                            setAnswerImage();
                        } else if (item.getItemId() == 2) {
                            // Removing only clears the stored value and restores the empty icon;
                            // nothing is deleted from storage.
                            mCropImageUri_answer[index] = null;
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

                popup.show();//showing popup menu
            }
        });
        // Same popup as the first answer button, acting on slot 1 and on the second row's icons.
        btnAttachAnswer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 1;
                final PopupMenu popup = new PopupMenu(activityAddCustomQuery.this, view);//Creating the instance of PopupMenu
                if (mCropImageUri_answer[index] != null && !mCropImageUri_answer[index].toString().equals("")) {
                    popup.getMenu().add(Menu.FIRST, 2, 1, getString(R.string.removeImage));
                } else {
                    popup.getMenu().add(Menu.FIRST, 1, 1, getString(R.string.image));
                }
                if (pach_music_answer[index] != null && !pach_music_answer[index].toString().equals("")) {
                    popup.getMenu().add(Menu.FIRST, 4, 2, getString(R.string.removeSound));
                } else {
                    popup.getMenu().add(Menu.FIRST, 3, 2, getString(R.string.sound));
                }

//registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == 1) {
                            setAnswerImage();
                        } else if (item.getItemId() == 2) {
                            mCropImageUri_answer[index] = null;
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

                popup.show();//showing popup menu
            }
        });
        // Same popup for slot 2.
        btnAttachAnswer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 2;
                final PopupMenu popup = new PopupMenu(activityAddCustomQuery.this, view);//Creating the instance of PopupMenu
                if (mCropImageUri_answer[index] != null && !mCropImageUri_answer[index].toString().equals("")) {
                    popup.getMenu().add(Menu.FIRST, 2, 1, getString(R.string.removeImage));
                } else {
                    popup.getMenu().add(Menu.FIRST, 1, 1, getString(R.string.image));
                }
                if (pach_music_answer[index] != null && !pach_music_answer[index].toString().equals("")) {
                    popup.getMenu().add(Menu.FIRST, 4, 2, getString(R.string.removeSound));
                } else {
                    popup.getMenu().add(Menu.FIRST, 3, 2, getString(R.string.sound));
                }

//registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == 1) {
                            setAnswerImage();
                        } else if (item.getItemId() == 2) {
                            mCropImageUri_answer[index] = null;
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

                popup.show();//showing popup menu
            }
        });
        // Same popup for slot 3.
        btnAttachAnswer4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 3;
                final PopupMenu popup = new PopupMenu(activityAddCustomQuery.this, view);//Creating the instance of PopupMenu
                if (mCropImageUri_answer[index] != null && !mCropImageUri_answer[index].toString().equals("")) {
                    popup.getMenu().add(Menu.FIRST, 2, 1, getString(R.string.removeImage));
                } else {
                    popup.getMenu().add(Menu.FIRST, 1, 1, getString(R.string.image));
                }
                if (pach_music_answer[index] != null && !pach_music_answer[index].toString().equals("")) {
                    popup.getMenu().add(Menu.FIRST, 4, 2, getString(R.string.removeSound));
                } else {
                    popup.getMenu().add(Menu.FIRST, 3, 2, getString(R.string.sound));
                }

//registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == 1) {
                            setAnswerImage();
                        } else if (item.getItemId() == 2) {
                            mCropImageUri_answer[index] = null;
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

                popup.show();//showing popup menu
            }
        });
        // Same item ids as the answer menus, but acting on the query image and sound fields rather
        // than an indexed slot, so index is left as it was.
        btnAttachQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final PopupMenu popup = new PopupMenu(activityAddCustomQuery.this, view);//Creating the instance of PopupMenu
                if (mCropImageUri_query != null && !mCropImageUri_query.toString().equals("")) {
                    popup.getMenu().add(Menu.FIRST, 2, 1, getString(R.string.removeImage));
                } else {
                    popup.getMenu().add(Menu.FIRST, 1, 1, getString(R.string.image));
                }
                if (pach_music_query != null && !pach_music_query.toString().equals("")) {
                    popup.getMenu().add(Menu.FIRST, 4, 2, getString(R.string.removeSound));
                } else {
                    popup.getMenu().add(Menu.FIRST, 3, 2, getString(R.string.sound));
                }

//registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == 1) {
                            setQueryImage();
                        } else if (item.getItemId() == 2) {
                            mCropImageUri_query = null;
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

                popup.show();//showing popup menu
            }
        });
        // Tapping a filled image opens the cropper again on the stored crop result so it can be
        // re-cropped; an empty slot starts a fresh pick instead.
        btnImgAnswer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 0;
                if (mCropImageUri_answer[index] != null && !mCropImageUri_answer[index].toString().equals("")) {
                    startCropImageActivity(mCropImageUri_answer[index]);
                } else {
                    setAnswerImage();
                }
            }
        });
        btnImgAnswer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 1;
                if (mCropImageUri_answer[index] != null && !mCropImageUri_answer[index].toString().equals("")) {
                    startCropImageActivity(mCropImageUri_answer[index]);
                } else {
                    setAnswerImage();
                }
            }
        });
        btnImgAnswer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 2;
                if (mCropImageUri_answer[index] != null && !mCropImageUri_answer[index].toString().equals("")) {
                    startCropImageActivity(mCropImageUri_answer[index]);
                } else {
                    setAnswerImage();
                }
            }
        });
        btnImgAnswer4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 3;
                if (mCropImageUri_answer[index] != null && !mCropImageUri_answer[index].toString().equals("")) {
                    startCropImageActivity(mCropImageUri_answer[index]);
                } else {
                    setAnswerImage();
                }
            }
        });
        // Query counterpart of the answer image buttons; setQueryImage sets status_add to false so
        // the result lands on the query.
        btnImgQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCropImageUri_query != null && !mCropImageUri_query.toString().equals("")) {
                    startCropImageActivity(mCropImageUri_query);
                } else {
                    setQueryImage();
                }
            }
        });
        // Record buttons skip the add/remove menu and always open the sound choice, so a new sound
        // replaces any earlier one for the slot.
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
        btnRecordQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setQueryRecord();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The duplicate check uses the typed title, or the raw query text when the title
                // is empty. add() also falls back to the query, but through Html.fromHtml, so the
                // checked and the stored title can differ when the query contains markup.
                final String _title;
                if (txtTitle.getText().toString().length() > 0) {
                    _title = txtTitle.getText().toString();
                } else {
                    _title = txtQuery.getText().toString();
                }
                // When dbMain.getDuplication reports the title, add() runs only after the user
                // confirms; choosing no leaves the form untouched.
                if (dbMain.getDuplication(getApplicationContext(), _title)) {
                    new AlertDialog.Builder(activityAddCustomQuery.this)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.duplication))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    add();
                                }
                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                } else {
                    add();
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so the user cannot interact with the screen until the batch
                // finishes and the dialog is cancelled.
                final ProgressDialog _progressDialog = new ProgressDialog(activityAddCustomQuery.this);
                _progressDialog.setCancelable(false);
                _progressDialog.setTitle(getString(R.string.pleaseWait));
                _progressDialog.show();
                // The click already runs on the main thread, so runOnUiThread executes at once;
                // the 100 ms postDelayed is what defers the work, letting the progress dialog show
                // before compression, copying and inserts occupy the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // All attachment icons go back to their empty state before the
                                // batch is written.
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

                                final Random rnd = new Random();
                                // Cards are handled in list order; for each, its media fields are
                                // renamed to generated files and its row is inserted before moving
                                // to the next card.
                                for (int i = 0; i < arrayFlashCard.size(); i++) {
                                    for (int j = 0; j < 4; j++) {
                                        if (arrayFlashCard.get(i).getAnswerImage(j) != null && !arrayFlashCard.get(i).getAnswerImage(j).equals("")) {
                                            String patch = arrayFlashCard.get(i).getAnswerImage(j).toString();
                                            // The name is the numeric sum of the clock and the
                                            // random draw, because long plus int is evaluated
                                            // before the string is appended: a clock of 1000 and a
                                            // draw of 234 give "1234.jpg". image_answer is
                                            // overwritten per slot, so it ends holding the name
                                            // from the last filled slot.
                                            arrayFlashCard.get(i).image_answer = System.currentTimeMillis() + rnd.nextInt(999999999) + ".jpg";
                                            arrayFlashCard.get(i).setAnswerImage(j, arrayFlashCard.get(i).image_answer);
                                            imageSize _imageSize = new imageSize(getApplicationContext());
                                            // compressImage receives the path captured before the
                                            // rename together with the new name.
                                            _imageSize.compressImage(patch, arrayFlashCard.get(i).image_answer);
                                        }
                                    }
                                    // The query image gets the same rename-and-compress step; its
                                    // original path is read before the field is overwritten.
                                    if (arrayFlashCard.get(i).image_query != null && !arrayFlashCard.get(i).image_query.equals("")) {
                                        String patch = arrayFlashCard.get(i).image_query.toString();
                                        arrayFlashCard.get(i).image_query = System.currentTimeMillis() + rnd.nextInt(999999999) + ".jpg";

                                        arrayFlashCard.get(i).setQueryImage(arrayFlashCard.get(i).image_query);
                                        imageSize _imageSize = new imageSize(getApplicationContext());
                                        _imageSize.compressImage(patch, arrayFlashCard.get(i).image_query);
                                    }
                                    // The first IOException on any answer sound blanks
                                    // sound_answer and stops this loop, so later slots of the same
                                    // card are not processed; the card is still inserted.
                                    for (int j = 0; j < 4; j++) {
                                        try {
                                            if (arrayFlashCard.get(i).getAnswerSound(j) != null && !arrayFlashCard.get(i).getAnswerSound(j).equals("")) {
                                                String name = System.currentTimeMillis() + rnd.nextInt(999999999) + ".mp3";
                                                // The card's slot is switched to the generated name
                                                // only after saveSoundToMemory returns without
                                                // throwing.
                                                app.saveSoundToMemory(getApplicationContext(), arrayFlashCard.get(i).getAnswerSound(j), name);
                                                arrayFlashCard.get(i).setAnswerSound(j, name);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            arrayFlashCard.get(i).sound_answer = "";
                                            break;
                                        }
                                    }
                                    // A failed query sound copy blanks sound_query, and the card
                                    // is still inserted without it.
                                    try {
                                        if (arrayFlashCard.get(i).sound_query != null && !arrayFlashCard.get(i).sound_query.equals("")) {
                                            String name = System.currentTimeMillis() + rnd.nextInt(999999999) + ".mp3";
                                            app.saveSoundToMemory(getApplicationContext(), arrayFlashCard.get(i).sound_query, name);
                                            arrayFlashCard.get(i).setQuerySound(name);
                                            arrayFlashCard.get(i).sound_query = name;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        arrayFlashCard.get(i).sound_query = "";
                                    }
                                    int PrimaryId = 0;
                                    int max = 0;
                                    // One aggregate row: MaxId is the largest id in the whole
                                    // table, and maxIdChild is one past the largest id_query for
                                    // this card's subgroup and group, or 0 when that pair has no
                                    // rows yet, since NULL + 1 stays NULL and ifnull turns it into
                                    // 0. Example: ids up to 41 and id_query values 0 to 6 for the
                                    // pair give id 42 after the increment below and id_query 7.
                                    Cursor cursor2 = db.rawQuery("SELECT max(id) as MaxId,ifnull((select max (id_query) from tblQuery where idChild =" + arrayFlashCard.get(i).idChild + " and public_group=" + arrayFlashCard.get(i).idGroupPublic + ")+1,0) as maxIdChild  FROM tblQuery", null);
                                    if (cursor2.moveToFirst()) {
                                        // The aggregate query yields exactly one row, so the loop
                                        // body runs once.
                                        do {
                                            PrimaryId = cursor2.getInt(cursor2.getColumnIndex("MaxId"));
                                            max = cursor2.getInt(cursor2.getColumnIndex("maxIdChild"));
                                        } while (cursor2.moveToNext());
                                    }
                                    cursor2.close();
                                     // The primary key is assigned here as one past the current
                                     // maximum rather than left to the database.
                                     PrimaryId = PrimaryId + 1;
                                    // Seconds since the epoch, cast to int; time and start receive
                                    // the same value for a new card.
                                    int time = (int) (System.currentTimeMillis() / 1000L);
                                    ContentValues values_add = new ContentValues();
                                    values_add.put("id", PrimaryId);
                                    // New rows start at level 1 with section, classroom and lesson
                                    // set to 0.
                                    values_add.put(dbMain.level, 1);
                                    values_add.put(dbMain.section, 0);
                                    values_add.put(dbMain.classroom, 0);
                                    values_add.put(dbMain.lesson, 0);
                                    values_add.put("id_query", max);
                                    values_add.put(dbMain.query, arrayFlashCard.get(i).getQuery());
                                    values_add.put(dbMain.answer, arrayFlashCard.get(i).getAnswer());
                                    values_add.put(dbMain.time, time);
                                    values_add.put(dbMain.start, time);
                                    values_add.put("title", arrayFlashCard.get(i).query_title);
                                    values_add.put("idChild", arrayFlashCard.get(i).idChild);
                                    values_add.put(dbMain.user, idUser);
                                    values_add.put("public_group",arrayFlashCard.get(i).idGroupPublic);
                                    db.insert(dbMain.tblName, null, values_add);

                                }

                                Toast.makeText(getApplicationContext(), getString(R.string.addNewFlashCard), Toast.LENGTH_LONG).show();
                                // After the batch is stored MainActivity is started; this code
                                // does not finish the activity or empty the pending list.
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(i);
                                _progressDialog.cancel();
                            }
                        }, 100);
                    }
                });


            }
        });
        _adapter_Recycler = new adapter_Recycler_customQuery(arrayFlashCard, activityAddCustomQuery.this);
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activityAddCustomQuery.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(_adapter_Recycler);
        recyclerView.setNestedScrollingEnabled(false);
        // Removes only the in-memory card; any row addFlashcard already inserted for it stays in
        // the database.
        _adapter_Recycler.setOnClickListener(new adapter_Recycler_customQuery.OnClickListener() {
            @Override
            public void onClick(final int posation, View view) {
                new AlertDialog.Builder(activityAddCustomQuery.this)
                        .setTitle(getString(R.string.removeFlashcard))
                        .setMessage(getString(R.string.doYouWantRemoveFlashcard))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with delete

                                arrayFlashCard.remove(posation);
                                // notifyDataSetChanged rebinds every row, so positions that
                                // shifted after the removal are refreshed too.
                                _adapter_Recycler.notifyDataSetChanged();
                                if (arrayFlashCard.size() > 0) {
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * Sets the query sound either by picking an existing mp3 under /sdcard or by recording one.
     * Both paths only store a file path in pach_music_query and turn the mic icon green; the file
     * is copied into app storage later, when the card is saved.
     */
    public void setQueryRecord() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.loadSound))
                .setMessage(getString(R.string.oneWeyForChoiceSound))
                .setPositiveButton(getString(R.string.selectSound), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DialogProperties properties = new DialogProperties();
                        // Single-file selection limited to the mp3 extension, starting from
                        // /sdcard.
                        properties.selection_mode = DialogConfigs.SINGLE_MODE;
                        properties.selection_type = DialogConfigs.FILE_SELECT;
                        properties.root = new File("/sdcard");
                        properties.error_dir = new File("/sdcard");
                        properties.extensions = new String[]{"mp3"};
                        FilePickerDialog dialog = new FilePickerDialog(activityAddCustomQuery.this, properties);
                        dialog.setTitle("Select a File .mp3");

                        dialog.setDialogSelectionListener(new DialogSelectionListener() {
                            @Override
                            public void onSelectedFilePaths(String[] files) {
                                // An empty selection array means no file was chosen; the previous
                                // path is kept and a toast tells the user.
                                if(files.length>0){
                                    String FilePath = files[0];
                                    pach_music_query = FilePath;
                                    btnRecordQuery.setImageResource(R.drawable.ic_av_mic_green);
                                }else{
                                    Toast.makeText(getApplicationContext(), getString(R.string.doNotSelectSound), Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                        dialog.show();
                    }
                }).setNegativeButton(getString(R.string.recourdSound), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final dialogReecordAudio _dialogReecordAudio = new dialogReecordAudio(activityAddCustomQuery.this);
                _dialogReecordAudio.show();
                // The listener is attached after show(), which still works because it only fires
                // on dismissal. Only when the recording dialog's mode is 0 is its pach taken as
                // the query sound; any other value leaves the field unchanged.
                _dialogReecordAudio.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (_dialogReecordAudio.mode == 0) {
                            pach_music_query = _dialogReecordAudio.pach;
                            btnRecordQuery.setImageResource(R.drawable.ic_av_mic_green);
                        }
                    }
                });
            }
        }).show();
    }

    /**
     * Same two-way choice as setQueryRecord, but the chosen path goes into pach_music_answer at
     * the current index and that slot's record icon turns green.
     */
    public void setAnswerRecord() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.loadSound))
                .setMessage(getString(R.string.oneWeyForChoiceSound))
                .setPositiveButton(getString(R.string.selectSound), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DialogProperties properties = new DialogProperties();
                        properties.selection_mode = DialogConfigs.SINGLE_MODE;
                        properties.selection_type = DialogConfigs.FILE_SELECT;
                        properties.root = new File("/sdcard");
                        properties.error_dir = new File("/sdcard");
                        properties.extensions = new String[]{"mp3"};
                        FilePickerDialog dialog = new FilePickerDialog(activityAddCustomQuery.this, properties);
                        dialog.setTitle("Select a File .mp3");

                        dialog.setDialogSelectionListener(new DialogSelectionListener() {
                            @Override
                            public void onSelectedFilePaths(String[] files) {
                                if(files.length>0){
                                    String FilePath = files[0];
                                    // index is read when the file is chosen, so it still has to
                                    // name the slot whose button opened this dialog.
                                    pach_music_answer[index] = FilePath;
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
                                }else{
                                    Toast.makeText(getApplicationContext(), getString(R.string.doNotSelectSound), Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                        dialog.show();
                    }
                }).setNegativeButton(getString(R.string.recourdSound), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final dialogReecordAudio _dialogReecordAudio = new dialogReecordAudio(activityAddCustomQuery.this);
                _dialogReecordAudio.show();
                _dialogReecordAudio.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // As for the query, only a recording dialog mode of 0 fills the slot; the
                        // switch then marks the record icon of the slot in index.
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
        }).show();
    }

    /**
     * Shows the answer rows a layout needs and resets the text, icons and stored image and sound
     * of the rows it hides, so hidden slots carry nothing into the next card. All rows are made
     * visible first and each case then hides what it must; mode 3 has no case, so all four rows
     * stay visible and nothing is cleared. Slot 0 is cleared only by mode 1.
     */
    public void changeMode(int mode) {
        rlAnswer1.setVisibility(View.VISIBLE);
        rlAnswer2.setVisibility(View.VISIBLE);
        rlAnswer3.setVisibility(View.VISIBLE);
        rlAnswer4.setVisibility(View.VISIBLE);
        llAnswer1.setVisibility(View.VISIBLE);
        llAnswer2.setVisibility(View.VISIBLE);
        llAnswer3.setVisibility(View.VISIBLE);
        llAnswer4.setVisibility(View.VISIBLE);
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

                // Clearing the EditTexts matters because add() reads all four text fields into
                // answer regardless of which rows are visible.
                txtAnswer2.setText("");
                txtAnswer3.setText("");
                txtAnswer4.setText("");
                mCropImageUri_answer[1] = null;
                pach_music_answer[1] = "";
                answer[1] = "";
                answerExample[1] = "";
                mCropImageUri_answer[2] = null;
                pach_music_answer[2] = "";
                answer[2] = "";
                answerExample[2] = "";
                mCropImageUri_answer[3] = null;
                pach_music_answer[3] = "";
                answer[3] = "";
                answerExample[1] = "";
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


                mCropImageUri_answer[1] = null;
                pach_music_answer[1] = "";
                answer[1] = "";
                answerExample[1] = "";
                mCropImageUri_answer[2] = null;
                pach_music_answer[2] = "";
                answer[2] = "";
                answerExample[2] = "";
                mCropImageUri_answer[3] = null;
                pach_music_answer[3] = "";
                answer[3] = "";
                answerExample[3] = "";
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

                answerExample[2] = "";
                mCropImageUri_answer[2] = null;
                pach_music_answer[2] = "";
                answer[2] = "";
                answerExample[3] = "";
                mCropImageUri_answer[3] = null;
                pach_music_answer[3] = "";
                answer[3] = "";
                break;
        }
    }

    /**
     * status_add is set before the pick starts because onActivityResult is shared by both image
     * targets and uses the flag to store the crop on answer slot index.
     */
    public void setAnswerImage() {
        status_add = true;
        CropImage.startPickImageActivity(activityAddCustomQuery.this);
    }

    /**
     * Same pick flow as setAnswerImage, with status_add false so the crop result becomes the query
     * image.
     */
    public void setQueryImage() {
        status_add = false;
        CropImage.startPickImageActivity(activityAddCustomQuery.this);
    }

    /**
     * In multi-card mode back asks first: the positive button keeps the user here, the negative
     * one starts MainActivity without finishing this activity. In single-card mode back behaves
     * normally, which addFlashcard relies on to close the screen after saving.
     */
    @Override
    public void onBackPressed() {
        if (multiFlashcard) {
            new android.app.AlertDialog.Builder(activityAddCustomQuery.this)
                    .setTitle(getString(R.string.wantToReturnMain))
                    .setPositiveButton(getString(R.string.NoContinue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setNegativeButton(getString(R.string.exits), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);

                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles two chained results: the chooser result from startPickImageActivity, which opens the
     * cropper on the picked URI, and then the cropper result, stored on answer slot index or on
     * the query according to status_add.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // index and status_add are read now, so another answer button pressed between pick
                // and crop would redirect the result.
                if (status_add) {
                    mCropImageUri_answer[index] = resultUri;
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
                    mCropImageUri_query = resultUri;
                    btnImgQuery.setImageResource(R.drawable.ic_image_camera_alt_green);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A failed crop leaves the slot's previous value and icon as they were.
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
        // Only RESULT_OK continues; a cancelled pick does nothing.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Requested only on API 23 and above; the pick continues in
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                }
            } else {
                startCropImageActivity(imageUri);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Result of the request made in onCreate, where RECORD_AUDIO sits at position 1, so
        // grantResults[1] is compared with 0, the value of PERMISSION_GRANTED; the storage result
        // at position 0 does not affect the outcome. Refusal shows a toast and closes the
        // activity.
        if (requestCode == 12) {
            // An interrupted request returns fewer than two results; that case is only logged and
            // the screen stays open.
            if (grantResults.length < 2) {
                Log.d("Home", "Permission request interrupted");
            } else if (grantResults[1] == 0) {
                Log.d("Home", "Permission Granted");
            } else {
                Log.d("Home", "Permission Failed");
                Toast.makeText(getApplicationContext(), "You must allow permission record audio to your mobile device.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        else if (requestCode == 2011) {

            // On grant the chooser starts again from the beginning, since the picked URI was a
            // local in onActivityResult and was not kept.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(this);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
        // This block runs for permission results other than the two request codes above. It
        // reopens the crop screen for the current target (answer slot index or query) when an
        // image is already set and the first permission was granted. Otherwise it shows the cancel
        // toast.
        else if (status_add) {
            if (mCropImageUri_answer[index] != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri_answer[index]);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        } else {
            if (mCropImageUri_query != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri_query);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stores the newest card, the last element of arrayFlashCard, in tblQuery and queues its media
     * for upload, so it must run after add() has appended the card. Like the submit pass it
     * renames images and sounds to generated files and rewrites the card's fields, but it also
     * records each produced file's path in the upload dialog, with mode 0 for images and 1 for
     * sounds, and writes modeFlashcard. The same 100 ms deferral lets the progress dialog appear
     * first.
     */
    public void addFlashcard() {
        final ProgressDialog _progressDialog = new ProgressDialog(activityAddCustomQuery.this);
        _progressDialog.setCancelable(false);
        _progressDialog.setTitle(getString(R.string.pleaseWait));
        _progressDialog.show();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      // Created first so each media step can append to its link and mode lists,
                      // which stay index-aligned: arraMode entry k gives the kind of file at
                      // arryLink entry k.
                      final dialog_upload _dialog_upload = new dialog_upload(activityAddCustomQuery.this);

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

                        final Random rnd = new Random();
                        // Expects a non-empty list; add() appends the card just before calling
                        // this method.
                        int i = arrayFlashCard.size() - 1;

                        for (int j = 0; j < 4; j++) {
                            if (arrayFlashCard.get(i).getAnswerImage(j) != null && !arrayFlashCard.get(i).getAnswerImage(j).equals("")) {
                                String patch = arrayFlashCard.get(i).getAnswerImage(j).toString();
                                // Same naming as the submit pass: clock plus random draw summed as
                                // numbers, then ".jpg" appended.
                                arrayFlashCard.get(i).image_answer = (System.currentTimeMillis() + rnd.nextInt(999999999)) + ".jpg";
                                arrayFlashCard.get(i).setAnswerImage(j, arrayFlashCard.get(i).image_answer);
                                imageSize _imageSize = new imageSize(getApplicationContext());
                                _imageSize.compressImage(patch, arrayFlashCard.get(i).image_answer);
                                // The upload path is built from the generated name inside the
                                // media/images directory under /data/data and this app's package
                                // name.
                                _dialog_upload.arryLink.add("/data/data/" + getPackageName() + "/media/images/" + arrayFlashCard.get(i).image_answer);
                                _dialog_upload.arraMode.add(0);
                            }
                        }
                        if (arrayFlashCard.get(i).image_query != null && !arrayFlashCard.get(i).image_query.equals("")) {
                            String patch = arrayFlashCard.get(i).image_query.toString();
                            arrayFlashCard.get(i).image_query = (System.currentTimeMillis() + rnd.nextInt(999999999)) + ".jpg";

                            arrayFlashCard.get(i).setQueryImage(arrayFlashCard.get(i).image_query);
                            imageSize _imageSize = new imageSize(getApplicationContext());
                            _imageSize.compressImage(patch, arrayFlashCard.get(i).image_query);
                            // The query image joins the upload list with the same images directory
                            // and mode 0.
                            _dialog_upload.arryLink.add("/data/data/" + getPackageName() + "/media/images/" + arrayFlashCard.get(i).image_query);
                            _dialog_upload.arraMode.add(0);
                        }
                        for (int j = 0; j < 4; j++) {
                            try {
                                if (arrayFlashCard.get(i).getAnswerSound(j) != null && !arrayFlashCard.get(i).getAnswerSound(j).equals("")) {
                                    String name = (System.currentTimeMillis() + rnd.nextInt(999999999)) + ".mp3";
                                    app.saveSoundToMemory(getApplicationContext(), arrayFlashCard.get(i).getAnswerSound(j), name);
                                    arrayFlashCard.get(i).setAnswerSound(j, name);
                                    // Sounds use the media/sounds directory and mode 1, and are
                                    // added only after saveSoundToMemory returns without throwing.
                                    _dialog_upload.arryLink.add("/data/data/" + getPackageName() + "/media/sounds/" + name);
                                    _dialog_upload.arraMode.add(1);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                arrayFlashCard.get(i).sound_answer = "";
                                // The first failed answer sound blanks sound_answer and stops the
                                // loop; entries already added to the upload lists stay there.
                                break;
                            }
                        }
                        try {
                            if (arrayFlashCard.get(i).sound_query != null && !arrayFlashCard.get(i).sound_query.equals("")) {
                                String name = (System.currentTimeMillis() + rnd.nextInt(999999999)) + ".mp3";
                                app.saveSoundToMemory(getApplicationContext(), arrayFlashCard.get(i).sound_query, name);
                                arrayFlashCard.get(i).setQuerySound(name);
                                arrayFlashCard.get(i).sound_query = name;
                                _dialog_upload.arryLink.add("/data/data/" + getPackageName() + "/media/sounds/" +name);
                                _dialog_upload.arraMode.add(1);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed query sound copy is not added to the upload lists, and its
                            // field is blanked.
                            arrayFlashCard.get(i).sound_query = "";
                        }
                        int PrimaryId = 0;
                        int max = 0;
                        // Same id allocation as the submit pass: id one past the table's maximum,
                        // id_query one past the largest for this subgroup and group, or 0 for the
                        // pair's first card.
                        Cursor cursor2 = db.rawQuery("SELECT max(id) as MaxId,ifnull((select max (id_query) from tblQuery where idChild =" + arrayFlashCard.get(i).idChild + " and public_group=" + arrayFlashCard.get(i).idGroupPublic + ")+1,0) as maxIdChild  FROM tblQuery", null);
                        if (cursor2.moveToFirst()) {
                            do {
                                PrimaryId = cursor2.getInt(cursor2.getColumnIndex("MaxId"));
                                max = cursor2.getInt(cursor2.getColumnIndex("maxIdChild"));
                            } while (cursor2.moveToNext());
                        }
                        cursor2.close();
                        PrimaryId = PrimaryId + 1;
                        int time = (int) (System.currentTimeMillis() / 1000L);
                        ContentValues values_add = new ContentValues();
                        values_add.put("id", PrimaryId);
                        values_add.put(dbMain.level, 1);
                        values_add.put(dbMain.section, 0);
                        values_add.put(dbMain.classroom, 0);
                        values_add.put(dbMain.lesson, 0);
                        values_add.put("id_query", max);
                        values_add.put(dbMain.query, arrayFlashCard.get(i).getQuery());
                        values_add.put(dbMain.answer, arrayFlashCard.get(i).getAnswer());
                        values_add.put(dbMain.time, time);
                        values_add.put(dbMain.start, time);
                        values_add.put("title", arrayFlashCard.get(i).query_title);
                        values_add.put("idChild", arrayFlashCard.get(i).idChild);
                        // modeFlashcard as chosen by the switch in add(): 0 when checked, 1
                        // otherwise.
                        values_add.put("modeFlashcard", arrayFlashCard.get(i).modeFlashcard);
                        values_add.put(dbMain.user, idUser);
                        values_add.put("public_group", arrayFlashCard.get(i).idGroupPublic);
                        db.insert(dbMain.tblName, null, values_add);

                        // The upload dialog opens only when at least one media file was produced;
                        // in single-card mode its dismissal triggers the back navigation that
                        // closes the screen.
                        if (_dialog_upload.arryLink.size() > 0) {
                            _dialog_upload.isCreateLinkByFile=false;
                            // TimerTask serves here only as a Runnable and is never scheduled on a
                            // Timer; since this code already runs on the main thread,
                            // runOnUiThread executes it immediately.
                            runOnUiThread(new TimerTask() {
                                @Override
                                public void run() {
                                    _dialog_upload.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            if (!multiFlashcard) {
                                                onBackPressed();
                                            }
                                        }
                                    });
                                    _dialog_upload.show();

                                }
                            });

                        }

                        runOnUiThread(new TimerTask() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.addNewFlashCard), Toast.LENGTH_LONG).show();
                                // In single-card mode this reaches super.onBackPressed() through
                                // the override, which closes the screen after saving; with an
                                // upload dialog open, that happens when the dialog is dismissed.
                                // In multi-card mode the user stays to add more.
                                if(!multiFlashcard && _dialog_upload.arryLink.size() == 0) {
                                    onBackPressed();
                                }
                                // The progress dialog is cancelled last, after any upload dialog
                                // has been shown and the toast queued.
                                _progressDialog.cancel();
                            }
                        });
                    }
                }, 100);
            }
        });


    }

    /**
     * Opens the cropper on the given URI with default options; its result comes back to
     * onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Turns the form into a FlashCard, appends it to the pending list and saves it at once through
     * addFlashcard(). A card needs a title: an empty title is filled from the query text, and if
     * that is empty too nothing is added and a toast is shown. After the card is built the text,
     * icons and media fields are reset for the next card; group, subgroup and layout mode are
     * kept.
     */
    public void add() {
        FlashCard flashCard = new FlashCard();
        if (txtTitle.getText().toString().equals("")) {
            // Html.fromHtml drops markup, so a query of "<b>cat</b>" gives the title "cat"; the
            // empty-string prefix turns the Spanned result into a String.
            txtTitle.setText("" + Html.fromHtml(txtQuery.getText().toString()));
        }
        flashCard.query_title = txtTitle.getText().toString();
        if (!flashCard.query_title.equals("")) {


            // All four text fields are read whatever the layout; changeMode has already emptied
            // the hidden ones.
            answer[0] = txtAnswer1.getText().toString();
            answer[1] = txtAnswer2.getText().toString();
            answer[2] = txtAnswer3.getText().toString();
            answer[3] = txtAnswer4.getText().toString();
            flashCard.query = txtQuery.getText().toString();
            flashCard.idChild = idChild;
            // The card's id is set to the subgroup id as well as idChild.
            flashCard.id = idChild;
            flashCard.idGroupPublic = idGroup;
            flashCard.nameGroupPublic = nameGroupPublic;
            flashCard.nameChild = nameChild;
            String patchImageQuery = "";
            if (mCropImageUri_query != null) {
                patchImageQuery = mCropImageUri_query.toString();
            }
            int modeFlashcard;
            // A checked switch maps to modeFlashcard 0, unchecked to 1.
            if (_switch.isChecked()) {
                modeFlashcard = 0;
            } else {
                modeFlashcard = 1;
            }
            // The position argument is the list size before appending, which equals the index the
            // card gets in arrayFlashCard a few lines below.
            flashCard.addQuery(arrayFlashCard.size(), txtTitle.getText().toString(), "", txtQuery.getText().toString(), patchImageQuery, pach_music_query, mode, modeFlashcard);
            flashCard.addAnswer(answer, answerExample, mCropImageUri_answer, pach_music_answer);

            if (!txtQuery.getText().toString().equals("")) {

                // Looks up the level of an earlier card with this title for the same user and
                // copies it onto the card's level field; with no match it stays 0. The title is
                // bound as a LIKE pattern, so % or _ in it act as wildcards.
                Cursor cursor = db.rawQuery("SELECT * FROM tblQuery where user = " + idUser + " and title like ? limit 1",
                        new String[]{txtTitle.getText().toString()});
                int level = 0;
                if (cursor.moveToFirst()) {
                    do {
                        level = cursor.getInt(cursor.getColumnIndex("level"));
                    } while (cursor.moveToNext());
                }
                cursor.close();


                Show = false;
                flashCard.level = level;
            }
            // These single-value fields take the slot in index, the answer slot the user last
            // targeted, not necessarily slot 0.
            if (mCropImageUri_answer[index] != null) {
                flashCard.image_answer = mCropImageUri_answer[index].toString();
            }
            if (mCropImageUri_query != null) {
                flashCard.image_query = mCropImageUri_query.toString();
            }
            if (pach_music_answer != null) {
                flashCard.sound_answer = pach_music_answer[index];
            }
            if (pach_music_query != null) {
                flashCard.sound_query = pach_music_query;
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
            txtTitle.setText("");
            pach_music_query = null;

            // New arrays replace the old ones instead of clearing their entries, so whatever
            // addAnswer kept from the previous arrays is not altered by this reset; answer and
            // answerExample are reused and refilled on the next add.
            pach_music_answer = new String[4];
            mCropImageUri_answer = new Uri[4];
            mCropImageUri_query = null;

            // Appended before addFlashcard runs, because that method reads the last element of the
            // list.
            arrayFlashCard.add(flashCard);
            _adapter_Recycler.notifyDataSetChanged();
            if (arrayFlashCard.size() > 0) {
            }
            // Saves the card right away; it stays in the list for display and possible removal.
            addFlashcard();

        } else {
            // Reached only when both the title and the query text were empty.
            Toast.makeText(this, getString(R.string.titelNotNull), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
