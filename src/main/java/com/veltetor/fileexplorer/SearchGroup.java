/*
 * Holds a search group's position, ResId, label and summary as public fields.
 */
package com.veltetor.fileexplorer;

public class SearchGroup {
	public int position;

	public int ResId;
	public String label;
	public String summary;
	
	public int getPosition() {
		return position;
	}
}
