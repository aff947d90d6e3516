package it.beldenix.vas.push.notification.controller;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import it.beldenix.vas.push.notification.db.repository.UserTokenRepository;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "fcm.server-key=k1")
class PushNotificationControllerTest {

	/**
	 * These are static because the server handler is created in a static method; each FCM call
	 * overwrites them.
	 */
	static String sent, auth;
	static int fcmStatus = 200;

	@Autowired
	TestRestTemplate rest;

	@Autowired
	UserTokenRepository userTokenRepository;

	@DynamicPropertySource
	static void servers(DynamicPropertyRegistry registry) throws Exception {
		// Port 0 lets the system choose a free port, which is read back when fcm.url is registered
		// below.
		HttpServer fcm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fcm.createContext("/fcm/send", exchange -> {
			sent = new String(exchange.getRequestBody().readAllBytes());
			// Both headers are joined so that one assertion checks them together, for example
			// "key=k1" + "application/json".
			auth = exchange.getRequestHeaders().getFirst("Authorization") + exchange.getRequestHeaders().getFirst("Content-Type");
			// 13 is the byte length of the reply {"success":2} written on the next line.
			exchange.sendResponseHeaders(fcmStatus, 13);
			exchange.getResponseBody().write("{\"success\":2}".getBytes());
			exchange.close();
		});
		fcm.start();
		String mongo = new MongoServer(new MemoryBackend()).bindAndGetConnectionString();
		registry.add("spring.data.mongodb.uri", () -> mongo + "/test");
		registry.add("fcm.url", () -> "http://127.0.0.1:" + fcm.getAddress().getPort() + "/fcm/send");
	}

	@Test
	void jsonToSend() {
		// Two tokens are sent, so the message is expected to carry them as a registration_ids
		// array.
		ResponseEntity<String> answer = rest.postForEntity("/jsonToSend", Map.of("tokens", List.of("t1", "t2"), "title", "T", "body", "B", "datas", Map.of("d1", "v1")), String.class);
		assertEquals(200, answer.getStatusCode().value());
		assertEquals("{\"success\":2}", answer.getBody());
		assertEquals("key=k1application/json", auth);
		JSONObject message = new JSONObject(sent);
		assertEquals("t2", message.getJSONArray("registration_ids").get(1));
		assertEquals("B", message.getJSONObject("notification").get("body"));
		assertEquals("v1", message.getJSONObject("data").get("d1"));
		// The request gave no priority, so "high" is expected as the default.
		assertEquals("high", message.get("priority"));

		// A single token is expected under "to", and no notification object is expected when there
		// is no body.
		rest.postForEntity("/jsonToSend", Map.of("tokens", List.of("t1"), "title", "T", "priority", "normal"), String.class);
		message = new JSONObject(sent);
		assertEquals("t1", message.get("to"));
		assertFalse(message.has("notification"));
		assertEquals("normal", message.get("priority"));

		// fcmStatus is reset before the assertions, so a failing assertion cannot leave 401 in
		// place for the other test.
		fcmStatus = 401;
		answer = rest.postForEntity("/jsonToSend", Map.of("tokens", List.of("t1")), String.class);
		fcmStatus = 200;
		assertEquals(400, answer.getStatusCode().value());
		assertEquals("Push Notification ERROR!", answer.getBody());
	}

	@Test
	void updateTokenDevice() {
		// The same username must get the same id back even after its token changes, and a new
		// username must get a different id.
		Object id = rest.postForObject("/updateTokenDevice?username=u1&token=a", null, Map.class).get("xSpUpdateTokenDeviceResult");
		assertNotNull(id);
		assertEquals(id, rest.postForObject("/updateTokenDevice?username=u1&token=b", null, Map.class).get("xSpUpdateTokenDeviceResult"));
		assertNotEquals(id, rest.postForObject("/updateTokenDevice?username=u2&token=c", null, Map.class).get("xSpUpdateTokenDeviceResult"));
		assertEquals("u1", userTokenRepository.findByTokenFCM("b").getUsername());
		assertEquals("b", userTokenRepository.findByUsername("u1").getTokenFCM());
		// Leaving out the token parameter must give 400.
		assertEquals(400, rest.postForEntity("/updateTokenDevice?username=u1", null, String.class).getStatusCode().value());
	}

}
