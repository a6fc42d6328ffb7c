package eu.pelveno.car;

import java.util.ArrayList;

public class User {

	private String name;
	private String userId;
	private double currentLatitude;
	private double currentLongitude;
	private ArrayList<Messages> messages = new ArrayList<Messages>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public double getCurrentLatitude() {
		return currentLatitude;
	}

	public void setCurrentLatitude(double currentLatitude) {
		this.currentLatitude = currentLatitude;
	}

	public double getCurrentLongitude() {
		return currentLongitude;
	}

	public void setCurrentLongitude(double currentLongitude) {
		this.currentLongitude = currentLongitude;
	}

	/* Adds one message to this user's list */
	public void addMessage(Messages message) {
		messages.add(message);
	}

	public ArrayList<Messages> getMessages() {
		return messages;
	}

	/**
	 * Each other party of this user's messages once, in first-seen order;
	 * with first set, the given name leads the list.
	 */
	public ArrayList<String> getUniqueR(boolean first, String username) {
		ArrayList<String> result = new ArrayList<String>();
		if (first)
			result.add(username);
		for (Messages m : messages) {
			String other = (name.equals(m.getFromUser().getName()) ? m.getToUser() : m.getFromUser()).getName();
			if (!result.contains(other))
				result.add(other);
		}
		return result;
	}
}
