/*
 * Downloads every image and sound file named by a list of flash cards into the app's private media
 * folders, one file at a time, while showing overall and per-file progress. The caller must assign
 * arrayList before the dialog is shown, because onCreate calls getAllLink, which turns each card's
 * non-empty media names into a queue of URLs and a parallel queue of modes. download takes the
 * head of that queue and starts an AsyncDownloader for it. On success it drops the head and calls
 * itself again; on failure the head stays and Retry restarts from it. Once the queue is empty, a
 * completion toast appears and the dialog closes.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class dialog_download extends AppCompatDialog {

    TextView txtCount;
    Button btnRetry;
    ProgressBar progressBar;
    ProgressBar progressBar2;
    ProgressBar progressBarStatus;

    /**
     * Queue of URLs still to fetch. It matches arraMode index for index, where 0 marks an image
     * and 1 a sound, and the two lists are added to and removed from together.
     */
    public ArrayList<String> arryLink = new ArrayList<>();
    public ArrayList<Integer> arraMode = new ArrayList<>();

    /**
     * Cards whose media are fetched. This must be set before onCreate runs.
     */
    public ArrayList<FlashCard> arrayList;


    /**
     * p counts finished downloads. max is the queue length, taken once before the first download,
     * so the counter runs from 0 / max up to max / max.
     */
    int p = 0;
    int max;

    protected dialog_download(Context context) {
        super(context,R.style.dialogAlert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload);

        setTitle (getContext().getString(R.string.downloadMedia) );

        txtCount = (TextView) findViewById(R.id.dialog_upload_txtCount);

        btnRetry = (Button) findViewById(R.id.dialog_upload_btnRetry);
        progressBar = (ProgressBar) findViewById(R.id.dialog_upload_progressBar);
        progressBar2 = (ProgressBar) findViewById(R.id.dialog_upload_progressBar2);
        progressBarStatus = (ProgressBar) findViewById(R.id.dialog_upload_progressStatus);

        btnRetry.setVisibility(View.GONE);


        // Both target folders are created up front so the downloader has somewhere to write.
        File folder = new File(  "/data/data/" +getContext().getPackageName() +  "/media/sounds/");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File folderImage = new File(  "/data/data/" +getContext().getPackageName() +  "/media/images/");
        if (!folderImage.exists()) {
            folderImage.mkdirs();
        }



        getAllLink();

        max = arryLink.size();

        progressBar.setMax(  max   );


        download();


        // Retry shows the status spinner again, which the failure path hid, and resumes the queue
        // from its current head.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBarStatus.setVisibility(View.VISIBLE);
                download();
            }
        });
    }


    /**
     * Walks ten slots per card: 0 is the query image, 1 the query sound, 2 to 5 the four answer
     * images and 6 to 9 the four answer sounds. A slot holding null or an empty string is skipped.
     * For example, a card with a query image and one answer sound adds two entries: an image link
     * with mode 0 and an audio link with mode 1.
     */
    public void getAllLink()
    {

        for (int i=0;i<arrayList.size();i++)
        {
            for (int t=0;t <= 9;t++)
            {
                String temp = null;

                if (t == 0 && arrayList.get(i).image_query != null && !arrayList.get(i).image_query.equals(""))
                    temp = arrayList.get(i).image_query;
                if (t == 1 && arrayList.get(i).sound_query != null && !arrayList.get(i).sound_query.equals("") )
                    temp = arrayList.get(i).sound_query;

                if (t == 2 && arrayList.get(i).getAnswerImage(0) != null && !arrayList.get(i).getAnswerImage(0).equals(""))
                    temp = arrayList.get(i).getAnswerImage(0);
                if (t == 3 && arrayList.get(i).getAnswerImage(1) != null && !arrayList.get(i).getAnswerImage(1).equals(""))
                    temp = arrayList.get(i).getAnswerImage(1);
                if (t == 4 && arrayList.get(i).getAnswerImage(2) != null && !arrayList.get(i).getAnswerImage(2).equals(""))
                    temp = arrayList.get(i).getAnswerImage(2);
                if (t == 5 && arrayList.get(i).getAnswerImage(3) != null && !arrayList.get(i).getAnswerImage(3).equals(""))
                    temp = arrayList.get(i).getAnswerImage(3);

                if (t == 6 && arrayList.get(i).getAnswerSound(0) != null && !arrayList.get(i).getAnswerSound(0).equals(""))
                    temp = arrayList.get(i).getAnswerSound(0);
                if (t == 7 && arrayList.get(i).getAnswerSound(1) != null && !arrayList.get(i).getAnswerSound(1).equals(""))
                    temp = arrayList.get(i).getAnswerSound(1);
                if (t == 8 && arrayList.get(i).getAnswerSound(2) != null && !arrayList.get(i).getAnswerSound(2).equals(""))
                    temp = arrayList.get(i).getAnswerSound(2);
                if (t == 9 && arrayList.get(i).getAnswerSound(3) != null && !arrayList.get(i).getAnswerSound(3).equals(""))
                    temp = arrayList.get(i).getAnswerSound(3);

                if (temp != null)
                {
                    // Image slots are fetched from media/image/ and sound slots from media/audio/,
                    // each prefixed with app.domain.
                    if (t == 0 || t==2 || t==3 || t==4|| t==5) {
                        arryLink.add("" + app.domain + "media/image/" + temp);
                        arraMode.add(0);
                    }
                    if (t == 1 || t==6 || t==7 || t==8|| t==9) {
                        arryLink.add("" + app.domain + "media/audio/" + temp);
                        arraMode.add(1);
                    }


                }
            }
        }
    }

    public void download ()
    {

        // The counters and bars are refreshed on the main looper. The per-file bar restarts at 0
        // of 100 for each new file, and Retry is hidden while a download runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {

                try {

                    progressBar2.setProgress(0);
                    progressBar2.setMax(100);

                    progressBar.setMax(  max   );
                    progressBar.setProgress(    p   );

                    txtCount.setText(  p +" / " +  max   );



                    btnRetry.setVisibility(View.GONE);

                }
                catch (Exception e)
                {

                }
            }
        });


        // An empty queue here means every file has been fetched, including the case where the
        // cards had no media at all.
        if (arryLink.size() != 0)
        {

            String url = arryLink.get(0);
            int mode = arraMode.get(0);

            // The mode stored beside the URL picks the local folder: 0 writes into media/images/
            // and 1 into media/sounds/.
            String path = "";
            if (mode == 0)
                path = "/data/data/" +getContext().getPackageName() +  "/media/images/";
                if (mode == 1)
                    path = "/data/data/" +getContext().getPackageName() +  "/media/sounds/";

            AsyncDownloader task = new AsyncDownloader(url, path );

            // On success the counter advances and the head of both queues is dropped before the
            // next call, so the following file is fetched next.
            task.setOnDownload(new AsyncDownloader.OnDownload() {
                @Override
                public void Download() {

                    p++;

                    arryLink.remove(0);
                    arraMode.remove(0);
                    download();
                }
            });




            // Per-file progress is posted to the main looper before it touches the second bar. The
            // value is cut to an int on the 0 to 100 scale set above.
            task.setOnProgress(new AsyncDownloader.OnProgress() {
                @Override
                public void Progress(final float progress) {

                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar2.setProgress(  (int) progress  );
                        }
                    });

                }
            });

            // A failure leaves both queues as they were and does not advance p, so the Retry
            // button shown here restarts with the same file.
            task.setOnFail(new AsyncDownloader.OnFail() {
                @Override
                public void Fail() {

                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            Handler mainHandler = new Handler(Looper.getMainLooper());

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBarStatus.setVisibility(View.GONE);
                                    btnRetry.setVisibility(View.VISIBLE);
                                }
                            });


                        }
                    });

                }
            });

            task.execute();


        }
        else
        {
            // The completion toast and dismiss are posted to the main looper, like the other UI
            // updates in this method.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), getContext().getString(R.string.downloadComplet) , Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            });
        }
    }
}
