/*
 * Map screen for the users nearest a given position. onCreate sends a "popusers" request for the
 * coordinates in the "CurrentLocation" extra, and handleMessage turns the reply's JSON array into
 * one marker per user before closing the progress dialog. Each marker carries the user's name as
 * its title and the id as its snippet, and onMarkerClick passes both on to ContactUsers.
 */
package eu.pelveno.car;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the users closest to "CurrentLocation" ("popusers" request), nearest first; a tap on a
 * marker opens ContactUsers with that user.
 */
public class MapClosest extends Activity implements Handler.Callback, GoogleMap.OnMarkerClickListener {
    public GoogleMap map;
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_result);

        // Expects two decimal strings, with latitude at index 0 and longitude at index 1.
        String[] current = getIntent().getStringArrayExtra("CurrentLocation");
        new HttpServ(new Handler(this), "popusers",
                Double.parseDouble(current[0]), Double.parseDouble(current[1])).execute();
        // The reply is delivered through the main looper, so it cannot be handled before onCreate
        // returns. That is why progress and map are set in time even though they are assigned
        // after the request starts.
        progress = ProgressDialog.show(this, "", " Gathering closest users...", true);
        progress.setCancelable(true);

        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                .getMap();
        map.setOnMarkerClickListener(this);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // A missing key yields an empty string, which JSONArray rejects with a JSONException,
            // so an absent reply ends in the toast below rather than a crash.
            JSONArray jsonarray = new JSONArray(msg.getData().getString("popusers", ""));
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                LatLng position = new LatLng(Double.parseDouble(jsonobject.getString("StartLocationLat")),
                        Double.parseDouble(jsonobject.getString("StartLocationLon")));
                map.addMarker(new MarkerOptions().position(position).title(jsonobject.getString("userName"))
                        .snippet(jsonobject.getString("userId")).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)));
                // Only the first entry, the nearest one, centres the camera, at zoom 8.
                if (i == 0)
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 8));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not read the map data", Toast.LENGTH_LONG).show();
        }
        // Runs after success and after a caught error alike; markers added before a bad entry stay
        // on the map.
        progress.dismiss();
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Intent intent = new Intent(this, ContactUsers.class);
        intent.putExtra("userName", marker.getTitle());
        intent.putExtra("userId", marker.getSnippet());
        startActivity(intent);
        // Returning true consumes the tap, so the map's own marker handling does not run as well.
        return true;
    }
}
