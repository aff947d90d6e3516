/*
 * Holds one user's messaging token together with the username, mapped by Spring Data as a MongoDB
 * document whose id field is the identifier.
 */
package it.beldenix.vas.push.notification.db.collection;

import org.springframework.data.annotation.Id;

public class UserToken {

	/**
	 * Null on a new instance; Spring Data assigns it when the document is first saved.
	 */
	@Id
	private String id;
	private String username;
	private String tokenFCM;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTokenFCM() {
		return tokenFCM;
	}

	public void setTokenFCM(String tokenFCM) {
		this.tokenFCM = tokenFCM;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
