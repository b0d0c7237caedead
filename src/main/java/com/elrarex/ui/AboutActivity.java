/*
 * Shows the about screen. It inflates the about layout, sets the title, writes info.appVersion
 * into the version_number text and makes the help row open IndicatorActivity.
 */
package com.elrarex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarex.R;
import com.elrarex.base.BaseActivity;

public class AboutActivity extends BaseActivity {

	@Override
	public void setViewByXml() {
		setContentView(R.layout.activity_about_layout);
		setTitle("关于");
	}
	
	 /**
	  * Every options item closes the screen, and returning true marks the selection as handled.
	  */
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	finish();
	    	return true;
	    }
	 
	@Override
	public void findViewByID(Bundle savedInstanceState) {
		
		TextView version = (TextView) findViewById(R.id.version_number);
		version.setText(info.appVersion);
		
		RelativeLayout help = (RelativeLayout) findViewById(R.id.help);
		help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this,IndicatorActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public void content() {
		
	}
}
