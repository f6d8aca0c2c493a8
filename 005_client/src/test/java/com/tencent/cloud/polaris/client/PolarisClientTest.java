/*
 * Reads @PolarisClient through getAnnotation on an annotated class and on a subclass without its
 * own annotation. The subclass case passes only if the annotation type is marked @Inherited.
 */
package com.tencent.cloud.polaris.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PolarisClientTest {

	@PolarisClient(service = "orders", namespace = "prod")
	static class OrdersClient {
	}

	static class RetryingOrdersClient extends OrdersClient {
	}

	@Test
	public void annotationIsReadFromClassAndSubclass() {
		for (Class<?> type : new Class<?>[] {OrdersClient.class, RetryingOrdersClient.class}) {
			PolarisClient client = type.getAnnotation(PolarisClient.class);
			assertEquals("orders", client.service());
			assertEquals("prod", client.namespace());
		}
	}
}
