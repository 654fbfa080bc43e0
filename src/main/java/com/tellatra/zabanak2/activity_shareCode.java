/*
 * Shows the user's invitation code and lets them either share it or redeem someone else's. On
 * create it applies the app theme, puts app.share_code in the text view, and wires up two buttons.
 * The share button builds a plain-text send intent from a formatted help string and opens a
 * chooser. The submit button opens dialog_submit_shareCode. That button is hidden when the
 * "invitation" preference in the "setting" file equals 1, or once the dialog closes with
 * bool_status set.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_shareCode extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views pick it up.
        setTheme(app.getTheme(getApplicationContext()));

        setContentView(R.layout.activity_share_code);
        final Button btnSumit=(Button)findViewById(R.id.activity_share_code_btnSubmit);

        Button btnShare=(Button)findViewById(R.id.activity_share_code_btnShare);
        TextView txtCode=(TextView)findViewById(R.id.activity_share_code_txtShare);
        txtCode.setText(getString(R.string.invitationCode)+"\n"+app.share_code);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // shareCodeHelp is a format string whose placeholders are filled, in order, with
                // the app name, the download link and the share code.
                String strShare= String.format(getString(R.string.shareCodeHelp),getString(R.string._app_name),getString(R.string.download_link),app.share_code);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,strShare);
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareCodeFree)));
            }
        });

        // The stored flag is copied into the shared app.share_enable field before it is tested. A
        // missing key gives 0, which leaves the submit button visible.
        app.share_enable=getSharedPreferences("setting",MODE_PRIVATE).getInt("invitation",0);
        if(app.share_enable==1){
            btnSumit.setVisibility(View.GONE);
        }


        btnSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final dialog_submit_shareCode dialog_submit_shareCode=new dialog_submit_shareCode(activity_shareCode.this);
                dialog_submit_shareCode.show();
                // The result is known only when the dialog closes; a good code hides the button.
                dialog_submit_shareCode.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (dialog_submit_shareCode.bool_status){
                            btnSumit.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
