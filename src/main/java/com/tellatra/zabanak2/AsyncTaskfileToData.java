/*
 * Copies every file in the zabanak/images and zabanak/sounds folders on external storage into the
 * app's media/images and media/sounds folders under /data/data, using app.savedata. The
 * ProgressDialog passed in supplies the Context and is closed by the single progress update
 * published after both folders are processed. The constructor sets the "fileTodata" flag in the
 * "setting" preferences as soon as the task is created, before any file is copied.
 */
package com.tellatra.zabanak2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AsyncTaskfileToData extends AsyncTask<String, Integer, String> {
    ProgressDialog dialog;

    public AsyncTaskfileToData(ProgressDialog pd) {
        dialog = pd;
        c = pd.getContext();
        SharedPreferences sh = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor shE = sh.edit();
        shE.putBoolean("fileTodata", true);
        shE.apply();
    }

    Context c;

    @Override
    protected String doInBackground(String... params) {

        String pathImage = Environment.getExternalStorageDirectory().getPath() + "/zabanak/images";
        File directoryImage = new File(pathImage);
        // listFiles returns null when the folder is missing or cannot be read, and that folder is
        // then skipped.
        File[] filesImage = directoryImage.listFiles();
        if (filesImage != null) {
            for (int i = 0; i < filesImage.length; i++) {
                File from = new File(Environment.getExternalStorageDirectory().getPath() + "/zabanak/images/" + filesImage[i].getName());
                File to = new File("/data/data/" + c.getPackageName() + "/media/images/" + filesImage[i].getName());
                try {
                    // A failed copy is logged and the loop moves on to the next file.
                    app.savedata(from, to, c.getApplicationContext());
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

        }

        String pathSound = Environment.getExternalStorageDirectory().getPath() + "/zabanak/sounds";
        File directorySound = new File(pathSound);
        File[] filesSound = directorySound.listFiles();
        if (filesSound != null) {
            for (int i = 0; i < filesSound.length; i++) {
                Log.e("prog" + (filesSound.length), "" + (i));
                File from = new File(Environment.getExternalStorageDirectory().getPath() + "/zabanak/sounds/" + filesSound[i].getName());
                File to = new File("/data/data/" + c.getPackageName() + "/media/sounds/" + filesSound[i].getName());
                try {
                    app.savedata(from, to, c.getApplicationContext());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
        // This one update is what closes the dialog, because onPostExecute does nothing.
        publishProgress(100);
        return "Download failed";
    }

    @Override
    protected void onPostExecute(String result) {


    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        dialog.dismiss();
    }
}
