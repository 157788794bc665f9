// Stand-in for the app's mail relay server (alarm-relay.example, which can't be had here). It
// takes the app's multipart POST at /alarm/alarm.php on 127.0.0.1 and delivers each message by
// writing it into a folder: message-N.txt (recipient, title, text) and message-N-<name> for an
// attached image. Start: java stubs/relay/alarmrelay/MailRelay.java PORT DIR
package alarmrelay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailRelay {
	private static final Pattern DISPOSITION =
			Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Mail relay on http://127.0.0.1:" + server.getAddress().getPort()
				+ "/alarm/alarm.php, delivering to " + args[1]);
	}

	/** Starts the relay on 127.0.0.1 (port 0 takes a free one), delivering into dir. */
	public static HttpServer start(int port, File dir) throws IOException {
		dir.mkdirs();
		AtomicInteger count = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/alarm/alarm.php", exchange -> {
			try {
				deliver(exchange, new File(dir, "message-" + count.incrementAndGet()));
				answer(exchange, 200, "sent");
			} catch (RuntimeException e) {
				answer(exchange, 400, "bad request: " + e);
			}
		});
		server.start();
		return server;
	}

	private static void deliver(HttpExchange exchange, File message) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary="))
			throw new IllegalArgumentException("not a multipart POST");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		// ISO-8859-1 keeps every byte as one char, so file parts come back unchanged.
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		for (String part : body.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			Matcher m = DISPOSITION.matcher(part.substring(0, split));
			if (!m.find())
				continue;
			String value = part.substring(split + 4, part.lastIndexOf("\r\n"));
			if (m.group(2) != null) {
				File file = new File(message.getPath() + "-" + new File(m.group(2)).getName());
				Files.write(file.toPath(), value.getBytes(StandardCharsets.ISO_8859_1));
				fields.put(m.group(1), file.getName());
			} else {
				fields.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		if (!fields.containsKey("mail"))
			throw new IllegalArgumentException("no recipient");
		String text = "To: " + fields.get("mail") + "\nSubject: " + fields.get("title") + "\n"
				+ (fields.containsKey("image") ? "Attachment: " + fields.get("image") + "\n" : "")
				+ "\n" + fields.get("text") + "\n";
		Files.write(new File(message.getPath() + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
