package com.tellatra.zabanak2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.widget.ImageView;

/**
 * Full-size preview of one image. Set uri before show(): a "file://" or "content://" uri, or a
 * plain file path.
 */
public class dialog_image extends AppCompatDialog {

    public Uri uri;

    public dialog_image(Context context) {
        super(context, R.style.dialogAlert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image);

        ImageView img = (ImageView) findViewById(R.id.dialog_image_img);
        // ImageView reads file and content uris through the content resolver, and anything
        // without a scheme as a file path.
        img.setImageURI(uri);
    }
}
