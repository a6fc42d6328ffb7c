/*
 * Login and registration screen: the name, password and email fields feed HttpServ requests, and
 * each reply reaches handleMessage on the main thread through a Handler bound to this activity. A
 * reply whose text starts with "Welcome" saves the logged-in name under "nameKey" in the "MyPrefs"
 * preferences, creates a new Profile.systemUser with that name and opens Profile. Any other reply
 * is only shown as a toast.
 */
package eu.pelveno.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class MainActivity extends ActionBarActivity implements Handler.Callback {

	private EditText name;
	private EditText password;
	private EditText email;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		name = (EditText) findViewById(R.id.name);
		password = (EditText) findViewById(R.id.password);
		email = (EditText) findViewById(R.id.email);
	}

	public void register(View view) {
		new HttpServ(new Handler(this), name.getText().toString(), password.getText().toString(), email.getText().toString(), "new").execute();
	}

	public void login(View view) {
		// Kept in a field so handleMessage stores the name that was sent, not whatever the field
		// holds when the reply arrives.
		username = name.getText().toString();
		new HttpServ(new Handler(this), username, password.getText().toString()).execute();
	}

	public void showMap(View view) {
		startActivity(new Intent(this, mapActivity.class));
	}

	@Override
	public boolean handleMessage(Message msg) {
		String reply = msg.getData().getString("text");
		Toast.makeText(getBaseContext(), reply, Toast.LENGTH_LONG).show();
		if (reply != null && reply.startsWith("Welcome")) {
			getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("nameKey", username).apply();
			Profile.systemUser = new User();
			Profile.systemUser.setName(username);
			startActivity(new Intent(this, Profile.class));
		}
		return false;
	}
}
