/*
 * Creates a user from a typed name: a non-empty submit passes the name to dbMain.AddUser and
 * closes, an empty one shows a toast, and cancel closes without saving.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class dialog_user_add extends AppCompatDialog {

    public dialog_user_add(Context context) {
        super(context, R.style.dialogAlert);
    }

    /**
     * Stays false on cancel and becomes true only once a name was submitted, so a dismiss listener
     * can tell whether a user was added.
     */
    public boolean mode=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_add);
        setTitle(getContext().getString(R.string.newUserName));


        Button btnSubmit=(Button)findViewById(R.id.dialog_user_add_btnSubmit);
        Button btnCancel=(Button)findViewById(R.id.dialog_user_add_btnCancel);
        final EditText editTextName=(EditText)findViewById(R.id.dialog_user_add_editText);



        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; whitespace-only input is saved as is.
                if (!editTextName.getText().toString().equals("")) {
                    mode = true;
                    // The name is passed with null as the third argument.
                    dbMain.AddUser(editTextName.getText().toString(),getContext(),null);
                    dismiss();
                }
                else{
                    Toast.makeText(getContext(), getContext().getString(R.string.enterGroupName), Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }
}
