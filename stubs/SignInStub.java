/*
 * Stand-in for the two sign-in sites that NetIdInfoModel talks to, not the real sites: the form
 * POST of part 001_obdaRo (/sign_in) and the CAS login page of part 002_obdaRo (/cas/login). Users
 * and their profiles come from users.txt beside this file. Start it with: java stubs/SignInStub.java [port]
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SignInStub {
	private static final String[] FIELDS = { "Username", "School", "Grade", "ClassNo", "Major", "MajorBelonging",
			"FromArea", "SchoolArea" };

	private final Map<String, String[]> users = new HashMap<String, String[]>();
	private final Set<String> loginTickets = new HashSet<String>();
	private final Map<String, String[]> pageTickets = new HashMap<String, String[]>();
	private int ticketCount = 0;

	/** Starts the stand-in on the port (0 for a free one) with the users of the file. */
	public static HttpServer Start(int port, Path usersFile) throws IOException {
		final SignInStub stub = new SignInStub();
		for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				String[] user = line.split("\\|");
				stub.users.put(user[0], user);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/sign_in", exchange -> stub.signIn(exchange, form(exchange), true));
		server.createContext("/cas/login", exchange -> {
			if ("GET".equals(exchange.getRequestMethod())) {
				String ticket = "LT-" + (++stub.ticketCount);
				stub.loginTickets.add(ticket);
				send(exchange, 200, "<img src=\"/logo.png\" alt=\"CAS\" /><form method=\"post\">"
						+ "<input type=\"hidden\" name=\"lt\" value=\"" + ticket + "\" /></form>");
			} else {
				Map<String, String> form = form(exchange);
				stub.signIn(exchange, form, stub.loginTickets.remove(form.get("lt")));
			}
		});
		server.createContext("/profile", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String[] user = stub.pageTickets.get(query == null ? "" : query.substring(query.indexOf('=') + 1));
			if (user == null) {
				send(exchange, 404, "unknown ticket");
				return;
			}
			StringBuilder page = new StringBuilder("<form>");
			for (int i = 0; i < FIELDS.length; i++) {
				page.append("<input type=\"hidden\" name=\"" + FIELDS[i] + "\" value=\"" + user[i + 2] + "\" />");
			}
			send(exchange, 200, page.append("</form>").toString());
		});
		server.start();
		return server;
	}

	/** The right pair (and a valid ticket) gets a 302 to the user's profile page, else a 200 page. */
	private void signIn(HttpExchange exchange, Map<String, String> form, boolean ticketValid) throws IOException {
		String[] user = users.get(form.get("username"));
		if (!ticketValid || user == null || !user[1].equals(form.get("password"))) {
			send(exchange, 200, "<p>Wrong username or password</p>");
			return;
		}
		String ticket = "ST-" + (++ticketCount);
		pageTickets.put(ticket, user);
		exchange.getResponseHeaders().set("Location",
				"http://" + exchange.getRequestHeaders().getFirst("Host") + "/profile?ticket=" + ticket);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
				.readLine();
		for (String pair : body == null ? new String[0] : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], "UTF-8"),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String html) throws IOException {
		byte[] body = ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Start(port, Paths.get(args.length > 1 ? args[1] : "stubs/users.txt"));
		System.out.println("Sign-in stand-in on http://127.0.0.1:" + port);
	}
}
