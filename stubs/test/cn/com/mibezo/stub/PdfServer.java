// Stand-in for the PDF and OA servers (java stubs/test/cn/com/mibezo/stub/PdfServer.java PORT FOLDER): GET /pdf?fileId=X
// answers FOLDER/X.pdf; POST appends the body as a line to FOLDER/X.comments, /oa to FOLDER/opinions; 401 without token.
package cn.com.mibezo.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class PdfServer {

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			boolean get = "GET".equals(exchange.getRequestMethod());
			String fileId = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst(".*fileId=([^&]*).*", "$1");
			File file = new File(folder, exchange.getRequestURI().getPath().equals("/oa") ? "opinions"
					: fileId + (get ? ".pdf" : ".comments"));
			byte[] answer = new byte[0];
			int status = 200;
			if (!exchange.getRequestHeaders().containsKey("token")) {
				status = 401;
			} else if (!get) {
				byte[] line = (new String(exchange.getRequestBody().readAllBytes(), "UTF-8") + "\n").getBytes("UTF-8");
				Files.write(file.toPath(), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} else if (file.isFile()) {
				answer = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
			}
			exchange.sendResponseHeaders(status, answer.length > 0 ? answer.length : -1);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
