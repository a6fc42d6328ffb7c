/*
 * Runs an MQTT client inside an Android service. onStart builds a client with in-memory
 * persistence and attaches a PushCallback to receive incoming messages. It then connects and
 * subscribes on a separate thread, so the network calls stay off the main thread. The topic and
 * client id both come from Profile.systemUser's name, read once when the class is loaded, so that
 * user must already be set by then. onDestroy disconnects and closes the same client field that
 * onStart filled.
 */
package eu.pelveno.car;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class BI3MQTTService extends Service{
	
	/**
	 * Static final values are computed on first use of the class, so a later change of the system
	 * user does not change the topic or the client id.
	 */
	public static final String TOPIC = Profile.systemUser.getName();
	public static final String BROKER_URL = "tcp://test.mosquitto.org:1883";
	public static final String clientId = "id"+Profile.systemUser.getName();

	private MqttClient mqttClient;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
	    // Create new mqttClient and then communicate with broker class
		
		try {
			// MemoryPersistence keeps in-flight message state only in RAM, so that state does not
			// survive the process.
			mqttClient = new MqttClient(BROKER_URL, clientId, new MemoryPersistence());
		} catch (MqttException e1) {
			e1.printStackTrace();
		}
		
		try {
			// The callback is attached before connect and subscribe run, so a message that arrives
			// right after the subscription already has a receiver.
			mqttClient.setCallback(new PushCallback(this));
		} catch (RuntimeException e1) {
			e1.printStackTrace();
		}
		
	    
		/** Connect and subscribe to broker in separate thread */
		Thread subscribeThread = new Thread(new Runnable() 
	    {
	    	
	        @Override
	        public void run() {
	            try {
	            	Looper.prepare();
	                mqttClient.connect();
	                mqttClient.subscribe(TOPIC);
	            } catch (MqttException e) {                	
	            	// Toasts must be shown on the main thread, so the error is posted to a Handler
	            	// bound to the main looper instead of being shown from this worker thread.
	            	new Handler(getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), "Error Mqtt connect!" + e.getMessage(), Toast.LENGTH_LONG).show());
	            	e.printStackTrace();
	            } 
	        }
	    });
		subscribeThread.start();
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		try 
		{
			// The argument is the quiesce timeout: zero means outstanding work gets no extra time
			// to finish before the disconnect.
			mqttClient.disconnect(0);
			mqttClient.close();
		} catch (MqttException e) 
		{
			Toast.makeText(getApplicationContext(), "Error Mqtt disconnect!" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

}
