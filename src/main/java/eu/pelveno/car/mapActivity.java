/*
 * Fetches user start locations in the background and shows them as markers on a Google map.
 * onCreate starts an HttpServ request under the "general" key, shows a cancelable progress dialog
 * and fetches the map. The reply comes back through handleMessage. It parses a JSON array into
 * User objects, adds them to userLists, draws one marker per user and closes the dialog. back
 * returns to MainActivity.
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
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mapActivity extends Activity implements Handler.Callback{
    /**
     * Static, so every instance shares it; after drawing it holds the last user's position.
     */
    static LatLng TMP = new LatLng(0, 0);
    public  GoogleMap map;
    private ProgressDialog progress;
    String newMessage= "";
    public List<String> list = new ArrayList<String>();
    /**
     * Never cleared, so users from an earlier reply stay here and are drawn again on the next
     * reply.
     */
    public List<User> userLists = new ArrayList<User>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_result);

        // The Handler is made on the main thread, so handleMessage runs on the UI thread after
        // onCreate returns, when map has already been set.
        new HttpServ(new Handler(this),
                "general").execute();
        progress = ProgressDialog.show(this, "", " Gathering data for map...", true);
        progress.setCancelable(true);

        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                .getMap();

    }
    public void back(View view)
    {
        Intent myIntent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the back stack, the activities above it are removed
        // instead of a new copy being stacked.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
        finish();
    }
    @Override
    public boolean handleMessage(Message msg) {
        // The reply text is stored in the message bundle under the same "general" key that was
        // given to HttpServ; a failed or other reply has none and is parsed as empty.
        String updateNotice = msg.getData().getString(
                "general", "");

        // A JSONException or a non-numeric coordinate stops the loop at the bad entry, but users
        // parsed before it are still drawn below.
        try{
            JSONArray jsonarray = new JSONArray(updateNotice);
            for(int i=0; i < jsonarray.length(); i++)
            {
                JSONObject jsonobject = jsonarray.getJSONObject(i);

                User newUser = new User();

                String StartlocationLat = jsonobject.getString("StartLocationLat");
                String StartlocationLon = jsonobject.getString("StartLocationLon");
                String name = jsonobject.getString("userName");

                newUser.setCurrentLatitude( Double.parseDouble(StartlocationLat));
                newUser.setCurrentLongitude(Double.parseDouble(StartlocationLon));
                newUser.setName(name);
                userLists.add(newUser);
            }
        }catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not read the map data", Toast.LENGTH_LONG).show();
        }

        for(User u: userLists) {
        TMP = new LatLng(u.getCurrentLatitude(), u.getCurrentLongitude());
        map.addMarker(new MarkerOptions().position(TMP).title(u.getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)));
        // The camera moves once per user, so it ends at zoom 8 on the last user; with no users it
        // does not move.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(TMP, 8));
        }
        // Runs whether or not parsing failed, so the dialog always closes once a reply arrives.
        progress.dismiss();
            return false;
        }
    }
