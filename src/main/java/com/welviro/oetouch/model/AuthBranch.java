/*
 * Holds a branch id, name and default flag; the setter is bound to the JSON key isDefault, and the
 * flag is false until set.
 */
package com.welviro.oetouch.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class AuthBranch {

	private String id;
	
	private String name;
	
	private boolean defaultFlag;

	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isDefault() {
		return defaultFlag;
	}
	@JsonProperty("isDefault")
	public void setDefault(boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}		
}
