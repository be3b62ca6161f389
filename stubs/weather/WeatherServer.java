/*
 * Stand-in for the theme's weather server, which can't be had here. It is not that server: a
 * small HTTP server on the JDK's HttpServer that answers WeatherService's requests from a data
 * file, read again on each request.
 *
 * Run:  java stubs/weather/WeatherServer.java <port> <data file>
 *   GET /weather?city=<id>            the weather of the city with that id
 *   GET /weather?lat=<lat>&lon=<lon>  the weather of the nearest city
 * Answer: {"id":..,"name":..,"type":..,"curr":..,"high":..,"low":..}; an unknown city gets 404
 * and a malformed request 400, each with a message.
 * Data file: one city a line, id,name,latitude,longitude,type,current,high,low; # starts a comment.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer {

	public static void main(String[] args) throws IOException {
		Path data = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/weather", exchange -> {
			try {
				answer(exchange, data);
			} catch (RuntimeException e) {
				send(exchange, 400, "malformed request: " + e.getMessage());
			}
		});
		server.start();
		System.out.println("weather server on port " + args[0] + " with " + data);
	}

	private static void answer(HttpExchange exchange, Path data) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		if (!query.containsKey("city") && !(query.containsKey("lat") && query.containsKey("lon"))) {
			send(exchange, 400, "malformed request: give city, or lat and lon");
			return;
		}
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] city = line.split(",");
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			if (query.containsKey("city")) {
				if (city[0].equalsIgnoreCase(query.get("city"))) {
					best = city;
				}
			} else {
				double lat = Double.parseDouble(query.get("lat"));
				double dLat = Double.parseDouble(city[2]) - lat;
				double dLon = (Double.parseDouble(city[3]) - Double.parseDouble(query.get("lon")))
						* Math.cos(Math.toRadians(lat));
				double distance = dLat * dLat + dLon * dLon;
				if (distance < bestDistance) {
					bestDistance = distance;
					best = city;
				}
			}
		}
		if (best == null) {
			send(exchange, 404, "unknown city");
			return;
		}
		send(exchange, 200, String.format("{\"id\":\"%s\",\"name\":\"%s\",\"type\":%d,\"curr\":%s,\"high\":%s,\"low\":%s}",
				best[0], best[1].replace("\"", "\\\""), Integer.parseInt(best[4]), Double.parseDouble(best[5]),
				Double.parseDouble(best[6]), Double.parseDouble(best[7])));
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
