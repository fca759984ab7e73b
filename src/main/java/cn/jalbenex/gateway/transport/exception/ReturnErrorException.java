/*
 * Checked GatewayException subtype with no fields of its own: each constructor forwards its
 * arguments unchanged to the matching GatewayException constructor. It lets a catch block single
 * out this error apart from other gateway failures.
 */
package cn.jalbenex.gateway.transport.exception;

/**
 * 返回异常
 *
 */
public class ReturnErrorException extends GatewayException {


    private static final long serialVersionUID = -6466633796068621381L;

    public ReturnErrorException(String code, String desc) {
        super(code, desc);
    }

    public ReturnErrorException(String code, Throwable throwable) {
        super(code, throwable);
    }

    public ReturnErrorException(String code, String desc, Throwable throwable) {
        super(code, desc, throwable);
    }

    /**
     * As in the parent, the four-String form takes jnlno and trsCode before code and desc.
     */
    public ReturnErrorException(String jnlno, String trsCode, String code, String desc) {
        super(jnlno, trsCode, code, desc);
    }

    public ReturnErrorException(String jnlno, String trsCode, String code, Throwable throwable) {
        super(jnlno, trsCode, code, throwable);
    }

    public ReturnErrorException(String jnlno, String trsCode, String code, String desc, Throwable throwable) {
        super(jnlno, trsCode, code, desc, throwable);
    }

}
