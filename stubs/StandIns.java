// Stand-ins for the outside servers, to try the service on this machine:
// MongoDB on 127.0.0.1:27017 is the served package mongo-java-server (in memory);
// Firebase Cloud Messaging (legacy HTTP API) is a small stand-in on http://127.0.0.1:<port, default 8090>/fcm/send.
import com.sun.net.httpserver.HttpServer;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import java.net.InetSocketAddress;
import org.json.JSONArray;
import org.json.JSONObject;

public class StandIns {

	public static void main(String[] args) throws Exception {
		new MongoServer(new MemoryBackend()).bind("127.0.0.1", 27017);
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer fcm = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		fcm.createContext("/fcm/send", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			JSONObject message = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			System.out.println("FCM message: " + message);
			JSONArray tokens = message.has("to") ? new JSONArray().put(message.get("to")) : message.optJSONArray("registration_ids");
			int status = 200;
			JSONObject answer = new JSONObject();
			// Any non-empty key after "key=" is accepted here, while FCM answers 401 for a key it
			// does not recognize.
			if (auth == null || !auth.startsWith("key=") || auth.length() == 4) {
				status = 401;
			} else if (tokens == null) {
				status = 400;
			} else {
				JSONArray results = new JSONArray();
				// Every token counts as delivered here, whereas FCM reports per-token errors and
				// failures.
				for (int i = 0; i < tokens.length(); i++) {
					results.put(new JSONObject().put("message_id", "0:" + System.nanoTime()));
				}
				answer.put("multicast_id", System.nanoTime()).put("success", tokens.length()).put("failure", 0).put("results", results);
			}
			byte[] out = (status == 200 ? answer.toString() : "Error " + status).getBytes("UTF-8");
			exchange.sendResponseHeaders(status, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		fcm.start();
		System.out.println("MongoDB on 127.0.0.1:27017, FCM on http://127.0.0.1:" + port + "/fcm/send");
	}

}
