/*
 * Base for response objects; status and message are protected so subclasses such as LoginResponse
 * can read them directly.
 */
package me.braderio.app.objects;

public class Response {
	protected String status;
	protected String message;
	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	
	
}
