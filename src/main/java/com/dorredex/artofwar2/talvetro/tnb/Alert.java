/*
 * Alert is a Screen that keeps only its title and its alert type. Both timeout getters return
 * FOREVER, the text, image and indicator getters return null, and the setters and command methods
 * leave the alert as it was.
 */
package com.dorredex.artofwar2.talvetro.tnb;

public class Alert extends Screen {
	
	public static final int FOREVER = -2;
	/**
	 * An empty label is accepted because Command rejects only a null short label.
	 */
	public static final Command DISMISS_COMMAND = new Command("", Command.OK, 0);
	
	private AlertType type = null;

	public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
		setTitle(title);
		// alertText and alertImage are not kept, which is why getString and getImage return null.
		type = alertType;
	}
	
	public Alert(String title) {
		this(title, null, null, null);
	}
	
	public int getDefaultTimeout() {
		return FOREVER;
	}
	
	public int getTimeout() {
		return FOREVER;
	}
	
	public void setTimeout(int time) {
		
	}
	
	public AlertType getType() {
		return type;
	}
	
	public void setType(AlertType type) {
		
	}

	public String getString() {
		return null;
	}
	
	public void setString(String str) {
		
	}
	
	public Image getImage() {
		return null;
	}
	
	public void setImage(Image img) {
		
	}
	
	public void setIndicator(Gauge indicator) {

	}
	
	public Gauge getIndicator() {
		return null;
	}
	
	public void addCommand(Command cmd) {
		
	}
	
	public void removeCommand(Command cmd) {
		
	}
	
	public void setCommandListener(CommandListener l) {
		
	}
}
