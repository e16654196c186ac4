/*
 * Host stand-in for the content server that serves songs and images, installed only by the start
 * run and the tests. It serves the files of a folder by the URL's path, with Content-Length (or
 * chunked, without it, when a test asks), and 404 for a missing file; it notes each path asked for
 * and holds its answers while a test asks.
 * The app's fixed hosts reach it through the JVM proxy settings.
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ContentServer implements Runnable {
	private final ServerSocket socket;
	private final File root;
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public volatile boolean chunked = false;
	/** While set, answers wait until it counts down. */
	public volatile CountDownLatch hold = null;

	private ContentServer(File root) throws IOException {
		this.root = root;
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "content-server");
		thread.setDaemon(true);
		thread.start();
	}

	/** Serves root and points the JVM's HTTP proxy at it. */
	public static ContentServer start(File root) throws IOException {
		ContentServer content = new ContentServer(root);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(content.socket.getLocalPort()));
		return content;
	}

	public void run() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				serve(client);
			} catch (Exception e) {
				// a closed socket ends the loop; a broken request ends only that connection
			}
		}
	}

	private void serve(Socket client) throws IOException, InterruptedException {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
		String request = in.readLine();
		for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
			// the request's headers are not needed
		}
		String path = URI.create(request.split(" ")[1]).getPath();
		requests.add(path);
		CountDownLatch gate = hold;
		if (gate != null) gate.await();
		File file = new File(root, path);
		OutputStream out = client.getOutputStream();
		if (!file.isFile()) {
			out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		} else if (chunked) {
			byte[] body = Files.readAllBytes(file.toPath());
			out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n" + Integer.toHexString(body.length) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.write("\r\n0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		} else {
			byte[] body = Files.readAllBytes(file.toPath());
			out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
		}
		out.flush();
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
