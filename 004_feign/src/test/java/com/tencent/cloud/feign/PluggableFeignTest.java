/*
 * Runs two Feign clients in a non-web Spring Boot application against a JDK HttpServer on a free
 * loopback port. One shared list records each plugin run and each request the server answers. The
 * server and the application start once for the class, the list is cleared before each test, and
 * each test compares the exact sequence. The handler echoes the path as the body, answers /missing
 * with 404 and closes /broken without any response.
 */
package com.tencent.cloud.feign;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;
import feign.FeignException;
import feign.RetryableException;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Feign clients in a Spring Boot application against an HTTP handler on 127.0.0.1.
 */
public class PluggableFeignTest {

	/**
	 * A thread-safe list, because the server handler appends on the server's thread while the test
	 * thread reads.
	 */
	private static final List<String> LOG = new CopyOnWriteArrayList<>();

	private static HttpServer server;

	private static ConfigurableApplicationContext app;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back later through getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/broken")) {
				exchange.close();
				return;
			}
			LOG.add("server");
			byte[] body = path.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		app = start(true);
	}

	@AfterClass
	public static void stop() {
		app.close();
		server.stop(0);
	}

	@Before
	public void clear() {
		LOG.clear();
	}

	/**
	 * The enabled flag is the only setting that differs between the shared application and the one
	 * the disabled test starts.
	 */
	private static ConfigurableApplicationContext start(boolean enabled) {
		return new SpringApplicationBuilder(App.class).web(WebApplicationType.NONE)
				.properties("test.url=http://127.0.0.1:" + server.getAddress().getPort(),
						"com.tencent.cloud.feign.enabled=" + enabled, "spring.main.banner-mode=off",
						"logging.level.root=WARN")
				.run();
	}

	@Test
	public void prePluginsRunBeforeTheRequestAndPostPluginsAfterTheResponseInOrder() {
		assertEquals("/orders/7", app.getBean(OrderClient.class).get("7"));
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/orders/7";
		// Pre plugins see the full URL before the server entry, and post plugins see status 200
		// after it, each pair in getOrder order.
		assertEquals(List.of("pre1 GET " + url, "pre2 GET " + url, "server", "post1 200", "post2 200"), LOG);
	}

	@Test
	public void exceptionPluginsRunWhenTheCallFails() {
		try {
			app.getBean(OrderClient.class).broken();
			fail();
		}
		catch (RetryableException expected) {
		}
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/broken";
		// The exception plugin logs true because it sees the IOException from the client, while
		// the caller receives Feign's RetryableException. A single pre pair means the call was
		// made only once.
		assertEquals(List.of("pre1 GET " + url, "pre2 GET " + url, "exception true"), LOG);
	}

	@Test
	public void clientsDoNotShareSettingsThroughTheBuilder() {
		// A first call on the orders client, which has dismiss404 set, must not stop the stock
		// client's 404 from raising NotFound.
		assertEquals("/orders/7", app.getBean(OrderClient.class).get("7"));
		try {
			app.getBean(StockClient.class).missing();
			fail("dismiss404 of the orders client leaked into the stock client");
		}
		catch (FeignException.NotFound expected) {
		}
	}

	@Test
	public void disabledPropertyTurnsTheBuilderOff() {
		try (ConfigurableApplicationContext disabled = start(false)) {
			assertEquals("/stock", disabled.getBean(StockClient.class).get());
		}
		// Only the server entry appears, so no plugin ran in the disabled context.
		assertEquals(List.of("server"), LOG);
	}

	@FeignClient(name = "orders", url = "${test.url}", dismiss404 = true)
	interface OrderClient {

		@GetMapping("/orders/{id}")
		String get(@PathVariable("id") String id);

		@GetMapping("/broken")
		String broken();
	}

	@FeignClient(name = "stock", url = "${test.url}")
	interface StockClient {

		@GetMapping("/stock")
		String get();

		@GetMapping("/missing")
		String missing();
	}

	@SpringBootConfiguration
	@EnableAutoConfiguration
	@EnableFeignClients(clients = {StockClient.class, OrderClient.class})
	static class App {

		// The beans are declared in reverse of their order values, so the logged order shows the
		// sort by getOrder rather than declaration order.
		@Bean
		PluggableFeignPlugin pre2() {
			return new LogPlugin("pre2", PluggableFeignPluginType.PRE, 2);
		}

		@Bean
		PluggableFeignPlugin pre1() {
			return new LogPlugin("pre1", PluggableFeignPluginType.PRE, 1);
		}

		@Bean
		PluggableFeignPlugin post2() {
			return new LogPlugin("post2", PluggableFeignPluginType.POST, 2);
		}

		@Bean
		PluggableFeignPlugin post1() {
			return new LogPlugin("post1", PluggableFeignPluginType.POST, 1);
		}

		@Bean
		PluggableFeignPlugin exception() {
			return new LogPlugin("exception", PluggableFeignPluginType.EXCEPTION, 0);
		}
	}

	/**
	 * The components are named like getters, so their accessors supply the getType and getOrder
	 * that the builder uses to pick and sort plugins.
	 */
	record LogPlugin(String getName, PluggableFeignPluginType getType, int getOrder) implements PluggableFeignPlugin {

		@Override
		public void run(PluggableFeignContext context) {
			// Logs what each type can see: the request method and URL before sending, the status
			// after the response, and whether the exception is an IOException.
			String seen = switch (getType) {
				case PRE -> context.getRequest().httpMethod() + " " + context.getRequest().url();
				case POST -> String.valueOf(context.getResponse().status());
				case EXCEPTION -> String.valueOf(context.getException() instanceof IOException);
			};
			LOG.add(getName + " " + seen);
		}
	}
}
