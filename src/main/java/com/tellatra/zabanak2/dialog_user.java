/*
 * Renames the user whose id is set before show: onCreate loads that user, pre-fills the name, and
 * on a non-empty submit passes the id and new text to dbMain.setGroup and closes; an empty name
 * only shows a toast.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class dialog_user extends AppCompatDialog {

    public dialog_user(Context context) {
        super(context, R.style.dialogAlert);
    }

    /**
     * Must be assigned before show because onCreate reads it straight away; -1 is the default
     * until then.
     */
    public int id=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user);
        this.setTitle(getContext().getString(R.string.changeNameUser));

        Button btnSubmit=(Button)findViewById(R.id.dialog_user_btnSubmit);
        Button btnCancel=(Button)findViewById(R.id.dialog_user_btnCancel);
        final EditText editTextName=(EditText)findViewById(R.id.dialog_user_editText);

        // The returned user is used without a null check to fill the field.
        User_Flash _user_flash=dbMain.getUser(id,getContext());
        editTextName.setText(_user_flash.name);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; whitespace-only names are accepted as
                // typed.
                if (!editTextName.getText().toString().equals("")) {
                    dbMain.setGroup(id,editTextName.getText().toString(),getContext());
                    dismiss();
                }
                else{
                    Toast.makeText(getContext(), getContext().getString(R.string.enterUserName), Toast.LENGTH_SHORT).show();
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
