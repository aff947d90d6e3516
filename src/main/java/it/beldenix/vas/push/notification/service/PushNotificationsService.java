/*
 * Forwards a JSON body to the configured FCM URL, adding the server key as the Authorization
 * header, and hands back the reply text as an already completed future. Both fcm.url and
 * fcm.server-key must be set in the configuration, or startup fails on the missing placeholders.
 */
package it.beldenix.vas.push.notification.service;

import java.util.concurrent.CompletableFuture;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class PushNotificationsService {

	@Value("${fcm.url}")
	private String fcmUrl;

	@Value("${fcm.server-key}")
	private String fcmServerKey;

	private final RestTemplate restTemplate = new RestTemplate();

	/**
	 * The asynchronous hand-off only takes effect when this is called through the Spring bean, not
	 * from inside this class.
	 */
	@Async
	public CompletableFuture<String> send(HttpEntity<String> entity) {
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.AUTHORIZATION, "key=" + fcmServerKey);
		headers.setContentType(MediaType.APPLICATION_JSON);
		// Only the body of the incoming entity is kept, so any headers the caller set on it are
		// dropped.
		HttpEntity<String> request = new HttpEntity<String>(entity.getBody(), headers);
		// With this RestTemplate's default error handler, a 4xx or 5xx reply throws instead of
		// returning a body.
		return CompletableFuture.completedFuture(restTemplate.postForObject(fcmUrl, request, String.class));
	}

}
