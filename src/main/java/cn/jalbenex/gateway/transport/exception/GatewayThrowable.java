/*
 * Common view of the gateway's checked and unchecked exceptions, so a handler can read the code,
 * description, jnlno, transaction, system and service codes of any of them. The error code has a
 * getter only.
 */
package cn.jalbenex.gateway.transport.exception;

public interface GatewayThrowable {

	String getErrorCode();

	String getErrorDescription();

	String getHostTrsCode();

	void setHostTrsCode(String hostTrsCode);

	String getJnlno();

	void setJnlno(String jnlno);
	
	String getSysCode();
	
	void setSysCode(String sysCode);
	
	String getServiceCode();
	
	void setServiceCode(String serviceCode);

	Throwable getThrowable();

	void setErrorDescription(String errorDescription);
}
