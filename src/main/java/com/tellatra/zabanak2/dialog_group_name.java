/*
 * A dialog for creating or editing a public group. It fills its fields from groupPublic, lets the
 * user pick two country tags and a price from popup menus, writes the group to the local SQLite
 * table tblPublicGroup and then posts the same data to the server. Callers must assign groupPublic
 * (and isUpdate for an existing row) before the dialog is first shown, because onCreate reads them
 * through init. While the dialog is open, a timer watches a static flag on
 * activity_upload_group_image so that a newly uploaded image appears here. The server reply or a
 * network failure closes the dialog, and onStop cancels the timer and any pending request.
 */
package com.tellatra.zabanak2;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class dialog_group_name extends AppCompatDialog {
    /**
     * Group being edited; init replaces null with a new Group_public, and the menus and submit
     * write their choices straight into it.
     */
    public Group_public groupPublic;
    /**
     * Becomes true once submit passes the empty-name check, even if the later server call fails.
     */
    public boolean statuss = false;
    /**
     * Chooses between updating the row whose idPublicGroup equals groupPublic.id and inserting a
     * new row on submit.
     */
    public boolean isUpdate = false;
    TextView txtTag1;
    TextView txtTag2;
    TextView txtPrice;
    ImageView imageView;
    EditText editTextName;
    EditText editTextAbout;
    Switch switchPublic;
    OkHttpClient client;
    /**
     * Polling timer created in onCreate; it stays null until then, which the null checks in the
     * cleanup methods rely on.
     */
    Timer t;
    /**
     * Price table: each row holds the code sent to the server and stored in groupPublic.price
     * (index 0), plus two display labels (indexes 1 and 2) chosen by app.market; row 0 has an
     * empty code.
     */
    String[][] arrayPrice = {{"", "Free", "رایگان"},
            {"user_pkg1", "1$", "1000 تومان"},
            {"user_pkg2", "2$", "2000 تومان"},
            {"user_pkg3", "3$", "3000 تومان"},
            {"user_pkg4", "4$", "4000 تومان"},
            {"user_pkg5", "5$", "5000 تومان"},
            {"user_pkg6", "6$", "6000 تومان"},
            {"user_pkg7", "7$", "7000 تومان"},
            {"user_pkg8", "8$", "8000 تومان"},
            {"user_pkg9", "9$", "9000 تومان"},
            {"user_pkg10", "10$", "10000 تومان"},
            {"user_pkg11", "11$", "11000 تومان"},
            {"user_pkg12", "12$", "12000 تومان"},
            {"user_pkg13", "13$", "13000 تومان"},
            {"user_pkg14", "14$", "14000 تومان"},
            {"user_pkg15", "15$", "15000 تومان"},
            {"user_pkg16", "16$", "16000 تومان"},
            {"user_pkg17", "17$", "17000 تومان"},
            {"user_pkg18", "18$", "18000 تومان"},
            {"user_pkg19", "19$", "19000 تومان"},
            {"user_pkg20", "20$", "20000 تومان"},
            {"user_pkg21", "21$", "21000 تومان"},
            {"user_pkg22", "22$", "22000 تومان"},
            {"user_pkg23", "23$", "23000 تومان"},
            {"user_pkg24", "24$", "24000 تومان"},
            {"user_pkg25", "25$", "25000 تومان"},
            {"user_pkg26", "26$", "26000 تومان"},
            {"user_pkg27", "27$", "27000 تومان"},
            {"user_pkg28", "28$", "28000 تومان"},
            {"user_pkg29", "29$", "29000 تومان"},
            {"user_pkg30", "30$", "30000 تومان"},
            {"user_pkg31", "31$", "31000 تومان"},
            {"user_pkg32", "32$", "32000 تومان"},
            {"user_pkg33", "33$", "33000 تومان"},
            {"user_pkg34", "34$", "34000 تومان"},
            {"user_pkg35", "35$", "35000 تومان"},
            {"user_pkg36", "36$", "36000 تومان"},
            {"user_pkg37", "37$", "37000 تومان"},
            {"user_pkg38", "38$", "38000 تومان"},
            {"user_pkg39", "39$", "39000 تومان"},
            {"user_pkg40", "40$", "40000 تومان"}};

    public dialog_group_name(Context context) {
        // R.style.dialogAlert supplies the dialog theme for every instance.
        super(context, R.style.dialogAlert);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_group_name);
        setTitle(getContext().getString(R.string.nameGroup));
        final Button btnSubmit = (Button) findViewById(R.id.dialog_child_name_btnSubmit);
        Button btnCancel = (Button) findViewById(R.id.dialog_child_name_btnCancel);
        editTextName = (EditText) findViewById(R.id.dialog_child_name_editText);
        editTextAbout = (EditText) findViewById(R.id.dialog_child_name_editTextAbout);
        txtTag1 = (TextView) findViewById(R.id.dialog_group_name_txtTag1);
        txtTag2 = (TextView) findViewById(R.id.dialog_group_name_txtTag2);
        txtPrice = (TextView) findViewById(R.id.dialog_group_name_txtPrice);
        final LinearLayout btnTag1 = (LinearLayout) findViewById(R.id.dialog_group_name_btnTag1);
        final LinearLayout btnTag2 = (LinearLayout) findViewById(R.id.dialog_group_name_btnTag2);
        final LinearLayout btnPrice = (LinearLayout) findViewById(R.id.dialog_group_name_btnPrice);
        LinearLayout btnPublic = (LinearLayout) findViewById(R.id.dialog_group_name_btnPublic);
        imageView = (ImageView) findViewById(R.id.dialog_group_name_imageview);
        ImageView imageViewEdit = (ImageView) findViewById(R.id.dialog_group_name_imageview_edit);
        switchPublic = (Switch) findViewById(R.id.dialog_group_name_switchPublic);

        // poll for a newly uploaded group image
        t = new Timer();
        // The task runs on the Timer's own thread and not the UI thread, so view work is handed to
        // a main-looper Handler.
        t.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        if (activity_upload_group_image.isChange) {
                            // Clearing the shared flag here means each change is handled once, by
                            // whichever dialog's timer sees it first.
                            activity_upload_group_image.isChange = false;
                            Handler handler = new Handler(Looper.getMainLooper());
                            // The 500 ms delay runs the image update on the main thread a moment
                            // after the change is detected.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (imageView != null) {
                                        // The new URI is stored in groupPublic as well as shown,
                                        // so the next submit saves and uploads it.
                                        groupPublic.image = activity_upload_group_image.ImageUri;
                                        Glide.with(getContext()).
                                                load(activity_upload_group_image.ImageUri).into(imageView);
                                    }
                                }
                            }, 500);
                        }
                    }
                },
                0,      // run first occurrence immediatetly
                1000);  // run every second
        View.OnClickListener clickEditImage = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), activity_upload_group_image.class);
                // The upload screen gets id_group 0 when there is no group or its internet_status
                // is 0; otherwise it gets the group's server id.
                if (groupPublic == null) {
                    intent.putExtra("id_group", 0);
                } else {
                    if (groupPublic.internet_status == 0) {
                        intent.putExtra("id_group", 0);
                    } else {
                        intent.putExtra("id_group", groupPublic.id);
                    }
                }
                getContext().startActivity(intent);
            }
        };
        imageView.setOnClickListener(clickEditImage);
        imageViewEdit.setOnClickListener(clickEditImage);


        // Must follow the findViewById calls, because init writes into those views.
        init();

        btnPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row acts as a toggle, so tapping outside the switch still flips it.
                switchPublic.setChecked(!switchPublic.isChecked());
            }
        });

        btnTag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu item's id is its index in Country_flag.allCountry(), so the click
                // handler can look the country up again by item id.
                PopupMenu popupMenu = new PopupMenu(getContext(), btnTag1);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        txtTag1.setText("" + Country_flag.allCountry().get(item.getItemId()).Name);
                        // The tag keeps the country's smallName, while the label shows its Name;
                        // init later maps smallName back to Name.
                        groupPublic.tag1 = Country_flag.allCountry().get(item.getItemId()).smallName;
                        // Returning false leaves the click unconsumed; the text and tag are
                        // already set by then.
                        return false;
                    }
                });
                for (int i = 0; i < Country_flag.allCountry().size(); i++) {
                    popupMenu.getMenu().add(Menu.FIRST, i, i, "" + Country_flag.allCountry().get(i).Name);
                }

                popupMenu.show();
            }
        });

        btnTag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), btnTag2);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        txtTag2.setText("" + Country_flag.allCountry().get(item.getItemId()).Name);
                        groupPublic.tag2 = Country_flag.allCountry().get(item.getItemId()).smallName;
                        return false;
                    }
                });
                for (int i = 0; i < Country_flag.allCountry().size(); i++) {
                    popupMenu.getMenu().add(Menu.FIRST, i, i, "" + Country_flag.allCountry().get(i).Name);
                }

                popupMenu.show();
            }
        });

        btnPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), btnPrice);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Market 0 or 2 shows the index-2 label and market 1 the index-1 label;
                        // any other value leaves the text unchanged, but the code is still stored
                        // below.
                        if (app.market == 0 || app.market == 2) {
                            txtPrice.setText("" + arrayPrice[item.getItemId()][2]);
                        }
                        if (app.market == 1) {
                            txtPrice.setText("" + arrayPrice[item.getItemId()][1]);
                        }

                        // Choosing row 0 stores an empty code, so the group is sent with an empty
                        // price.
                        groupPublic.price = arrayPrice[item.getItemId()][0];
                        return false;
                    }
                });
                // The same market test picks each item's label, and the item id is again the row
                // index used by the click handler.
                for (int i = 0; i < arrayPrice.length; i++) {
                    if (app.market == 0 || app.market == 2) {
                        popupMenu.getMenu().add(Menu.FIRST, i, i, "" + arrayPrice[i][2]);
                    }
                    if (app.market == 1) {
                        popupMenu.getMenu().add(Menu.FIRST, i, i, "" + arrayPrice[i][1]);
                    }


                }

                popupMenu.show();
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name stops both the local write and the upload and shows a toast
                // instead.
                if (!editTextName.getText().toString().equals("")) {
                    statuss = true;
                    groupPublic.name = editTextName.getText().toString();
                    groupPublic.about = editTextAbout.getText().toString();

                    // Uses the database object held by the application, so this dialog neither
                    // opens nor closes it.
                    SQLiteDatabase db = ((AnalyticsApplication) getContext().getApplicationContext()).sq;
                    ContentValues value = new ContentValues();
                    value.put("name", groupPublic.name);
                    value.put("about", groupPublic.about);
                    // The "" + concatenation turns a null field into the text "null"; init checks
                    // for that text on the image when the group is loaded again.
                    value.put("tag1", "" + groupPublic.tag1);
                    value.put("tag2", "" + groupPublic.tag2);
                    value.put("price", "" + groupPublic.price);
                    value.put("image", "" + groupPublic.image);

                    if (switchPublic.isChecked()) {
                        value.put("is_public", 1);
                    } else {
                        value.put("is_public", 0);
                    }
                    value.put("image", "" + groupPublic.image);
                    // The local write finishes before the upload starts, so the row is saved even
                    // if the network call fails.
                    if (isUpdate) {
                        db.update("tblPublicGroup", value, "idPublicGroup=" + groupPublic.id, null);
                    } else {
                        db.insert("tblPublicGroup", null, value);
                    }


                    // The dialog closes only when the upload's callback runs, not here.
                    syncFlashCard();

                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.enterGroupName), Toast.LENGTH_SHORT).show();
                }
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Copies groupPublic into the views for editing, or creates an empty group when none was
     * given, so the other handlers can always write into groupPublic.
     */
    public void init() {
        if (groupPublic != null) {
            editTextName.setText("" + groupPublic.name);
            editTextAbout.setText("" + groupPublic.about);
            // Skips both a real null and the text "null" that submit stores for a missing image.
            if (groupPublic.image != null && !groupPublic.image.equals("null")) {
                Glide.with(getContext()).load(groupPublic.image).into(imageView);
            }


            // A tag that matches no country's smallName leaves the label at its layout default.
            for (int i = 0; i < Country_flag.allCountry().size(); i++) {
                if (groupPublic.tag1 != null) {
                    if (groupPublic.tag1.equals(Country_flag.allCountry().get(i).smallName)) {
                        txtTag1.setText("" + Country_flag.allCountry().get(i).Name);
                    }
                }
                if (groupPublic.tag2 != null) {
                    if (groupPublic.tag2.equals(Country_flag.allCountry().get(i).smallName)) {
                        txtTag2.setText("" + Country_flag.allCountry().get(i).Name);
                    }
                }
            }


            // A null price, or one matching no row, leaves txtPrice unchanged; for example, the
            // code user_pkg3 under market 1 shows "3$".
            for (int i = 0; i < arrayPrice.length; i++) {

                if (groupPublic.price != null) {
                    if (groupPublic.price.equals(arrayPrice[i][0])) {
                        if (app.market == 0 || app.market == 2) {
                            txtPrice.setText("" + arrayPrice[i][2]);
                        }
                        if (app.market == 1) {
                            txtPrice.setText("" + arrayPrice[i][1]);
                        }
                    }
                }
            }


            // Null tags become empty strings so that submit stores "" rather than "null" and
            // syncFlashCard leaves them out of the tag text.
            if (groupPublic.tag1 == null) {
                groupPublic.tag1 = "";
            }
            if (groupPublic.tag2 == null) {
                groupPublic.tag2 = "";
            }

            // Only the value 1 turns the switch on; every other isPublic value leaves it off.
            if (groupPublic.isPublic == 1) {
                switchPublic.setChecked(true);
            } else {
                switchPublic.setChecked(false);
            }
        } else {
            groupPublic = new Group_public();
        }
    }

    /**
     * Sends the current group to the server with a progress dialog shown; both the failure path
     * and the response path close the progress dialog and this dialog.
     */
    public void syncFlashCard() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(getContext().getString(R.string.pleaseWait));
        progressDialog.show();
        // Tags are built as "#first #second" from the two fixed tags; if only tag2 is set the text
        // starts with a space, for example " #b".
        String Tags = "";
        if (groupPublic.tag1 != null) {
            if (!groupPublic.tag1.equals("")) {
                Tags += "#" + groupPublic.getTagFixForUpload(groupPublic.tag1);
            }
        }
        if (groupPublic.tag2 != null) {
            if (!groupPublic.tag2.equals("")) {
                Tags += " #" + groupPublic.getTagFixForUpload(groupPublic.tag2);
            }
        }

        // A new client is kept in the field so that onStop and setOnDismissListener can cancel its
        // calls.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // isPublic is sent as the text "true" or "false" from the switch, while the local table
        // stores 1 or 0.
        RequestBody formBody = new FormBody.Builder()
                .add("group_update", "group_update")
                .add("key", app.key)
                .add("id_group", "" + groupPublic.id)
                .add("name_group", "" + groupPublic.name)
                .add("about_group", "" + groupPublic.about)
                .add("img_group", "" + groupPublic.image)
                .add("Tags", Tags)
                .add("isPublic", "" + switchPublic.isChecked())
                .add("price", groupPublic.price == null ? "" : groupPublic.price)
                .build();


        Request request = new Request.Builder()
                .url(app.serverMain)
                .post(formBody)
                .build();

        // enqueue runs the request off the main thread, and both callbacks also run off it, which
        // is why each one posts its UI work to a main-looper Handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // On failure the user is told and both dialogs close.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), getContext().getString(R.string.problemNetPleaseTryAgain), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        dismiss();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole reply body into memory as one string.
                String res = response.body().string();

                Log.e("rrrres", "" + res);

                String status = "";
                // A reply that is not JSON or has no "status" shows tryAgain in the toast below.
                try {
                    // On success the server's "status" value itself becomes the toast text.
                    status = new JSONObject(res).getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = getContext().getString(R.string.tryAgain);
                }
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // A final copy is needed so the inner Runnable can capture the status.
                final String finalStatus = status;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(getContext(), "" + finalStatus, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        dismiss();
                    }
                });


            }
        });

    }

    /**
     * Cleanup runs when a listener is assigned, not when the dialog closes; before onCreate both t
     * and client are null, so nothing is cancelled then.
     */
    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // Cancelling stops the image poll, and purge removes its cancelled task from the timer's
        // queue.
        if (t != null) {
            t.cancel();
            t.purge();
        }
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }

    /**
     * Dismissing the dialog leads to onStop, which stops the polling timer and cancels in-flight
     * requests so that no further timer work or network calls remain for the closed dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Because a cancelled Timer cannot be rescheduled, polling stays off for the rest of this
        // dialog's life.
        if (t != null) {
            t.cancel();
            t.purge();
        }
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }
}
