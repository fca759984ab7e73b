/*
 * Unchecked twin of GatewayException, with the same six fields, the same six constructor
 * signatures and the same rules for which fields each constructor fills. Because it extends
 * RuntimeException, it can pass through methods that declare no throws clause, while handlers
 * still read its codes through GatewayThrowable. sysCode and serviceCode are set only by their
 * setters.
 */
package cn.jalbenex.gateway.transport.exception;

public class ReturnCodeErrorException extends RuntimeException implements GatewayThrowable {

	private static final long serialVersionUID = -4718106250732120659L;
	private String errorCode;
	private String errorDescription;
	private String jnlno;
	private String hostTrsCode;
	private String sysCode;
	private String serviceCode;

	public ReturnCodeErrorException(String code, String desc) {
		super(desc);
		setErrorCode(code);
		setErrorDescription(desc);
	}

	/**
	 * errorDescription stays null here; getMessage() then comes from the cause's toString().
	 */
	public ReturnCodeErrorException(String code, Throwable throwable) {
		super(throwable);
		setErrorCode(code);
	}

	public ReturnCodeErrorException(String code, String desc, Throwable throwable) {
		super(desc, throwable);
		setErrorCode(code);
		setErrorDescription(desc);
	}

	/**
	 * The four Strings are read as jnlno, trsCode, code, desc, in that order.
	 */
	public ReturnCodeErrorException(String jnlno, String trsCode, String code, String desc) {
		super(desc);
		this.jnlno = jnlno;
		setErrorCode(code);
		this.hostTrsCode = trsCode;
		setErrorDescription(desc);
	}

	public ReturnCodeErrorException(String jnlno, String trsCode, String code, Throwable throwable) {
		super(throwable);
		this.jnlno = jnlno;
		setErrorCode(code);
		this.hostTrsCode = trsCode;
	}

	public ReturnCodeErrorException(String jnlno, String trsCode, String code, String desc, Throwable throwable) {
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

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Returns the cause handed to super, or null when built from a description alone.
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
