package com.tencent.cloud.feign;

import feign.Request;
import feign.Response;

/**
 * State of one Feign call handed to each plugin: the request before it is sent, then the response, or the
 * exception if sending failed.
 */
public class PluggableFeignContext {

	private Request request;

	private Response response;

	private Exception exception;

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
