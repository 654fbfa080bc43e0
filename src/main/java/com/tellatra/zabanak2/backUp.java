/*
 * Saves and restores the app's main database. A local backup copies the database file into the
 * zabanak folder on external storage under a .zbl name. A server backup zips the database into the
 * databases folder and uploads it with upluad_file as a multipart form to serverMain. A server
 * restore asks serverMain for a backup file name, downloads that file with AsyncDownloader and
 * unzips it over the live database. Callbacks post every toast and dialog change through a
 * main-looper Handler; zip serves the upload and unzip the restore.
 */
package com.tellatra.zabanak2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class backUp {
    /**
     * Copies the database named by dbMain.dbName to zabanak/<name>.zbl on external storage. A
     * failed copy is only printed, so the caller gets no sign of failure.
     */
    public void backUp(Context context,String name) {

        File pathAdress = new File(Environment.getExternalStorageDirectory().getPath() + "/zabanak/");
        pathAdress.mkdirs();
        File mFolder = new File("/data/data/" + context.getPackageName() + "/databases/" + dbMain.dbName);
        File imgFile = new File(Environment.getExternalStorageDirectory().getPath()+ "/zabanak/" + name + ".zbl");
        try {
            copyDb.copy(mFolder, imgFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void backUpToServer(final Context context, final boolean isShow){
        final ProgressDialog progressDialog;
        if (isShow){
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(context.getString(R.string.pleaseWait));
            progressDialog.show();
        }else
            progressDialog = null;


        // The archive name combines the key and the current millisecond time; for example, key
        // "abc" at time 1234 gives android_backup_abc_1234.zip. Backups of one account therefore
        // get distinct names in the folder.
        String filename = "/data/data/" + context.getPackageName() + "/databases/android_backup_" + app.key+"_"+ System.currentTimeMillis() + ".zip";

        try {
            zip("/data/data/" + context.getPackageName() + "/databases/" + dbMain.dbName, filename);
        } catch (IOException e) {
            e.printStackTrace();
            // The half-written archive is removed. With isShow false the failure is silent.
            new File(filename).delete();
            if (progressDialog != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, ""+context.getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });
            }
            return;
        }

        final File file = new File(filename);

        // Form fields are a fixed backup marker, the archive itself as fileBackup under its own
        // file name, and the key that ties the upload to the account.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("backup","backup")

                .addFormDataPart("fileBackup", file.getName()+"", RequestBody.create(MultipartBody.FORM, file))
                .addFormDataPart("key", app.key+"")
                .build();

        upluad_file uploader = new upluad_file(app.serverMain);
        uploader.setMultipartBody(multipartBody);
        uploader.upload();

        // Success only closes the dialog, and any exception from dismiss is swallowed.
        // progressDialog exists only when isShow is true, so the two checks inside agree.
        uploader.setOnComplet(new upluad_file.OnCompleted() {
            @Override
            public void Completed() {

                if (isShow) {
                    if(progressDialog != null){
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    progressDialog.dismiss();
                                }catch (Exception ex){

                                }

                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }
            }
        });
        // On failure, when a dialog exists, the try-again toast is shown and the dialog closed on
        // the main thread. Without a dialog, nothing is reported.
        uploader.setOnFail(new upluad_file.OnFail() {
            @Override
            public void Fail() {

                if (isShow) {
                    if(progressDialog != null){
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, ""+context.getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        };
                        mainHandler.post(myRunnable);

                    }
                }
            }
        });
    }

    /**
     * Fetches the account's backup name from serverMain, downloads that archive into the databases
     * folder and replaces the database with it. The dialog stays open until a failure closes it;
     * on success the app is reinitialised and MainActivity is started instead.
     */
    public void restoreBckupServer(final Context context){
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.pleaseWait));
        progressDialog.show();

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("getBackup", "getBackup")
                .add("key", app.key +"")
                .build();
        Request request = new Request.Builder()
                .url(app.serverMain)
                .post(formBody)
                .build();


        // OkHttp runs these callbacks on its own background thread, which is why each UI step is
        // posted to the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, ""+context.getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                };
                mainHandler.post(myRunnable);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The reply is expected to be JSON with a "file" field. If parsing fails, file
                // stays "" and the folder check below rejects it, because "" resolves to the
                // folder itself without the trailing separator.
                String homejson = response.body().string();
                String file ="";
                try {
                    JSONObject mJson = new JSONObject(homejson);
                    file = mJson.getString("file");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                String patch ="/data/data/" + context.getPackageName() + "/databases/";
                // Refuses names that resolve outside the databases folder, such as
                // "../shared_prefs/x.xml", before the name is used in the download URL and in
                // local paths.
                if (!isInsideFolder(patch, file)) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, ""+context.getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    };
                    mainHandler.post(myRunnable);
                    return;
                }
                // The archive is saved into the databases folder, where Download() below reads it
                // under the same file name.
                AsyncDownloader downloader = new AsyncDownloader(app.domain+ "user_backup/" + file,patch);

                final String finalFile = file;
                downloader.setOnDownload(new AsyncDownloader.OnDownload() {
                    @Override
                    public void Download() {

                        File fileDb = new File( "/data/data/" + context.getPackageName() + "/databases/" + dbMain.dbName);
                        File fileDbOld = new File(fileDb.getPath() + ".old");


                        try {
                            // Renamed, not copied: the open connection keeps the same file, under its name again on failure.
                            fileDbOld.delete();
                            fileDb.renameTo(fileDbOld);
                            try {
                                // zip names its single entry after the database file, so unzipping
                                // a backup made by backUpToServer recreates the file at
                                // dbMain.dbName.
                                unzip("/data/data/" + context.getPackageName() + "/databases/" + finalFile,"/data/data/" + context.getPackageName() + "/databases/");
                            } catch (IOException e) {
                                // Handles a bad archive by dropping any partial database and
                                // giving the renamed original its name back. It then rethrows so
                                // the outer catch reports the failure.
                                fileDb.delete();
                                fileDbOld.renameTo(fileDb);
                                throw e;
                            }
                            File fileDbSite = new File( "/data/data/" + context.getPackageName() + "/databases/" + finalFile);
                            // The downloaded archive and the .old copy are removed only after a
                            // clean unzip.
                            fileDbSite.delete();
                            fileDbOld.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, ""+context.getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            });
                            return;
                        }

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The toast, application init, refresh flag and MainActivity start
                                // all run after the file swap, so they work with the restored
                                // database.
                                Toast.makeText(context, R.string.restoreApp, Toast.LENGTH_SHORT).show();
                                ((AnalyticsApplication) context.getApplicationContext()).init();
                                mainFragment_new.IsRefresh = true;
                                context.startActivity(new Intent(context , MainActivity.class));
                            }
                        };
                        mainHandler.post(myRunnable);

                    }
                });
                downloader.setOnFail(new AsyncDownloader.OnFail() {
                    @Override
                    public void Fail() {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, ""+context.getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        };
                        mainHandler.post(myRunnable);

                    }
                });
                downloader.execute();



            }
        });



    }

    /**
     * Resolves both paths canonically, which removes .. and follows symbolic links, and accepts
     * name only when the result starts with the folder plus a separator. The appended separator
     * keeps a sibling such as databases2 from passing as inside databases. Any IOException counts
     * as outside.
     */
    private static boolean isInsideFolder(String folder, String name) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            return new File(folder, name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes one file into a new archive as a single entry named after the text following its last
     * '/'; for example ".../databases/main.db" becomes entry "main.db". The data is copied in
     * 1024-byte chunks. The outer finally closes the archive even if opening or reading the source
     * fails, leaving a partial file that the caller deletes.
     */
    public static void zip(String files, String zipFile) throws IOException {
        final int BUFFER_SIZE = 1024;
        BufferedInputStream origin;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            byte data[] = new byte[BUFFER_SIZE];

                FileInputStream fi = new FileInputStream(files);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    ZipEntry entry = new ZipEntry(files.substring(files.lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                }
                finally {
                    origin.close();
                }

        }
        finally {
            out.close();
        }
    }
    /**
     * Extracts every entry of zipFile into location, overwriting existing files. location is
     * joined to entry names by plain concatenation, so it must end with a separator, as the
     * callers' databases path does.
     */
    public static void unzip(String zipFile, String location) throws IOException {
        try {
            File f = new File(location);
            if (!f.isDirectory()) {
                f.mkdirs();
            }
            // entries must stay inside the target directory
            String basePath = f.getCanonicalPath() + File.separator;
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            try {
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    String path = location + ze.getName();
                    File unzipFile = new File(path);
                    // Entries whose canonical path leaves the target, such as "../x", are skipped
                    // silently instead of failing the whole extraction.
                    if (!(unzipFile.getCanonicalPath() + File.separator).startsWith(basePath)) {
                        continue;
                    }

                    if (ze.isDirectory()) {
                        if(!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    } else {
                        // unzip the file
                        FileOutputStream out = new FileOutputStream(path, false);
                        try {
                            // Copies one byte per read call until the current entry reports its
                            // end with -1.
                            for (int c = zin.read(); c != -1; c = zin.read()) {
                                out.write(c);
                            }

                            zin.closeEntry();
                        }
                        finally {
                            out.close();
                        }
                    }
                }
            }
            finally {
                zin.close();
            }
        }
        catch (Exception e) {
            // Any failure, including ones that are not IOExceptions, is logged and rewrapped as
            // IOException, the only type callers catch.
            Log.e("unzip", "Unzip exception", e);
            throw new IOException("Unzip failed", e);
        }
    }
}
