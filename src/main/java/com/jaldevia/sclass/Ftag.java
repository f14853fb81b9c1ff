/*
 * Holds an item string and a hint string with plain getters and setters.
 */
package com.jaldevia.sclass;

public class Ftag {
	
	private String FtagItem;
	private String FtagHint;
	
	public Ftag(String FtagItem,String FtagHint) {
		this.FtagItem = FtagItem;
		this.FtagHint = FtagHint;
	}
	public String getFtagItem() {
		return FtagItem;
	}
	public void setFtagItem(String FtagItem) {
		this.FtagItem = FtagItem;
	}
	public String getFtagHint() {
		return FtagHint;
	}
	public void setFtagHint(String FtagHint) {
		this.FtagHint = FtagHint;
	}
	

}
