// Stand-in for the Mojang API, which no machine here can reach: an HTTPS server on 127.0.0.1:443
// answering the two lookups NameMe makes from a profiles file, each answer computed from that file.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MojangApi {
	private static JsonArray profiles;

	// Serves the profiles file with the key pair of the JVM's trust store, which holds the certificate of api.mojang.com
	public static void start(String profilesFile) throws Exception {
		try (FileReader in = new FileReader(profilesFile)) {
			profiles = new Gson().fromJson(in, JsonArray.class);
		}
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// {"id":..,"name":..} of the profile whose current name this is, matched regardless of case
		server.createContext("/users/profiles/minecraft/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			JsonObject profile = byName(path.substring(path.lastIndexOf('/') + 1));
			JsonObject answer = null;
			if (profile != null) {
				answer = new JsonObject();
				answer.add("id", profile.get("id"));
				answer.addProperty("name", currentName(profile));
			}
			answer(exchange, answer);
		});
		// The name history of a uuid, oldest first
		server.createContext("/user/profiles/", exchange -> {
			String id = exchange.getRequestURI().getPath().replaceFirst("^/user/profiles/([^/]*)/names$", "$1");
			JsonElement answer = null;
			for (JsonElement profile : profiles) {
				if (profile.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(id)) {
					answer = profile.getAsJsonObject().get("names");
				}
			}
			answer(exchange, answer);
		});
		server.start();
	}

	// The uuid an online-mode server gets for a name, null when nobody holds it
	public static UUID uuidOf(String name) {
		JsonObject profile = byName(name);
		return profile == null ? null : UUID.fromString(profile.get("id").getAsString()
				.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5"));
	}

	private static JsonObject byName(String name) {
		for (JsonElement profile : profiles) {
			if (currentName(profile.getAsJsonObject()).equalsIgnoreCase(name)) {
				return profile.getAsJsonObject();
			}
		}
		return null;
	}

	private static String currentName(JsonObject profile) {
		JsonArray names = profile.getAsJsonArray("names");
		return names.get(names.size() - 1).getAsJsonObject().get("name").getAsString();
	}

	// The JSON on one line, or 204 No Content for null
	private static void answer(HttpExchange exchange, JsonElement answer) throws IOException {
		System.out.println("mojang: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		if (answer == null) {
			exchange.sendResponseHeaders(204, -1);
		} else {
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
