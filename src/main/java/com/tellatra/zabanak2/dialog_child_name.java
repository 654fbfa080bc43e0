/*
 * Asks for a sub-group name and reports the outcome through the public status and name fields,
 * which the opener reads in its dismiss listener. Setting name before show pre-fills the edit box,
 * since onCreate copies it in.
 */
package com.tellatra.zabanak2;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class dialog_child_name extends AppCompatDialog {
    /**
     * Becomes true only on submit with non-empty text. Cancel or back leaves it false and name
     * unchanged.
     */
    public boolean status = false;
    public String name = "";

    public dialog_child_name(Context context) {
        super(context, R.style.dialogAlert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_child_name);
        setTitle(getContext().getString(R.string.subGroupName));


        Button btnSubmit = (Button) findViewById(R.id.dialog_child_name_btnSubmit);
        Button btnCancel = (Button) findViewById(R.id.dialog_child_name_btnCancel);
        final EditText editTextName = (EditText) findViewById(R.id.dialog_child_name_editText);
        editTextName.setText("" + name);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input keeps the dialog open and shows a toast. Any non-empty text is
                // accepted, even spaces only.
                if (!editTextName.getText().toString().equals("")) {
                    status = true;
                    name = editTextName.getText().toString();
                    dismiss();
                }else{
                    Toast.makeText(getContext(),getContext().getString(R.string.enterGroupName),Toast.LENGTH_SHORT).show();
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
