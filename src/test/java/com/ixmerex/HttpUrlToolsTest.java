/*
 * Checks that HttpUrlTools.GetCatsFromDate stops reading a category reply's list at the first
 * element that carries is_end, using a fixed reply from a local JDK HTTP server.
 */
package com.ixmerex;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import com.ixmerex.utils.HttpUrlTools;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HttpUrlToolsTest extends AppTest {

	@Test
	public void categoryParsingStopsAtAnElementThatCarriesIsEnd() throws Exception {
		// Of the five items, only item 2 may end up in Array_Cats, as index 1 of its single entry,
		// and the call must return 1.
		final byte[] reply = ("{\"is_end\":1,\"list\":[{\"item_id\":\"1\"},{\"item_id\":\"2\"},"
				+ "{\"item_id\":\"3\"},{\"is_end\":1},{\"item_id\":\"4\"},{\"item_id\":\"5\"}]}")
				.getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which is then passed to useShop.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		try {
			useShop(server.getAddress().getPort());
			// Array_Cats is static, so it is cleared before and after the call to keep entries
			// from other tests out.
			HttpUrlTools.Array_Cats.clear();
			assertEquals(1, HttpUrlTools.GetCatsFromDate("101", 0));
			assertEquals(1, HttpUrlTools.Array_Cats.size());
			assertEquals("2", HttpUrlTools.Array_Cats.get(0)[1].getItem_id());
		} finally {
			HttpUrlTools.Array_Cats.clear();
			server.stop(0);
		}
	}
}
