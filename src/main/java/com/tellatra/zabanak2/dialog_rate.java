package com.tellatra.zabanak2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class dialog_rate  extends AppCompatDialog{
    public dialog_rate(final Context context) {
        // Uses the dialogAlert style.
        super(context,R.style.dialogAlert);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        Button btnSubmit=(Button)findViewById(R.id.dialog_rate_btnSubmit);
        Button btnCancel=(Button)findViewById(R.id.dialog_rate_btnCancel);

        setTitle(getContext().getString(R.string.rete));
        // Created once per dialog and reused across Submit clicks; its data and package are set
        // again on each click.
        final Intent intentMarket = new Intent(Intent.ACTION_EDIT);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // For app.market values other than 0 or 1 no page opens, but "_rate" is still
                // saved.
                if(app.market==0) {

                    intentMarket.setData(Uri.parse("bazaar://details?id=" + getContext().getPackageName()));
                    intentMarket.setPackage("com.farsitel.bazaar");
                    try {
                        getContext().startActivity(intentMarket);
                    } catch (final Exception e) {
                        Toast.makeText(getContext(), getContext().getString(R.string.notInstallCafeBazaar), Toast.LENGTH_LONG).show();
                    }
                }
                if(app.market==1) {

                    Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                    final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        getContext().startActivity(goToMarket);
                    } catch (final ActivityNotFoundException ex) {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                    }
                }
                SharedPreferences sh=getContext().getSharedPreferences("setting",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sh.edit();
                editor.putBoolean("_rate",true);
                editor.commit();
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
    }
}
