/*
 * Holds a list of Item objects, with a plain getter and setter.
 */
package me.braderio.app.objects;

import java.util.List;

public class FeedResponse{
	private List<Item> items;

	public List<Item> getItems(){
		return this.items;
	}
	public void setItems(List<Item> items){
		this.items = items;
	}
}
