/*
 * Shows the dialog_gesture layout as a title-less overlay with a blurred background that closes
 * when its root view is tapped.
 */
package com.tellatra.zabanak2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class dialog_gesture extends Dialog {

    public dialog_gesture(Context context) {

        super(context,R.style.WalkthroughTheme);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        setContentView(R.layout.dialog_gesture);


        RelativeLayout root = (RelativeLayout) findViewById(R.id.dialog_gesture_root);

        // Tapping anywhere on the root layout closes the overlay.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

    }
}
