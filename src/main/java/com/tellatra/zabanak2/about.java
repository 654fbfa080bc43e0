package com.tellatra.zabanak2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class about extends Activity{	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(app.getTheme(getApplicationContext()));
		setContentView(R.layout.about);
		
		ImageView im=(ImageView)findViewById(R.id.about_image);		
		TextView txtVersion=(TextView)findViewById(R.id.about_txtVersion);	
		TextView txtCpoyright=(TextView)findViewById(R.id.txtCopyright);
	
		// The version shown is a fixed string; it is not read from the package info.
		txtVersion.setText("3.0.2");
		if(app.market==1)
		{
			im.setImageResource(R.drawable.tops_liked_logo);
			txtCpoyright.setText("© 2016 Example Apps Ltd. All Rights Reserved.");
		}
		im.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});			
	}	
}
