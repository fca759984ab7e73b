/*
 * Checked gateway exception that carries an error code, an error description, a jnlno, a host
 * transaction code, a system code and a service code, and exposes them through GatewayThrowable.
 * Every constructor sets the error code. Only the constructors taking a desc set errorDescription,
 * and only the four- and five-argument forms set jnlno and hostTrsCode. sysCode and serviceCode
 * start null and are filled only through their setters after construction.
 */
package cn.jalbenex.gateway.transport.exception;

public class GatewayException extends Exception implements GatewayThrowable {

	private static final long serialVersionUID = -4817540587023398948L;
	private String errorCode;
	private String errorDescription;
	private String jnlno;
	private String hostTrsCode;
	private String sysCode;
	private String serviceCode;

	public GatewayException(String code, String desc) {
		super(desc);
		setErrorCode(code);
		setErrorDescription(desc);
	}

	/**
	 * errorDescription stays null here, while getMessage() falls back to the cause's toString(),
	 * as Throwable(Throwable) does.
	 */
	public GatewayException(String code, Throwable throwable) {
		super(throwable);
		setErrorCode(code);
	}

	public GatewayException(String code, String desc, Throwable throwable) {
		super(desc, throwable);
		setErrorCode(code);
		setErrorDescription(desc);
	}

	/**
	 * The order is jnlno, trsCode, code, desc; a call with four Strings lands here rather than in
	 * the two-String (code, desc) form.
	 */
	public GatewayException(String jnlno, String trsCode, String code, String desc) {
		super(desc);
		this.jnlno = jnlno;
		setErrorCode(code);
		this.hostTrsCode = trsCode;
		setErrorDescription(desc);
	}

	public GatewayException(String jnlno, String trsCode, String code, Throwable throwable) {
		super(throwable);
		this.jnlno = jnlno;
		setErrorCode(code);
		this.hostTrsCode = trsCode;
	}

	public GatewayException(String jnlno, String trsCode, String code, String desc, Throwable throwable) {
		super(desc, throwable);
		this.jnlno = jnlno;
		this.hostTrsCode = trsCode;
		setErrorCode(code);
		setErrorDescription(desc);
	}


	@Override
	public String getJnlno() {
		return jnlno;
	}

	@Override
	public void setJnlno(String jnlno) {
		this.jnlno = jnlno;
	}

	@Override
	public String getHostTrsCode() {
		return hostTrsCode;
	}

	@Override
	public void setHostTrsCode(String hostTrsCode) {
		this.hostTrsCode = hostTrsCode;
	}

	@Override
	public String getErrorDescription() {
		return errorDescription;
	}

	@Override
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	@Override
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Not declared in GatewayThrowable, so code holding only the interface can read the error code
	 * but cannot change it.
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Returns the same cause that the constructors passed to super, or null when no Throwable was
	 * given.
	 */
	@Override
	public Throwable getThrowable() {
		return super.getCause();
	}

	@Override
	public String getSysCode() {
		return sysCode;
	}

	@Override
	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}

	@Override
	public String getServiceCode() {
		return serviceCode;
	}

	@Override
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

}
