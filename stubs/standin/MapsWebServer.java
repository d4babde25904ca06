package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for Google's Maps web services (Places text search and Directions), which can't be
 * reached here: a small HTTP server on loopback that computes its answers from the request and
 * from the places in places.tsv beside this file.
 * <ul>
 * <li>/maps/api/place/textsearch/json?query=..&amp;location=lat,lng&amp;radius=metres: the places
 * whose name or address holds every word of the query (ignoring case) and, with a location, that
 * lie within the radius; status ZERO_RESULTS when none does.</li>
 * <li>/maps/api/directions/json?origin=lat,lng&amp;destination=lat,lng&amp;mode=..: one straight
 * route with one "Head &lt;direction&gt;" step; distance along the great circle, duration by the
 * mode's speed. Without origin or destination the status is INVALID_REQUEST.</li>
 * <li>/icons/NAME.png: a small placeholder icon.</li>
 * </ul>
 * Run alone: java -cp target/classes standin.MapsWebServer PORT
 */
public class MapsWebServer {
	private static final double EARTH_RADIUS_M = 6371000.0;

	private final HttpServer mServer;
	private final List<String[]> mPlaces = new ArrayList<String[]>();

	private MapsWebServer(int port) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				MapsWebServer.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8));
		reader.readLine(); // column names
		for (String line; (line = reader.readLine()) != null;) {
			if (!line.trim().isEmpty())
				mPlaces.add(line.split("\t", -1));
		}
		reader.close();
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		mServer.start();
	}

	/** Starts a server on loopback; port 0 takes any free port. */
	public static MapsWebServer start(int port) throws IOException {
		return new MapsWebServer(port);
	}

	/** The address to set as the app's maps.api.url. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MapsWebServer server = start(Integer.parseInt(args[0]));
		System.out.println("Maps web services stand-in at " + server.getBaseUrl());
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// No API key is read or checked here, while Google's web services reject requests that
		// lack one.
		Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
		byte[] body;
		String type = "application/json; charset=UTF-8";
		if (path.equals("/maps/api/place/textsearch/json")) {
			body = textSearch(params, "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/maps/api/directions/json")) {
			body = directions(params).getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/icons/") && path.endsWith(".png")) {
			body = placeholderIcon();
			type = "image/png";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private String textSearch(Map<String, String> params, String baseUrl) {
		String[] words = params.containsKey("query") ? params.get("query").toLowerCase(Locale.ROOT).trim().split("\\s+") : new String[0];
		double[] location = params.containsKey("location") ? parseLatLng(params.get("location")) : null;
		double radius = params.containsKey("radius") ? Double.parseDouble(params.get("radius")) : 50000;
		StringBuilder results = new StringBuilder();
		for (String[] place : mPlaces) {
			String text = (place[0] + " " + place[1]).toLowerCase(Locale.ROOT);
			// A missing or blank query gives ZERO_RESULTS here, where the Places API answers
			// INVALID_REQUEST.
			boolean match = words.length > 0 && !words[0].isEmpty();
			for (String word : words)
				match &= text.contains(word);
			double lat = Double.parseDouble(place[2]);
			double lng = Double.parseDouble(place[3]);
			if (match && location != null)
				match = distance(location[0], location[1], lat, lng) <= radius;
			if (!match)
				continue;
			if (results.length() > 0)
				results.append(',');
			results.append("{\"name\":").append(quote(place[0]))
					.append(",\"formatted_address\":").append(quote(place[1]))
					.append(",\"geometry\":{\"location\":{\"lat\":").append(lat).append(",\"lng\":").append(lng).append("}}");
			if (!place[4].isEmpty())
				results.append(",\"rating\":").append(place[4]);
			// Icon URLs point back at this server, not at Google's icon host.
			results.append(",\"icon\":").append(quote(baseUrl + "/icons/" + place[5] + ".png")).append('}');
		}
		// Every match comes back in one response with no next_page_token, unlike the Places API,
		// which pages its results.
		return "{\"status\":\"" + (results.length() > 0 ? "OK" : "ZERO_RESULTS") + "\",\"results\":[" + results + "]}";
	}

	private String directions(Map<String, String> params) {
		double[] origin = parseLatLng(params.get("origin"));
		double[] destination = parseLatLng(params.get("destination"));
		// Only "lat,lng" pairs are read; an address, which the Directions API would geocode, gives
		// INVALID_REQUEST here.
		if (origin == null || destination == null)
			return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
		String mode = params.containsKey("mode") ? params.get("mode") : "driving";
		// Average speeds in km/h.
		double speed = mode.equals("walking") ? 5 : mode.equals("bicycling") ? 15 : 40;
		double metres = distance(origin[0], origin[1], destination[0], destination[1]);
		long seconds = Math.round(metres / (speed * 1000 / 3600));
		String points = encode(new double[][] { origin, destination });
		String distance = "{\"text\":" + quote(distanceText(metres)) + ",\"value\":" + Math.round(metres) + "}";
		String duration = "{\"text\":" + quote(durationText(seconds)) + ",\"value\":" + seconds + "}";
		String step = "{\"html_instructions\":" + quote("Head <b>" + compass(origin, destination) + "</b>")
				+ ",\"distance\":" + distance + ",\"duration\":" + duration
				+ ",\"start_location\":" + latLng(origin) + ",\"end_location\":" + latLng(destination)
				+ ",\"polyline\":{\"points\":" + quote(points) + "},\"travel_mode\":" + quote(mode.toUpperCase(Locale.ROOT)) + "}";
		String leg = "{\"distance\":" + distance + ",\"duration\":" + duration
				+ ",\"start_location\":" + latLng(origin) + ",\"end_location\":" + latLng(destination)
				+ ",\"steps\":[" + step + "]}";
		String bounds = "{\"northeast\":" + latLng(new double[] { Math.max(origin[0], destination[0]), Math.max(origin[1], destination[1]) })
				+ ",\"southwest\":" + latLng(new double[] { Math.min(origin[0], destination[0]), Math.min(origin[1], destination[1]) }) + "}";
		return "{\"status\":\"OK\",\"routes\":[{\"bounds\":" + bounds + ",\"legs\":[" + leg + "],\"overview_polyline\":{\"points\":"
				+ quote(points) + "}}]}";
	}

	private static double[] parseLatLng(String text) {
		if (text == null)
			return null;
		String[] parts = text.split(",");
		try {
			return parts.length == 2 ? new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static String compass(double[] from, double[] to) {
		double y = Math.sin(Math.toRadians(to[1] - from[1])) * Math.cos(Math.toRadians(to[0]));
		double x = Math.cos(Math.toRadians(from[0])) * Math.sin(Math.toRadians(to[0]))
				- Math.sin(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.cos(Math.toRadians(to[1] - from[1]));
		double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
		String[] names = { "north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest" };
		return names[(int) Math.round(bearing / 45) % 8];
	}

	private static String distanceText(double metres) {
		return metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000);
	}

	private static String durationText(long seconds) {
		long minutes = Math.max(1, Math.round(seconds / 60.0));
		String mins = (minutes % 60) + ((minutes % 60) == 1 ? " min" : " mins");
		if (minutes < 60)
			return mins;
		long hours = minutes / 60;
		return hours + (hours == 1 ? " hour " : " hours ") + mins;
	}

	/** Encodes points in the polyline format: zig-zag deltas in 1e-5 degrees, 5-bit chunks + 63. */
	private static String encode(double[][] points) {
		StringBuilder out = new StringBuilder();
		long prevLat = 0, prevLng = 0;
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5);
			long lng = Math.round(point[1] * 1e5);
			encodeValue(lat - prevLat, out);
			encodeValue(lng - prevLng, out);
			prevLat = lat;
			prevLng = lng;
		}
		return out.toString();
	}

	private static void encodeValue(long value, StringBuilder out) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}

	private static String latLng(double[] point) {
		return "{\"lat\":" + point[0] + ",\"lng\":" + point[1] + "}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static byte[] placeholderIcon() throws IOException {
		BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 24; x++)
			for (int y = 0; y < 24; y++)
				image.setRGB(x, y, 0x1E88E5);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
