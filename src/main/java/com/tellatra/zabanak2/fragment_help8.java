/*
 * Shows the help page's privacy-policy text, which opens the policy page in a browser when tapped,
 * and runs the achievement check for the stored group.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class fragment_help8 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_help8, container,false);
        TextView txt_privacy_policy=(TextView) v.findViewById(R.id.txt_privacy_policy);
        // Uses group 1 when none has been stored.
        int group=getActivity().getSharedPreferences("setting",Context.MODE_PRIVATE).getInt("group",1);
        // Any exception from the achievement check is swallowed, so the page still loads.
        try{
            Achievemnt achievemntMain=new Achievemnt();
            achievemntMain.checkAchieveMents(group,getActivity());
        }catch (Exception e){}

        // Formats the app name into the agreement text.
        txt_privacy_policy.setText(String.format(getString(R.string.AgreeAndcontinueHelp), getString(R.string._app_name)));
        txt_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file name is appended directly to app.domain, with no separator added.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.domain+"privacy_policy.php"));
                startActivity(browserIntent);
            }
        });
        return v;}
}
