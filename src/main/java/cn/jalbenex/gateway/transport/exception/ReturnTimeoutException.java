/*
 * Checked GatewayException subtype for timeouts that adds no state: all six constructors forward
 * straight to GatewayException. A catch clause on this type separates timeouts from
 * ReturnErrorException and other gateway errors.
 */
package cn.jalbenex.gateway.transport.exception;

/**
 * 返回超时异常
 *
 */
public class ReturnTimeoutException extends GatewayException {

    private static final long serialVersionUID = 5980429512159518369L;

    public ReturnTimeoutException(String code, String desc) {
        super(code, desc);
    }

    public ReturnTimeoutException(String code, Throwable throwable) {
        super(code, throwable);
    }

    public ReturnTimeoutException(String code, String desc, Throwable throwable) {
        super(code, desc, throwable);
    }

    /**
     * The four-String form is read as jnlno, trsCode, code, desc, as in the parent.
     */
    public ReturnTimeoutException(String jnlno, String trsCode, String code, String desc) {
        super(jnlno, trsCode, code, desc);
    }

    public ReturnTimeoutException(String jnlno, String trsCode, String code, Throwable throwable) {
        super(jnlno, trsCode, code, throwable);
    }

    public ReturnTimeoutException(String jnlno, String trsCode, String code, String desc, Throwable throwable) {
        super(jnlno, trsCode, code, desc, throwable);
    }

}
