/*
 * Login with a matching cellphone and password issues a new UUID token per driver id; other calls
 * pass only with that driver's current token, refusals answer 403, and each call is kept as an
 * accepted or refused line.
 */
package rideservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ride service's driver API, which can't be reached from here. It prints and
 * keeps a line per call.
 */
public class RideServer
{
	public final HttpServer server;
	public final List<String> lines = new CopyOnWriteArrayList<>();

	private final Map<String, String[]> accounts = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();

	public RideServer(int port, String... accounts) throws IOException
	{
		for (String account : accounts)
		{
			this.accounts.put(account.split(":")[0], account.split(":"));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new TreeMap<>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			form.put(field.split("=")[0], URLDecoder.decode(field.substring(field.indexOf('=') + 1), StandardCharsets.UTF_8));
		}
		String call = exchange.getRequestURI().getPath().replaceAll(".*/", "");
		String[] account = accounts.get(form.get("cellphone"));
		String answer = "{\"ok\": true}";
		if (call.equals("login") && account != null && account[1].equals(form.get("password")))
		{
			tokens.put(account[2], UUID.randomUUID().toString());
			answer = "{\"driver_id\": " + account[2] + ", \"token\": \"" + tokens.get(account[2]) + "\"}";
		}
		else if (call.equals("login"))
		{
			answer = "{\"error\": \"رمز عبور نادرست است\"}";
		}
		else if (!form.containsKey("token") || !form.get("token").equals(tokens.get(form.get("driver_id"))))
		{
			answer = "{\"error\": \"نشست نامعتبر است\"}";
		}
		String line = (answer.contains("error") ? "refused " : "accepted ") + call + " " + form;
		System.out.println(line);
		lines.add(line);
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer.contains("error") ? HttpURLConnection.HTTP_FORBIDDEN : HttpURLConnection.HTTP_OK, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
