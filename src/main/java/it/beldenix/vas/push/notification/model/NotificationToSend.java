/*
 * A plain mutable holder for one push request: device tokens, title, body, a priority string and a
 * map of extra string data. Nothing is validated, so any field may be null. The getters return the
 * stored list and map references directly, so changes made through them are seen by the holder
 * too.
 */
package it.beldenix.vas.push.notification.model;

import java.util.List;
import java.util.Map;

public class NotificationToSend {

	private List<String> tokens;
	private String title;
	private String body;
	private String priority;
	private Map<String, String> datas;

	public List<String> getTokens() {
		return tokens;
	}

	public void setTokens(List<String> tokens) {
		this.tokens = tokens;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public Map<String, String> getDatas() {
		return datas;
	}

	public void setDatas(Map<String, String> datas) {
		this.datas = datas;
	}

}
