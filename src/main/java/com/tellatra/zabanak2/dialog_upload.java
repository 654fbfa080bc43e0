/*
 * Uploads a queue of local media files one at a time while showing a counter, an overall bar and a
 * per-file bar. onCreate can build the queue from flash-card image and sound names with
 * getAllLink, fixes the total as max, then calls upload. Each upload call refreshes the progress
 * views on the main thread and posts the head of arryLink as a multipart form. On completion the
 * head is dropped from arryLink and arraMode together and upload runs again, so the two lists must
 * stay the same length and aligned by index. On failure a retry button and a six-second countdown
 * both resend the same head file, and an empty queue closes the dialog.
 */
package com.tellatra.zabanak2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class dialog_upload extends AppCompatDialog {

    /**
     * Chooses the form sent in upload: true posts a group image with id_group to app.serverMain,
     * false posts a file with its media mode to the regular upload endpoint on app.domain.
     */
    public boolean isProfile = false;
    public int id_group = 0;
    /**
     * Queue of absolute file paths, consumed from index 0; arraMode holds the matching mode for
     * each entry, 0 for an image and 1 for a sound.
     */
    public ArrayList<String> arryLink = new ArrayList<>();
    public ArrayList<Integer> arraMode = new ArrayList<>();
    /**
     * Read only by getAllLink, so it must be set before show whenever isCreateLinkByFile is true.
     */
    public ArrayList<FlashCard> arrayList;
    /**
     * When false, the caller must fill arryLink and arraMode itself, in step, before the dialog is
     * shown.
     */
    public boolean isCreateLinkByFile = true;
    /**
     * Applied once in onCreate, so it has to be set before show to have any effect.
     */
    public boolean isCancelable = false;


    protected dialog_upload(Context context) {
        super(context, R.style.dialogAlert);
    }

    TextView txtCount;
    Button btnRetry;
    ProgressBar progressBar;
    ProgressBar progressBar2;
    ProgressBar progressBarStatus;

    /**
     * max is the queue size captured in onCreate and stays fixed; p counts files finished so far,
     * which gives the "p / max" label.
     */
    int max;
    int p=0;

    /**
     * Holds the countdown started by the latest failure so a manual retry can stop it before it
     * fires a second upload.
     */
    CountDownTimer reconnectTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload);
        setTitle(getContext().getString(R.string.uploadMedia));

        txtCount=(TextView)findViewById(R.id.dialog_upload_txtCount);
        btnRetry=(Button)findViewById(R.id.dialog_upload_btnRetry);
        progressBar=(ProgressBar)findViewById(R.id.dialog_upload_progressBar);
        progressBar2=(ProgressBar)findViewById(R.id.dialog_upload_progressBar2);
        progressBarStatus=(ProgressBar)findViewById(R.id.dialog_upload_progressStatus);

        btnRetry.setVisibility(View.GONE);

        this.setCancelable(isCancelable);

        if(isCreateLinkByFile){
            getAllLink ();
        }

        // Taken after getAllLink, so max counts generated links plus any entries the caller added
        // beforehand.
        max=arryLink.size();
        upload();

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this cancel, the pending countdown would later call upload again and
                // send the same head file a second time.
                if(reconnectTimer!=null){
                    reconnectTimer.cancel();
                }
                upload();
            }
        });
    }

    /**
     * Walks ten slots per card: z 0 is the query image, 1 the query sound, 2 to 5 the four answer
     * images and 6 to 9 the four answer sounds. A name that is non-null and not empty is resolved
     * under the app's media/images or media/sounds folder, and only files that exist on disk are
     * queued. For example, a card with image_query "a.jpg" present on disk and an empty
     * sound_query adds one entry, ".../media/images/a.jpg" with mode 0.
     */
    public void getAllLink (){
       for(int i=0;i<arrayList.size();i++)
       for(int z=0;z<= 9;z++){
           String file=null;

           if(z==0 && arrayList.get(i).image_query!=null && !arrayList.get(i).image_query.equals("") ) {file=arrayList.get(i).image_query;}
           if(z==1 && arrayList.get(i).sound_query!=null && !arrayList.get(i).sound_query.equals("") ){ file=arrayList.get(i).sound_query;}
           if(z==2 && arrayList.get(i).getAnswerImage(0)!=null && !arrayList.get(i).getAnswerImage(0).equals("") ){file=arrayList.get(i).getAnswerImage(0);}
           if(z==3 && arrayList.get(i).getAnswerImage(1)!=null && !arrayList.get(i).getAnswerImage(1).equals("") ){file=arrayList.get(i).getAnswerImage(1);}
           if(z==4 && arrayList.get(i).getAnswerImage(2)!=null && !arrayList.get(i).getAnswerImage(2).equals("") ){file=arrayList.get(i).getAnswerImage(2);}
           if(z==5 && arrayList.get(i).getAnswerImage(3)!=null && !arrayList.get(i).getAnswerImage(3).equals("") ){file=arrayList.get(i).getAnswerImage(3);}
           if(z==6 && arrayList.get(i).getAnswerSound(0)!=null && !arrayList.get(i).getAnswerSound(0).equals("") ){file=arrayList.get(i).getAnswerSound(0);}
           if(z==7 && arrayList.get(i).getAnswerSound(1)!=null && !arrayList.get(i).getAnswerSound(1).equals("") ){file=arrayList.get(i).getAnswerSound(1);}
           if(z==8 && arrayList.get(i).getAnswerSound(2)!=null && !arrayList.get(i).getAnswerSound(2).equals("") ){file=arrayList.get(i).getAnswerSound(2);}
           if(z==9 && arrayList.get(i).getAnswerSound(3)!=null && !arrayList.get(i).getAnswerSound(3).equals("") ){file=arrayList.get(i).getAnswerSound(3);}




           if(file!=null) {
               // Image slots resolve under media/images and get mode 0; sound slots below resolve
               // under media/sounds and get mode 1.
               if(z==0  || z==2 || z==3 | z==4  ||  z==5) {
                   File file_d= new File( "/data/data/"+ getContext().getPackageName() +"/media/images/" + file);
                   if(file_d.exists()) {
                       arryLink.add("/data/data/" + getContext().getPackageName() + "/media/images/" + file);
                       arraMode.add(0);
                   }
               }
               if(z==1  || z==6 || z==7 | z==8  ||  z==9) {
                   File file_d= new File( "/data/data/"+ getContext().getPackageName() +"/media/sounds/" + file);
                   if(file_d.exists()) {
                       arryLink.add("/data/data/" + getContext().getPackageName() + "/media/sounds/" + file);
                       arraMode.add(1);
                   }
               }
           }
       }
    }

    /**
     * Sends only the head of the queue; each completion removes it and calls upload again, so the
     * files go strictly in sequence until the queue is empty.
     */
    public void upload(){
        Handler mainHandlerr = new Handler(Looper.getMainLooper());
        mainHandlerr.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper because upload is also called from the upload library's
                // callbacks.
                txtCount.setText(p+" / "+max);

                if(max>0){
                    // Integer percent plus one. With p=3 and max=8 this is 300/8 = 37, then 38;
                    // the first call gives 1, so the bar shows a small start. The max>0 check
                    // above keeps this from dividing by zero.
                    int avg1=(p*100)/max;
                    avg1+=1;
                    final ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), avg1);
                    animation.setDuration(500);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                }

                // Resets the per-file bar and hides the retry controls for the file about to be
                // sent.
                progressBar2.setProgress(0);
                btnRetry.setVisibility(View.GONE);
                progressBarStatus.setVisibility(View.VISIBLE);
            }
        });



        if(arryLink.size()!=0){

            if(arryLink.get(0)!=null){
                File file = new File(arryLink.get(0));

                MultipartBody _multipartBody;
                upluad_file _Upluad_file;

                // The profile form carries the key, id_group and a fixed imageUploadGroup marker.
                // The other form carries the key, the head's mode from arraMode and a save flag.
                if (isProfile) {
                    _multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("key", app.key)
                            .addFormDataPart("id_group", id_group+"")
                            .addFormDataPart("imageUploadGroup", "imageUploadGroup")
                            .addFormDataPart("file", file.getName(), RequestBody.create(MultipartBody.FORM, file))
                            .build();
                    _Upluad_file=new upluad_file(app.serverMain);
                } else {
                    _multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("key", app.key)
                            .addFormDataPart("mode",""+arraMode.get(0))
                            .addFormDataPart("save","save")
                            .addFormDataPart("file", file.getName(), RequestBody.create(MultipartBody.FORM, file))
                            .build();
                    _Upluad_file=new upluad_file(app.domain+"api/upload.php");
                }

                _Upluad_file.setMultipartBody(_multipartBody);
                _Upluad_file.upload();

                // Increments p before recursing so the next label already counts this file; the
                // head is removed from both lists together to keep them aligned.
                _Upluad_file.setOnComplet(new upluad_file.OnCompleted() {
                    @Override
                    public void Completed() {
                   p++;
                   arryLink.remove(0);
                   arraMode.remove(0);
                   upload();
                    }
                });

                // The failure UI is posted to the main looper, so the view changes and the
                // CountDownTimer, which binds to the thread that creates it, run on the main
                // thread.
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                final Runnable myRunnable = new Runnable(){
                    public void run(){
                        Log.e("_Upluad_file", "setOnFail");

                        btnRetry.setVisibility(View.VISIBLE);
                        progressBarStatus.setVisibility(View.GONE);

                        // With 6000 ms total and 1000 ms ticks, the button counts down the seconds
                        // left. onFinish then shows "Connecting..." and calls upload again after
                        // 500 ms. The failed head is still at index 0, so the same file is resent.
                        reconnectTimer = new CountDownTimer(6000, 1000) {

                            public void onTick(long millisUntilFinished) {
                                btnRetry.setText("Reconnect in "+millisUntilFinished / 1000+" s");
                            }

                            public void onFinish() {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        upload();
                                    }
                                }, 500);

                                btnRetry.setText("Connecting...");
                            }
                        }.start();
                    }
                };

                _Upluad_file.setOnFail(new upluad_file.OnFail() {
                    @Override
                    public void Fail() {
                        mainHandler.post(myRunnable);
                    }
                });

                // The reported float progress is truncated to an int before it is set on the
                // per-file bar.
                _Upluad_file.setOnProgress(new upluad_file.OnProgress() {
                    @Override
                    public void Progress(float progress) {
                        progressBar2.setProgress((int)progress);
                        Log.e("UUU",""+progress);
                    }
                });



            }
        }
        else{
            // Queue exhausted, or it started empty.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After at least one upload, closing waits 500 ms, matching the bar
                            // animation's duration, so the final step can be seen.
                            if(max>0){
                                dismiss();
                            }                          }
                    }, 500);


                    // With nothing queued from the start, the dialog closes at once.
                    if(max<=0){
                        dismiss();
                    }


                }
            });
        }
    }
}
