/*
 * Serves two HTTP endpoints: one builds a push-notification JSON payload from the request body and
 * hands it to PushNotificationsService, the other stores a device token per username in MongoDB.
 * For sending, the payload is wrapped in an HttpEntity and the asynchronous send is awaited. Its
 * result string is returned with 200, or a fixed error text with 400 if the send completed
 * exceptionally or the wait was interrupted. For tokens, a UserToken found by username is updated,
 * otherwise a new one is created, and the saved document's id is returned.
 */
package it.beldenix.vas.push.notification.controller;

import it.beldenix.vas.push.notification.db.collection.UserToken;
import it.beldenix.vas.push.notification.db.repository.UserTokenRepository;
import it.beldenix.vas.push.notification.model.NotificationToSend;
import it.beldenix.vas.push.notification.service.PushNotificationsService;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin
@RestController
public class PushNotificationController {

	private static Logger logger = LoggerFactory.getLogger("it.beldenix.vas.push.notification");

	@Autowired
	private PushNotificationsService pushNotificationsService;

	@Autowired
	private UserTokenRepository userTokenRepository;

	/*
	 * curl --header "Content-Type:application/json" \ -X POST
	 * /jsonToSend -d '{"tokens":[...], "title":
	 * "Titolo notifica CON priorità normal", "body":
	 * "Body notifica CON priorità normal", "priority": "normal", "datas": {
	 * "data1": "valore data1", "data2": "valore data2" } }'
	 * 
	 * curl --header "Content-Type:application/json" \ -X POST
	 * /jsonToSend -d '{"tokens":[...], "title":
	 * "Titolo notifica SENZA priorità", "body": "Body notifica SENZA priorità",
	 * "datas": { "data1": "valore data1", "data2": "valore data2" } }'
	 *
	 */
	@RequestMapping(value = "/jsonToSend", method = RequestMethod.POST, produces = "application/json")
	public ResponseEntity<String> jsonToSend(@RequestBody NotificationToSend notify) throws JSONException {

		logger.info("request for /jsonToSend");

		// Priority defaults to high; a null or empty priority keeps the default, while any other
		// value such as "normal" is passed through unchanged.
		String priority = "high";
		if (notify.getPriority() != null && !"".equals(notify.getPriority())) {
			priority = notify.getPriority();
		}

		JSONObject body = new JSONObject();
		// Two or more tokens go into registration_ids as an array; exactly one goes into to as a
		// single string.
		if (notify.getTokens().size() > 1) {
			body.put("registration_ids", notify.getTokens().toArray());
		} else {
			body.put("to", notify.getTokens().get(0));
		}
		body.put("priority", priority);

		// The notification object is added only when both title and body are present; if either is
		// missing the payload carries data only.
		if (notify.getTitle() != null && notify.getBody() != null) {
			JSONObject notification = new JSONObject();
			notification.put("title", notify.getTitle());
			notification.put("body", notify.getBody());
			body.put("notification", notification);
		}

		// Each datas entry is copied key by key into a nested data object.
		if (notify.getDatas() != null) {
			JSONObject data = new JSONObject();
			for (String key : notify.getDatas().keySet()) {
				data.put(key, notify.getDatas().get(key));
			}
			body.put("data", data);
		}

		HttpEntity<String> request = new HttpEntity<String>(body.toString());

		CompletableFuture<String> pushNotification = pushNotificationsService.send(request);

		// Waits for the send to finish; exceptionally absorbs a failure here so join does not
		// throw, leaving get below to surface it as ExecutionException.
		CompletableFuture.allOf(pushNotification).exceptionally(e -> null).join();

		try {
			String firebaseResponse = pushNotification.get();
			logger.info("sending notification : OK");

			return new ResponseEntity<String>(firebaseResponse, HttpStatus.OK);
		} catch (InterruptedException e) {
			logger.error("sending notification : KO - InterruptedException");
			logger.error(e.getMessage());
		} catch (ExecutionException e) {
			logger.error("sending notification : KO - ExecutionException");
			logger.error(e.getMessage());
		}

		// Reached only when get threw, so any send failure is reported as 400 with a fixed
		// message.
		return new ResponseEntity<String>("Push Notification ERROR!", HttpStatus.BAD_REQUEST);
	}

	/*
	 * curl -X POST /updateTokenDevice?username=myusername
	 * &token=mytoken
	 * 
	*/
	@RequestMapping(value = { "/updateTokenDevice" }, method = { RequestMethod.POST })
	public @ResponseBody Map<String, Object> updateTokenDevice(
			@RequestParam(value = "username", required = true) String username,
			@RequestParam(value = "token", required = true) String token) {

		logger.info("request for /updateTokenDevice");

		// Looking up by username first means a repeat call for the same username updates that
		// record's token instead of inserting another.
		UserToken userToken = userTokenRepository.findByUsername(username);

		if (userToken != null) {
			userToken.setTokenFCM(token);
			logger.info("update token for : " + username);
		} else {
			userToken = new UserToken();
			userToken.setTokenFCM(token);
			userToken.setUsername(username);
			logger.info("insert token for : " + username);
		}
		// save returns the stored entity, whose id is set even for a new document, so the
		// generated id comes back under xSpUpdateTokenDeviceResult.
		String idToken = userTokenRepository.save(userToken).getId().toString();
		return Collections.singletonMap("xSpUpdateTokenDeviceResult", idToken);
	}

}
