/*
 * Holds a group id and name given to the constructor for a dialog that sets no layout; onCreate
 * only calls the base class, so the view fields are never assigned.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class dialog_auto_upload_successful extends AppCompatDialog {
    public int id_group;
    public String name_group;
    ProgressBar progressBar,progressLive;
    TextView txtCount;
    Button btnTryAgain;
    public dialog_auto_upload_successful(Context context, int id_group, String name_group) {
        super(context, R.style.dialogAlert);
        this.name_group=name_group;
        this.id_group=id_group;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
