package com.tencent.cloud.feign;

import java.io.IOException;
import java.util.Comparator;

import feign.Capability;
import feign.Client;
import feign.Feign;
import feign.Request;
import feign.Response;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Feign whose clients run the application's PluggableFeignPlugin beans around each call: PRE before the
 * request is sent, POST after the response arrives, EXCEPTION when sending fails; each type in getOrder() order.
 */
public final class PluggableFeign {

	private PluggableFeign() {
	}

	public static Feign.Builder builder() {
		return new Builder();
	}

	/**
	 * Takes the plugins from the application context that creates it; without one, no plugin runs.
	 */
	public static final class Builder extends Feign.Builder implements ApplicationContextAware {

		private ApplicationContext applicationContext;

		Builder() {
			addCapability(new PluginCapability());
		}

		@Override
		public void setApplicationContext(ApplicationContext applicationContext) {
			this.applicationContext = applicationContext;
		}

		private Response execute(Client client, Request request, Request.Options options) throws IOException {
			PluggableFeignContext context = new PluggableFeignContext();
			context.setRequest(request);
			try {
				run(PluggableFeignPluginType.PRE, context);
				context.setResponse(client.execute(context.getRequest(), options));
				run(PluggableFeignPluginType.POST, context);
				return context.getResponse();
			}
			catch (IOException | RuntimeException e) {
				context.setException(e);
				run(PluggableFeignPluginType.EXCEPTION, context);
				throw e;
			}
		}

		private void run(PluggableFeignPluginType type, PluggableFeignContext context) {
			if (applicationContext == null) {
				return;
			}
			applicationContext.getBeanProvider(PluggableFeignPlugin.class).stream()
					.filter(plugin -> plugin.getType() == type)
					.sorted(Comparator.comparingInt(PluggableFeignPlugin::getOrder))
					.forEachOrdered(plugin -> plugin.run(context));
		}

		/**
		 * Wraps the client so that each call runs the plugins; public because Feign finds enrich methods by
		 * reflection.
		 */
		public final class PluginCapability implements Capability {

			@Override
			public Client enrich(Client client) {
				return (request, options) -> execute(client, request, options);
			}
		}
	}
}
