/*
 * Holds the candidate images of an Item; Item.getImageUrl reads the fourth entry, so a list with
 * fewer than four candidates makes that call throw.
 */
package me.braderio.app.objects;

import java.util.List;

public class ImageVersions{
	private List<Candidate> candidates;

	public List<Candidate> getCandidates(){
		return this.candidates;
	}
	public void setCandidates(List<Candidate> candidates){
		this.candidates = candidates;
	}

	@Override
	public String toString() {
		return "ImageVersions [candidates=" + candidates + "]";
	}
	
}
