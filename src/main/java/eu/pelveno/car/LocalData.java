/*
 * Holds one static list of known User objects, shared by the whole process and searched by exact
 * name. addUser appends without checking for duplicates. findUser and getUser scan the list in
 * order and stop at the first match, so with duplicate names the earliest entry wins. getUser
 * returns null when no name matches.
 */
package eu.pelveno.car;

import java.util.ArrayList;

public class LocalData {

	public static ArrayList<User> sysusers = new ArrayList<User>();
	public static void addUser(User newuser){
		sysusers.add(newuser);
	}
	
	public static boolean findUser(String username){
		boolean resoult=false;
		for(int i=0;i<sysusers.size();i++){
			if(username.equals(sysusers.get(i).getName())){
				resoult = true;
				break;
			}
		}
		return resoult;
	}
	
	
	public static User getUser(String username){
		User localuser = null;
		for(int i=0;i<sysusers.size();i++){
			if(username.equals(sysusers.get(i).getName())){
				localuser = sysusers.get(i);
				break;
			}
		}
		return localuser;
	}
	
}
