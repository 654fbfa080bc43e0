/*
 * Lets the user pick, crop and upload a picture for the group named by the "id_group" extra. The
 * cropper library's image chooser opens shortly after creation, and again whenever the toolbar
 * edit icon or the preview is tapped. The picked image comes back through onActivityResult, which
 * may first ask for storage read permission and then starts the crop screen. A successful crop is
 * compressed into the app's media/images folder, shown in the preview and handed to an upload
 * dialog. Closing that dialog backs out of the activity. On leaving, the static isChange reports
 * whether a new image was set, and ImageUri keeps its path.
 */
package com.tellatra.zabanak2;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;

import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_upload_group_image extends AppCompatActivity {
    ImageView imageView;
    private static final int getPemissions=12;
    /**
     * Static, so it outlives the activity and holds the path of the last compressed image.
     */
    public static String ImageUri;
    ImageView btnEditor;


    /**
     * Callers read this static. It is written only in onBackPressed, from the instance flag below,
     * so it stays false while the screen is open.
     */
    public static boolean isChange=false;
    boolean _isChange=false;
    public int id_group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_group_image);

        // Both flags are reset on every creation so a previous visit's result does not carry over.
        isChange=false;
        _isChange=false;
        // A missing extra gives 0, which is passed to the upload dialog unchanged.
        id_group=getIntent().getIntExtra("id_group",0);

        imageView=(ImageView)findViewById(R.id.activity_upload_group_image_imageview);
        btnEditor=(ImageView)findViewById(R.id.tool_bar_btnEdit);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Handler handler=new Handler(Looper.getMainLooper());
                // Posted on the main looper with an 800 ms delay, so the chooser opens by itself
                // without a tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CropImage.startPickImageActivity(activity_upload_group_image.this);
                    }
                }, 800);

            }
        });

        btnEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropImage.startPickImageActivity(activity_upload_group_image.this);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropImage.startPickImageActivity(activity_upload_group_image.this);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Two request codes arrive here, the crop result and the chooser result, and each is
        // handled by its own check.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                _mCropImageUri_query = resultUri;
                Random rnd = new Random();
                //file name
                String fileName = System.currentTimeMillis()+rnd.nextInt(1999999999)+".jpg";


                String patch = _mCropImageUri_query.toString();
                imageSize imageSize=new imageSize(getApplicationContext());
                imageSize.compressImage(patch,fileName);
                
                // The preview and the upload use this path in the app's media/images folder, built
                // from the same file name that was passed to compressImage.
                patch = "/data/data/" + getPackageName() + "/media/images/"+fileName;
                ImageUri =patch;




                dialog_upload _dialog_upload=new dialog_upload(this);
                // The dialog is set up as a profile upload with a single entry: the local file
                // path, paired with mode 0 at the same index in arraMode.
                _dialog_upload.isProfile=true;
                _dialog_upload.isCreateLinkByFile=false;
                _dialog_upload.arryLink.add(patch);
                _dialog_upload.arraMode.add(0);

                _dialog_upload.id_group=id_group;

                _dialog_upload.show();

                // However the upload dialog closes, onBackPressed runs, and that also publishes
                // _isChange to the static isChange.
                _dialog_upload.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();

                            }
                        });
                    }
                });
                // This runs straight after show, which does not wait for the dialog, so the
                // preview updates while the dialog is still open.
                _isChange=true;
                imageView.setImageURI(Uri.parse(patch));


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
        // If the picked image needs storage read permission, its URI is saved in
        // _mCropImageUri_query and cropping waits for the permission answer. Otherwise the crop
        // screen starts at once.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                _mCropImageUri_query = imageUri;
                // Runtime permissions exist only from API 23, so below that nothing is requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                }
            } else {
                startCropImageActivity(imageUri);
            }
        }

    }
    Uri _mCropImageUri_query;
    private void startCropImageActivity(Uri imageUri) {
        // The cropper writes JPEG output with a fixed 10:13 aspect ratio.
        CropImage.activity(imageUri)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .setAspectRatio(10, 13)
                .start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == getPemissions) {
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Home", "Permission Granted");
            } else {
                Log.d("Home", "Permission Failed");
                Toast.makeText(getApplicationContext(), "You must allow permission record audio to your mobile device.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        if (requestCode == 2011) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(this);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
        // This check runs for every request code, after the branches above. If a URI is saved and
        // the first result is granted, cropping resumes on that URI; otherwise a cancel toast is
        // shown.
        if (_mCropImageUri_query != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(_mCropImageUri_query);
        } else {
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // isChange takes the local flag only here, so callers see true only after a crop succeeded
        // during this visit.
        isChange=_isChange;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
