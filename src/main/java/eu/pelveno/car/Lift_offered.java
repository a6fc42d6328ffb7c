/*
 * Shows the device's GPS position live and, once a fix has arrived, opens MapClosest with it.
 * Location updates are registered in onCreate and onResume and removed in onPause. Each fix
 * overwrites latitude and longitude and the two text fields. getClosestUsers uses the Undefined
 * text as the sign that no fix has come yet.
 */
package eu.pelveno.car;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Lift_offered extends ActionBarActivity implements LocationListener{

	private double latitude;
	private double longitude;
	private TextView latituteField;
	private TextView longitudeField;
	LocationManager locationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lift_offered);
		
		latituteField = (TextView) findViewById(R.id.LatitudeOffered);
		longitudeField = (TextView) findViewById(R.id.LongitudeOffered);
		
		/**
		 * Assign initial values in TextFields.
		 */
		latituteField.setText("Undefined");
		longitudeField.setText("Undefined");

		// get a reference to the LocationManager object.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Read before the request below; when GPS is off, the settings screen is opened so the
		// user can turn it on.
		boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// onResume registers the same listener again, which replaces this request rather than
		// adding a second one.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		// check if enabled and if not send user to the GPS settings
		if (!enabled) {
			Toast.makeText(getBaseContext(), "GPS location not available ", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present. 
		getMenuInflater().inflate(R.menu.lift_offered, menu);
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
	
	public void back(View view) {
		Intent myIntent = new Intent(this, Profile.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish();
	}
	
	public void getClosestUsers(View view)
	{
		
		// Undefined stays in the field until the first onLocationChanged, so this blocks the map
		// until a real fix exists.
		if(latituteField.getText().equals("Undefined"))
		{
			Toast.makeText(getBaseContext(), "You location is not determined", Toast.LENGTH_LONG).show();
		}
		else
		{
			// Passed as two strings, latitude first, under the CurrentLocation key.
			String[] myCurrentLocation = {Double.toString(latitude), Double.toString(longitude)};
			Intent i = new Intent(this, MapClosest.class );
			i.putExtra("CurrentLocation",myCurrentLocation);
			startActivityForResult(i,1);
		}
		
	}
	

	@Override
	public void onLocationChanged(Location location) {
		// Every fix overwrites the previous one, so getClosestUsers always sends the latest
		// position.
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
		// Removing updates here pairs with the registration in onResume, so GPS is used only while
		// this screen is in the foreground.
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

}
