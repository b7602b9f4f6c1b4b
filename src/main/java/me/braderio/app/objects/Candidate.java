/*
 * Holds one image URL, one entry of an ImageVersions candidate list.
 */
package me.braderio.app.objects;

public class Candidate {
	
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	
	
	
}
