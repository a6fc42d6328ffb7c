/*
 * Runs one HTTP form POST to a rides server on a background thread and hands the reply to a
 * Handler. Each constructor picks the endpoint and fills only the fields its request needs.
 * doInBackground still sends all ten fields, with unset strings as null and unset doubles as 0.0.
 * onPostExecute sorts the reply by its first character and posts a Bundle under the key general,
 * popusers, remove or text. An AsyncTask instance runs once, and the finally block shuts down this
 * instance's HttpClient, so every request needs a new HttpServ.
 */
package eu.pelveno.car;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpServ extends AsyncTask<Void, Void, String>       
{
	private Handler handler;
	/**
	 * Each task owns its own client; it is shut down after the single request in doInBackground.
	 */
	HttpClient httpclient = new DefaultHttpClient();
	HttpPost httppost;
    String username;
    String password;                          //Strings to store username and password
    String email;
    String data;
    double latitudeForDB ;
    double longitudeForDB ; 
    double DestinationLatitudeForDB;
    double DestinationLongitudeForDB;
    String currenttime;
    double latitudeForDB2;
    double longitudeForDB2;
    
	    public HttpServ(Handler handler, String type) 
	    {	
	    	this.handler = handler;
		    if(type.equals("general"))
	    		httppost = new HttpPost("http://rides.example/sql.php");
		    else if(type.equals("driversRequest")){
		    	
		    }
	    }    
	    public HttpServ(Handler handler, String type,double _latitudeForDB, double _longitudeForDB)//this is sent for popular users
	    {	
	    	this.handler = handler;
	    	// Kept in the second coordinate pair, sent as latitudeForDB2/longitudeForDB2, apart
	    	// from the ride start point fields.
	    	latitudeForDB2 = _latitudeForDB;
	    	longitudeForDB2 = _longitudeForDB;
	    	if(type.equals("popusers"))
	    		httppost = new HttpPost("http://rides.example/popusers.php");
	    } 
	    /**
	     * The int parameter only tells this overload apart from the username/password constructor;
	     * its value is not read.
	     */
	    public HttpServ(Handler handler, String _username, int type)//this is sent for removing ad
	    {	    	
	    	username = _username;
	    	this.handler = handler;
	    	httppost = new HttpPost("http://rides.example/remov.php");	        
	    } 
	    public HttpServ(Handler handler, String _username, String _password)
	    {	
	    	this.handler = handler;
	    	username = _username;
	    	password = _password;
	        httppost = new HttpPost("http://rides.example/login.php");
	        data=null;
	    }
	    
	    public HttpServ(Handler handler, String _username, String _password, String _email, String type)
	    {	        	
	        	this.handler = handler;
	    		username = _username;     
	            password = _password; 
	            email =_email;
	            data =type;
	            if(type.equals("new"))
	        	    httppost = new HttpPost("http://rides.example/registernew.php");	        
	    }
	    
	    /**
	     * Ride request: start point, destination, time text and user name, posted to the
	     * ridesWanted endpoint.
	     */
	    public HttpServ(Handler handler,double _latitudeForDB,double _longitudeForDB, double _DestinationLatitudeForDB,double _DestinationLongitudeForDB,String _currenttime, String _username)
	    {	        	
	        	this.handler = handler;
	    		latitudeForDB = _latitudeForDB;     
	    		longitudeForDB = _longitudeForDB; 
	    		DestinationLatitudeForDB =_DestinationLatitudeForDB;
	    		DestinationLongitudeForDB = _DestinationLongitudeForDB;
	    		currenttime = _currenttime;
	            data =null;
	            password = null;  
	            email = null;
	            username =_username;
	            httppost = new HttpPost("http://rides.example/ridesWanted.php");	        
	    }

	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	        
	    }

	    @Override
	    protected String doInBackground(Void... params) 
	    {
	    	String updateNotice = null;
	    	 // The capacity of 1 is only an initial size; the list grows to the ten pairs added
	    	 // below.
	    	 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1); 
	        nameValuePairs.add(new BasicNameValuePair("usrname", username));   
	        nameValuePairs.add(new BasicNameValuePair("pwd",password));
	        nameValuePairs.add(new BasicNameValuePair("email",email));      
	        // Values are sent as form-encoded strings
	        nameValuePairs.add(new BasicNameValuePair("latitudeForDB",String.valueOf(latitudeForDB)));
	        nameValuePairs.add(new BasicNameValuePair("longitudeForDB",String.valueOf(longitudeForDB)));    
	        nameValuePairs.add(new BasicNameValuePair("DestinationLatitudeForDB",String.valueOf(DestinationLatitudeForDB)));
	        nameValuePairs.add(new BasicNameValuePair("DestinationLongitudeForDB",String.valueOf(DestinationLongitudeForDB)));     
	        nameValuePairs.add(new BasicNameValuePair("currenttime",currenttime));  
	        nameValuePairs.add(new BasicNameValuePair("latitudeForDB2",String.valueOf(latitudeForDB2)));
	        nameValuePairs.add(new BasicNameValuePair("longitudeForDB2",String.valueOf(longitudeForDB2)));     
	        try 
	        {
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            ResponseHandler<String> responseHandler = new BasicResponseHandler();  
	            // BasicResponseHandler returns the body as a string for a 2xx status; other
	            // statuses throw an HttpResponseException, which the ClientProtocolException catch
	            // handles, leaving updateNotice null.
	            updateNotice = httpclient.execute(httppost, responseHandler);	           
	        } 
	        catch (UnsupportedEncodingException e) 
	        {
	        	e.printStackTrace();
	        } 
	        catch (ClientProtocolException e) 
	        {
	        	e.printStackTrace();
	        } 
	        catch (IOException e) 
	        {
	        	e.printStackTrace();
	        }
	        finally
	        {
	        	// Runs on success and on failure, so the connections are released in both cases
	        	// and this client cannot be used again.
	        	httpclient.getConnectionManager().shutdown();
	        }
			// Null when any of the caught exceptions occurred; onPostExecute then posts it under
			// the text key.
			return updateNotice;
	    }
	    
	    @Override
	    protected void onPostExecute(String updateNotice)
	    {	
	    	boolean general =false;
	    	boolean popusers =false;
	    	boolean remove = false;
	    	
	    	  Message message = new Message();  
	    	  Bundle data = new Bundle();
	    	  System.out.println("updateNotice:"+updateNotice);
	    	  // A null or empty reply matches none of the prefixes and ends up under text.
	    	  if(updateNotice!=null && updateNotice.length()>0){
	    		  // The first character is tested in the order g, p, r; only the first match
	    		  // counts.
	    		  if(updateNotice.charAt(0)=='g')
	    			  general =true;
	    		  else
	    			  if(updateNotice.charAt(0)=='p')
	    				  popusers =true;
	    			  else 
	    				  if(updateNotice.charAt(0)=='r')
	    					  remove =true;
	    	  }
	    	  if(general)
	    	  	  {
	    		  // Drops the first seven characters; for example, a reply "g234567XYZ" is posted
	    		  // as "XYZ".
	    		  data.putString("general",updateNotice.substring(7));
	    	  	  }
	    	  else  
	    		  if(popusers)
	    		  	  {
	    			  // Drops the first eight characters, so "p2345678AB" is posted as "AB".
	    			  data.putString("popusers",updateNotice.substring(8));
	    		  	  }
	    		   else 
	    			   if(remove)
	    				   data.putString("remove",updateNotice);
	    			   else
	    				   data.putString("text",updateNotice);
	    	  message.setData(data);
	    	  // onPostExecute runs on the main thread; the message is then handled on the thread
	    	  // of the handler's looper.
	    	  handler.sendMessage(message);  
	    }
	    
	    
}
