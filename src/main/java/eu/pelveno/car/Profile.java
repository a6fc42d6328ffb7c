/*
 * Screen shown after login. Its buttons open the lift and chat screens, onCreate starts
 * BI3MQTTService, and removeAd sends a removal request whose reply comes back as a toast. The
 * static systemUser is the logged-in user: MainActivity sets it, and PushCallback and removeAd
 * read it.
 */
package eu.pelveno.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

public class Profile extends ActionBarActivity implements Handler.Callback {

	public static User systemUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		/* Listen on the broker for this user's messages */
		startService(new Intent(this, BI3MQTTService.class));
	}

	public void liftWanted(View view) {
		startActivity(new Intent(this, LiftWanted.class));
	}

	public void liftOffered(View view) {
		startActivity(new Intent(this, Lift_offered.class));
	}

	public void contactUsers(View view) {
		startActivity(new Intent(this, ContactUsers.class));
	}

	public void removeAd(View view) {
		new HttpServ(new Handler(this), systemUser.getName(), 0).execute();
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		// The removal reply comes under "remove"; any other reply is read from "text".
		String reply = data.containsKey("remove") ? data.getString("remove") : data.getString("text");
		Toast.makeText(getBaseContext(), reply, Toast.LENGTH_LONG).show();
		return false;
	}
}
