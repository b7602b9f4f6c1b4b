/*
 * One page of users plus its paging value next_max_id; toString prints only the users and leaves
 * next_max_id out.
 */
package me.braderio.app.objects;

import java.util.List;

public class UsersResponse {
	private String next_max_id;
	private List<User> users;

	public String getNext_max_id() {
		return next_max_id;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setNext_max_id(String next_max_id) {
		this.next_max_id = next_max_id;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	@Override
	public String toString() {
		return "UsersResponse [users=" + users + "]";
	}
	
	
	
}
