/*
 * Collects what a ride request needs and posts it with HttpServ. GPS fixes update latitude and
 * longitude and the two text fields while the activity is resumed. saveLocation copies the current
 * fix into the start point. setLocation opens MapDestination, and onActivityResult stores the
 * destination it returns. generateLiftWanted checks all of these and a stored name before starting
 * the request. The reply comes back to handleMessage, which opens Profile when the text begins
 * with "Ri". A coordinate of 0 counts as not set, so the steps run in this order: wait for a fix,
 * save it, pick a destination, then generate.
 */
package eu.pelveno.car;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class LiftWanted extends ActionBarActivity implements LocationListener,Handler.Callback
{
	private double latitude;
	private double longitude;
	private TextView latituteField;
	private TextView longitudeField;
	/**
	 * Start point sent to the server: 0 until saveLocation copies a fix, and generateLiftWanted
	 * treats 0 as unset.
	 */
	private double latitudeForDB; 
	private double longitudeForDB;
	/**
	 * Destination taken from the MapDestination result; 0 until a result arrives.
	 */
	private double DestinationLatitudeForDB;
	private double DestinationLongitudeForDB;
	LocationManager locationManager;
	private SharedPreferences sharedpreferences;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lift_wanted);

		//TextField
		latituteField = (TextView) findViewById(R.id.Latitude);
		longitudeField = (TextView) findViewById(R.id.Longitude);

		/**
		 * Assign initial values in TextFields.
		 */
		latituteField.setText("Undefined");
		longitudeField.setText("Undefined");

		// get a reference to the LocationManager object.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		boolean enabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);


		// onResume also requests updates right after onCreate; registering the same listener again
		// replaces the earlier request, so there is one registration.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		// check if enabled and if not send user to the GPS settings
		if (!enabled) {
			Toast.makeText(getBaseContext(), "GPS location not available ", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// onPause removes the updates when this screen leaves, and onResume registers them
			// again when the user returns from the settings screen.
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present. 
		getMenuInflater().inflate(R.menu.lift_wanted, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	public void saveLocation(View view) {
		// The field still reads Undefined only while no fix has arrived since onCreate.
		if(latituteField.getText().equals("Undefined")){
			Toast.makeText(getBaseContext(), "GPS location is still UNDEFINED", Toast.LENGTH_LONG).show();
		}else{
			// A snapshot: later fixes update latitude/longitude but not the saved start point
			// until this is pressed again.
			latitudeForDB = latitude;
			longitudeForDB = longitude;
			Toast.makeText(getBaseContext(),"GPS location ready for DB", Toast.LENGTH_LONG).show();
		} 
	}

	public void back(View view) {
		Intent myIntent = new Intent(this, Profile.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish();
	}

	public void generateLiftWanted(View view)
	{
		String NameKey ="nameKey";
		String NameValue ="";
		// A missing nameKey leaves NameValue as "", which the checks below reject with "No Name".
		sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		if (sharedpreferences.contains(NameKey))
		{
			NameValue = sharedpreferences.getString(NameKey, "defaultStringIfNothingFound");
		}
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1. Fields carry no leading zeros, so month 3,
		// day 5 at 9:07 gives year/3/5/9/7.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minit = cal.get(Calendar.MINUTE);

		String currenttime =  year +"/"+ month +"/"+ day +"/" + hour+"/"+minit ;
		Toast.makeText(getBaseContext(),"username:"+NameValue+" date:"+currenttime, Toast.LENGTH_LONG).show();
		// Exact comparisons with 0, so a real coordinate of exactly 0.0 is also treated as not
		// set.
		if (latitudeForDB!=0 && longitudeForDB!=0)
		{
			if (DestinationLatitudeForDB!=0 && DestinationLongitudeForDB!=0)
			{	
				if(currenttime.equals(""))
				{
					Toast.makeText(getBaseContext(),"No current time set", Toast.LENGTH_LONG).show();
				}
				else if(NameValue.equals(""))
				{
					Toast.makeText(getBaseContext(),"No Name", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(getBaseContext(),"DestinationLatitudeForDB||DestinationLongitudeForDB:"+DestinationLatitudeForDB+"|"+DestinationLongitudeForDB, Toast.LENGTH_LONG).show();
					Toast.makeText(getBaseContext(),"You enter NameValue " + NameValue, Toast.LENGTH_LONG).show();
					Toast.makeText(getBaseContext(),"Starting Handler", Toast.LENGTH_LONG).show();
					// The Handler is created on the main thread with this activity as its
					// callback, so HttpServ's reply arrives in handleMessage on the main thread.
					HttpServ serv =  new HttpServ(new Handler(this),latitudeForDB,longitudeForDB,DestinationLatitudeForDB,DestinationLongitudeForDB,currenttime, NameValue );
					serv.execute();      
				}
			}
			else
			{
				Toast.makeText(getBaseContext(),"Cannot generate HttpServ - Destination gps not set:", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(getBaseContext(),"Cannot generate HttpServ Current Location not set:", Toast.LENGTH_LONG).show();
		}



	}


	public void setLocation(View view) {

		// Sends the saved start point, which is still 0.0 if saveLocation has not been pressed.
		String[] mylocation = {Double.toString(latitudeForDB),Double.toString(longitudeForDB)};
		Intent i = new Intent(LiftWanted.this,MapDestination.class);
		i.putExtra("location", mylocation);
		// onActivityResult does not check this request code; any RESULT_OK result is read the same
		// way.
		startActivityForResult(i, 1); 

	}      



	// Receives the destination picked on the map
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A cancelled or failed pick leaves the previous destination unchanged.
		if (resultCode == RESULT_OK) 
		{
			Bundle extras = data.getExtras();
			if (extras != null) 
			{
				// Expects a string array of latitude then longitude under "store"; parseDouble
				// throws if either entry is not a number.
				String[] temp = extras.getStringArray("store");
				DestinationLatitudeForDB = Double.parseDouble(temp[0]);
				DestinationLongitudeForDB =Double.parseDouble(temp[1]);
			}
		}
	}


	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		latituteField.setText(String.valueOf(latitude));
		longitudeField.setText(String.valueOf(longitude));

	}

	@Override
	protected void onResume() {
		super.onResume();

		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops GPS updates while the screen is not in the foreground; onResume registers them
		// again.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}



	@Override
	public boolean handleMessage(Message msg) 
	{  
		Toast.makeText(getBaseContext(), "back in liftwanted handlemessage", Toast.LENGTH_LONG).show();
		if(msg!=null){
			Bundle temp = msg.getData();
			String updateNotice = temp.getString("text");
			// Only replies posted under the text key are read; replies HttpServ filed under
			// general, popusers or remove give null here and count as failure. Any text starting
			// with "Ri" counts as success.
			if(updateNotice!=null&&updateNotice.length()>1&&updateNotice.charAt(0)=='R'&&updateNotice.charAt(1)=='i')
			{
				Toast.makeText(getBaseContext(), "Lift Wanted Generated", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(LiftWanted.this,Profile.class);
				// Unlike back(), Profile is started without FLAG_ACTIVITY_CLEAR_TOP.
				startActivity(intent);
				LiftWanted.this.finish();	
			}
			else
			{
				Toast.makeText(getBaseContext(), "Something went wrong", Toast.LENGTH_LONG).show();
			}
		}
		else{
			Toast.makeText(getBaseContext(), "msg object in  handler empty", Toast.LENGTH_LONG).show();		
		}

		// Returning false lets the Handler's own handleMessage run as well; a plain Handler's
		// version does nothing.
		return false;
	}


}
