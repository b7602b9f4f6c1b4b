/*
 * A media entry holding a code, an id, a like flag, its image versions and the owning User,
 * reached through getters and setters.
 */
package me.braderio.app.objects;

public class Item {
	private String code;
	private Boolean has_liked;
	private String id;
	private ImageVersions image_versions2;
	private User user;
	public String getCode() {
		return code;
	}
	public Boolean getHas_liked() {
		return has_liked;
	}
	public String getId() {
		return id;
	}
	/**
	 * Takes index 3, the fourth candidate. It throws if image_versions2 or its candidate list is
	 * null, or if the list has fewer than four entries.
	 */
	public String getImageUrl() {
		return image_versions2.getCandidates().get(3).getUrl();
	}
	public ImageVersions getImage_versions2() {
		return image_versions2;
	}
	public User getUser() {
		return user;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setHas_liked(Boolean has_liked) {
		this.has_liked = has_liked;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImage_versions2(ImageVersions image_versions2) {
		this.image_versions2 = image_versions2;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
	
	
	
}
