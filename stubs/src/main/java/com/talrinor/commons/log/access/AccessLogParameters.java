/*
 * Stand-in for the company's access-log library (com.talrinor.commons), which no registry serves.
 * It holds only the members that the access-log filters call.
 */
package com.talrinor.commons.log.access;

import java.util.Collection;

/**
 * One access-log record: the response code starts as the success code "00000", since the filters
 * set a code only on failure.
 */
public class AccessLogParameters {

	private static final String NO_TRACE = "<null>";

	private String funCode;
	private String responseCode = "00000";
	private String responseDesc;
	private final long invokesStartTime = System.nanoTime();
	private long invokesEndTime = -1;
	private String requestTrace;
	private String responseTrace;
	private Collection<Object> businessElements;

	public void setFunCode(String funCode) {
		this.funCode = funCode;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseDesc() {
		return responseDesc;
	}

	public void setResponseDesc(String responseDesc) {
		this.responseDesc = responseDesc;
	}

	public long getInvokesStartTime() {
		return invokesStartTime;
	}

	public long getInvokesEndTime() {
		return invokesEndTime;
	}

	public void setInvokesEndTime(long invokesEndTime) {
		this.invokesEndTime = invokesEndTime;
	}

	public String getRequestTrace() {
		return requestTrace == null ? NO_TRACE : requestTrace;
	}

	public String getResponseTrace() {
		return responseTrace == null ? NO_TRACE : responseTrace;
	}

	public Collection<Object> getBusinessElements() {
		return businessElements;
	}
}
