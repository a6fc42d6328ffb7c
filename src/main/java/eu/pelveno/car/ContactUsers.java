/*
 * Chat screen between the system user and one other user. When launched with a userId/userName
 * extra, onCreate makes sure that user exists in LocalData and records an empty incoming message
 * from them. updateForm then fills the spinner with names from Profile.systemUser.getUniqueR.
 * Picking a name rebuilds the visible conversation from the system user's message list.
 * onSendClick sends through Messages.sendMessage, stores the message only if the send did not
 * throw, and refreshes the form. Every message shown comes from Profile.systemUser's list; the
 * activity only keeps the selected name and the display lists.
 */
package eu.pelveno.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.eclipse.paho.client.mqttv3.MqttException;

public class ContactUsers extends ActionBarActivity{
	
	TextView txtView1;
	Spinner spinner;
	/**
	 * Empty string means no partner chosen yet; updateForm uses this to pick which arguments it
	 * passes to getUniqueR.
	 */
	String selectedUser="";
	private EditText	editText;
	private ListView	chat;
	ArrayList<String> optionsList;
	ArrayList<String> selectedMessages;
	ArrayAdapter<String> arrayAdapter;
	ArrayAdapter<String> arrayAdapterMessages;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_users);
		
		chat = (ListView) findViewById(R.id.chat);
		spinner  = (Spinner) findViewById(R.id.spinner1);
		editText = (EditText) findViewById(R.id.IdforsendingMessage);
	
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String userid = extras.getString("userId");
			String userName = extras.getString("userName");
			
			Toast.makeText(getBaseContext(), userName + " | "+userid, Toast.LENGTH_LONG).show();
			
			User generatinguser;
			// Looks up an existing User by name so this path adds no second LocalData entry for a
			// known sender; only an unknown name is created and registered.
			if(LocalData.findUser(userName)){
				/* User is already in the local collection */
				generatinguser = LocalData.getUser(userName);
			}else{
				generatinguser = new User();
				generatinguser.setName(userName);
				generatinguser.setUserId("777");
				LocalData.addUser(generatinguser);
			}
			
			Messages newmessage = new Messages();
			newmessage.setFromUser(generatinguser); /* This is implicit user */
			newmessage.setToUser(Profile.systemUser); /* This is the system user */
			// The empty text still adds an entry whose sender is this user to the system user's
			// message list, the list that onItemSelected scans.
			newmessage.setMessage("");
			Profile.systemUser.addMessage(newmessage);
			selectedUser = userName;

		}
	
		updateForm();
		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void updateForm(){
		
		// Fresh lists on every refresh; selectedMessages is the list that outputMessages later
		// wraps in the chat adapter.
		optionsList = new ArrayList<String>();
		selectedMessages = new ArrayList<String>();

		if (selectedUser.equals("")){
			
			/**
			 * This will be equivalent to the option list
			 * but viewed as a spinner.
			 */
			arrayAdapter = new ArrayAdapter<String>(ContactUsers.this,	android.R.layout.simple_spinner_item,	Profile.systemUser.getUniqueR(false,""));
		} else {
			arrayAdapter = new ArrayAdapter<String>(ContactUsers.this,	android.R.layout.simple_spinner_item,	Profile.systemUser.getUniqueR(true,	selectedUser));
		}
		
		// A Spinner reports its initial selection after layout, so the conversation for the first
		// listed name loads without a tap.
		spinner.setAdapter(arrayAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
			public void onItemSelected(
					AdapterView<?> parent, android.view.View view, int position,
					long id) {	
				
				// Clearing arrayAdapterMessages also empties selectedMessages, because that
				// adapter was built directly over this list; without it, messages from the
				// previously chosen partner would stay in the chat.
				selectedUser = parent.getItemAtPosition(position).toString();
		
				/* Clear messages related to previous user */
				if(arrayAdapterMessages!=null)
					arrayAdapterMessages.clear();
				
				for (int i = 0; i < Profile.systemUser.getMessages().size(); i++) {
					
					String fromUser=Profile.systemUser.getMessages().get(i).getFromUser().getName();
					String toUser=Profile.systemUser.getMessages().get(i).getToUser().getName();
					
					// A message from the partner is shown under the partner's name, and one sent
					// to the partner under the system user's name. For example, with partner Ana,
					// a message from Ana saying hi becomes "Ana: hi", and one to Ana saying ok
					// becomes "<system user name>: ok".
					if(fromUser.equals(parent.getItemAtPosition(position))){
						selectedMessages.add(fromUser + ": " + Profile.systemUser.getMessages().get(i).getMessage()); /* Format it as follow "User:<message>" */
					}
					if(toUser.equals(parent.getItemAtPosition(position))){
						selectedMessages.add(Profile.systemUser.getName() + ": " + Profile.systemUser.getMessages().get(i).getMessage()); /* Format it as follow "User:<message>" */	
					}
				}

				outputMessages();
			}
		
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
	}
	
	
	public void outputMessages(){
		
		// The adapter holds selectedMessages itself rather than a copy, which is what lets the
		// clear() in onItemSelected reset the list.
		arrayAdapterMessages = new ArrayAdapter<String>(ContactUsers.this,	android.R.layout.simple_list_item_1,	selectedMessages);
		chat.setAdapter(arrayAdapterMessages);

	}
	
	public void onSendClick (View view) {
		if(editText!=null){ /* If text field not empty */
			if(!editText.getText().toString().equals("")){
				
				User generatinguser;
				// Unlike onCreate, a User created on this path is not added to LocalData; it
				// exists only as the recipient of this one message.
				if(LocalData.findUser(selectedUser)){
					generatinguser = LocalData.getUser(selectedUser);
					Toast.makeText(getBaseContext(), "you picked:" + generatinguser.getName(), Toast.LENGTH_LONG).show();
				}else{
						generatinguser = new User();
						generatinguser.setName(selectedUser);
						generatinguser.setUserId("777");
					}
					Messages newmessage = new Messages();
					newmessage.setFromUser(Profile.systemUser); /* This is the system user */
					
					newmessage.setToUser(generatinguser); /* This is implicit user */
					newmessage.setMessage(editText.getText().toString());
					/* Send the new message to its recipient */
					try {
	
						// The message is stored and the text field cleared only after sendMessage
						// returns; on MqttException neither happens, so the typed text stays for
						// another try.
						newmessage.sendMessage();
						Profile.systemUser.addMessage(newmessage);
						editText.setText("");
						// Rebuilds the spinner; selectedUser is now non-empty, so getUniqueR is
						// called with true and that name.
						updateForm();
					} catch (MqttException e) {
						Toast.makeText(getBaseContext(), "Error message not delivered.", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				
			}
		}		
	}
		
	public void backToProfile (View view) {
		/* Change activity going in profile 
		 * a) Flag will make a check: if Activity instance exists, it will put
		 *    it in the foreground. b) Will launch a new activity
		 */
		Intent myIntent = new Intent(this, Profile.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish();
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present. 
		getMenuInflater().inflate(R.menu.contact_users, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    int id = item.getItemId();
	    //noinspection SimplifiableIfStatement
	    if (id == R.id.action_settings) {
	    	// Returning true consumes the settings item without any further action.
	    	return true;
	    }
	    	return super.onOptionsItemSelected(item);
	}
}
