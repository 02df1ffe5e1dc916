/*
 * Password dialog. The expected password arrives as the password extra, and OK closes the dialog
 * only when the typed text equals it. A missing or empty expected password shows a notice instead.
 * Cancel clears the field. Back drops the current connection through UserActivity.homeactivity,
 * sets a result naming the way dropped, then closes.
 */
package com.zalvirex.welcome.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;

/**
 * The dialog for input setting passWord.
 */

public class PassWordActivity extends Activity implements View.OnClickListener{
   
	
   private EditText passwordEdit;
   private String strpass;
   private Button yesBtn;
   private Button cancelBtn;
  
  @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.password_view);

	passwordEdit = (EditText)findViewById(R.id.etPassWord);
	yesBtn = (Button)findViewById(R.id.yesBtn);
	cancelBtn = (Button)findViewById(R.id.cancelBtn);
	yesBtn.setOnClickListener(this);
	cancelBtn.setOnClickListener(this);
	 
	Intent in = getIntent();
	 if (in != null) 
		 strpass = in.getStringExtra("password");	
}
  
@Override
public void onClick(View v) {
      if(v == yesBtn){

          String pass = passwordEdit.getEditableText().toString();
          // Null and empty both count as unset, so no typed text can match either.
          if(strpass != null && !"".equals(strpass))
          {
        	    // The match is exact and case-sensitive; a wrong entry leaves the dialog open with
        	    // the text in place.
        	    if(pass.equals(strpass))
        	    {
        	    	finish();
        	    }
        	    else
        	    {
        		     Toast.makeText(this, R.string.password_wrong, 200).show(); 
        	    }	      	
          }
          else
          {
        	   Toast.makeText(this, R.string.password__null, 200).show();      	
          }
          
      }
      else if(v == cancelBtn){

          String pass = passwordEdit.getEditableText().toString();
          if(pass != null)
          {
        	  passwordEdit.setText("");
          }

      }
	
}

// result 11: bluetooth connection dropped, 12: wifi connection dropped
@Override
public void onBackPressed() {
	if(SetMsg.CONNECT_BYBLUETOOTH.equals(SetMsg.connectByWay))
	{
		UserActivity.homeactivity.disConnectBluetooth();
		setResult(11);
	}
	else if(SetMsg.CONNECT_BYWIFI.equals(SetMsg.connectByWay))
	{
		UserActivity.homeactivity.disConnectWifi();
		setResult(12);
	}
	// If connectByWay is neither tag, no result is set and the caller gets the default
	// RESULT_CANCELED.
	super.onBackPressed();
}
  
}
