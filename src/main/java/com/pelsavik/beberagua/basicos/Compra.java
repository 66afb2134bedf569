/*
 * Serializable record of a purchase, holding a premium flag, a token and a developer payload, each
 * read and replaced through plain getters and setters.
 */
package com.pelsavik.beberagua.basicos;

import java.io.Serializable;

public class Compra implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized objects readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private boolean premium;
	private String token;
	private String developerPayload;
	
	public Compra(boolean premium, String token, String developerPayload) {
		this.premium = premium;
		this.token = token;
		this.developerPayload = developerPayload;
	}

	public boolean isPremium() {
		return premium;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}
	
	
}
