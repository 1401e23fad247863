/*
 * Edits the stored username and password: init loads both keys from ServiceForAccount into the
 * fields, and the save button writes them back under the same keys CloudCenterActivity uses.
 */
package com.selvenex.ipcam.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selvenex.ipcam.act.util.ServiceForAccount;

public class Set1Activity extends Activity {
	private ServiceForAccount accout = null;
	private EditText mAccountText = null;
	private EditText mPwdText = null;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case com.melvitia.smartyc.gz.R.id.ipcam_save:
					set();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.melvitia.smartyc.gz.R.layout.ipcam_set1);
		init();
	}

	private void init() {
		accout = new ServiceForAccount(this);
		String username = accout.getValueByKey("username");
		String password = accout.getValueByKey("password");
		mAccountText = (EditText) findViewById(com.melvitia.smartyc.gz.R.id.ipcam_account);
		mPwdText = (EditText) findViewById(com.melvitia.smartyc.gz.R.id.ipcam_password);
		mAccountText.setText(username);
		mPwdText.setText(password);
		findViewById(com.melvitia.smartyc.gz.R.id.ipcam_save).setOnClickListener(listener);
	}

	/**
	 * Overwrites only the credentials; the checkbox flags stay as they were, so whether the login
	 * screen fills these fields in still depends on them.
	 */
	private void set() {
		String username = mAccountText.getText().toString();
		String password = mPwdText.getText().toString();
		accout.saveKeyValue("username", username);
		accout.saveKeyValue("password", password);
		Toast.makeText(this, "保存成功，重启应用后生效...", Toast.LENGTH_SHORT).show();
	}
}
