/*
 * Destination picker: the map opens at zoom 8 on the "location" extra, which holds two decimal
 * strings for latitude and longitude. The first tap on the map ends the activity and returns that
 * point with RESULT_OK.
 */
package eu.pelveno.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map centred on the "location" extra; a tap on the map returns that point as "store".
 */
public class MapDestination extends Activity implements GoogleMap.OnMapClickListener {
    public GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_result);

        String[] location = getIntent().getStringArrayExtra("location");
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                .getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(location[0]), Double.parseDouble(location[1])), 8));
        map.setOnMapClickListener(this);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onMapClick(LatLng point) {
        // Uses the same string-array layout as the "location" extra, latitude first, so the caller
        // can parse both the same way.
        String[] store = {Double.toString(point.latitude), Double.toString(point.longitude)};
        Intent result = new Intent();
        result.putExtra("store", store);
        setResult(RESULT_OK, result);
        // Finishing here delivers the result to the activity that started this one for a result.
        finish();
    }
}
