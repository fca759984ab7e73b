/*
 * Unchecked gateway exception whose constructors take a description first and optionally a code,
 * host transaction code, service code and cause. Unlike GatewayException, it has no error-code
 * setter, so errorCode is fixed at construction and stays null for the one-argument and (desc,
 * Throwable) forms. jnlno and sysCode are never set by any constructor, only through their
 * setters. getErrorTitle returns the same fixed text whatever the state.
 */
package cn.jalbenex.gateway.transport.exception;

public class TransportException extends RuntimeException implements GatewayThrowable{

	private static final long serialVersionUID = -5053223196440887592L;
	private String errorCode;
	private String errorDescription;
	private String jnlno;
	private String hostTrsCode;
	private String sysCode;
	private String serviceCode;

	/**
	 * A single String is the description, and errorCode stays null.
	 */
	public TransportException(String errorDescription) {
		super(errorDescription);
		this.errorDescription = errorDescription;
	}

	public TransportException(String errorDescription, Throwable t) {
		super(errorDescription, t);
		this.errorDescription = errorDescription;
	}

	/**
	 * Two Strings mean (code, description), while a String plus a Throwable picks the
	 * (description, cause) constructor above.
	 */
	public TransportException(String code, String errorDescription) {
		super(errorDescription);
		this.errorDescription = errorDescription;
		this.errorCode = code;
	}
	
	/**
	 * The order is hostTrsCode, serviceCode, code, errorDescription, which differs from
	 * GatewayException's (jnlno, trsCode, code, desc): a jnlno passed first here would be stored
	 * as hostTrsCode.
	 */
	public TransportException(String hostTrsCode, String serviceCode , String code, String errorDescription) {
		super(errorDescription);
		this.errorDescription = errorDescription;
		this.errorCode = code;
		this.hostTrsCode = hostTrsCode;
		this.serviceCode = serviceCode;
	}

	public TransportException(String code, String errorDescription, Throwable t) {
		super(errorDescription, t);
		this.errorDescription = errorDescription;
		this.errorCode = code;
	}
	
	public TransportException(String hostTrsCode, String serviceCode, String code, String errorDescription, Throwable t) {
		super(errorDescription, t);
		this.errorDescription = errorDescription;
		this.errorCode = code;
		this.hostTrsCode = hostTrsCode;
		this.serviceCode = serviceCode;
	}

	@Override
	public String getErrorDescription() {
		return errorDescription;
	}

	@Override
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Fixed title string, independent of the code or description held.
	 */
	public String getErrorTitle() {
		return "接口发送失败!";
	}

	@Override
	public String getHostTrsCode() {
		return hostTrsCode;
	}

	@Override
	public String getJnlno() {
		return jnlno;
	}
	
	@Override
	public String getSysCode() {
		return sysCode;
	}
	
	@Override
	public String getServiceCode() {
		return serviceCode;
	}


	@Override
	public Throwable getThrowable() {
		return super.getCause();
	}

	@Override
	public void setJnlno(String jnlno) {
		this.jnlno = jnlno;
	}

	@Override
	public void setHostTrsCode(String hostTrsCode) {
		this.hostTrsCode = hostTrsCode;
	}
	

	@Override
	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}

	@Override
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	@Override
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

}
