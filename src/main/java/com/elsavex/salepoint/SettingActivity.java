/*
 * Screen for editing the server address and device port stored through Config, plus a dialog that
 * sets the settings password. onCreate fills both fields from Config, save writes their current
 * text back, and close finishes the activity without saving. The password goes to Config straight
 * from the dialog's OK button, separately from save.
 */
package com.elsavex.salepoint;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity {
	EditText server_address, port_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		server_address = findViewById(R.id.server_address);
		port_number = findViewById(R.id.port_number);

		// The fields start with the stored values, so saving without edits writes the same values
		// back.
		server_address.setText(Config.getIP(this));
		port_number.setText(Config.getDevPort(this));
	}

	public void save(View view) {

		// Both values are stored exactly as typed, with no format or range check.
		Config.setIP(this, server_address.getText().toString());
		Config.setDevPort(this, port_number.getText().toString());

		Toast.makeText(this, "تم حفظ الاعدادات", Toast.LENGTH_SHORT).show();
	}

	public void close(View view) {
		finish();
	}

	public void changePassword(View view) {
		final  EditText Password = new EditText(this);
		Password.setGravity(Gravity.CENTER);
		Password.setHint("Password");
		Password.setWidth(200);
		new AlertDialog.Builder(this)
				.setTitle("تغيير كلمة المرور")
				.setMessage("ادخل كلمة المرور لاستخدامها عند الدخول الى الاعدادات")
				.setView(Password)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = Password.getText().toString();
						// The password is stored only on OK. Cancel just dismisses the dialog and
						// leaves the stored value unchanged.
						Config.setSettingPassword(getBaseContext(), password);
							Toast.makeText(getBaseContext(),"تم تغيير كلمة المرور بنجاح",Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setIcon(R.mipmap.ic_launcher)
				.show();
	}
}
