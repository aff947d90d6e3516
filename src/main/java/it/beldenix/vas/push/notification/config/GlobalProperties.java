/*
 * Exposes the spring.data.mongodb.uri property, injected by Spring at startup, through a getter
 * and setter so other beans can read the MongoDB connection string.
 */
package it.beldenix.vas.push.notification.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GlobalProperties {

	@Value("${spring.data.mongodb.uri}")
	private String springDataMongodbUri;

	public String getSpringDataMongodbUri() {
		return springDataMongodbUri;
	}

	public void setSpringDataMongodbUri(String springDataMongodbUri) {
		this.springDataMongodbUri = springDataMongodbUri;
	}

}
