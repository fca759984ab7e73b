/*
 * Unchecked base for unexpected errors: getErrorDescription returns the exception message.
 * getErrorCode returns null here, and subclasses that hold a code override it. Each subclass
 * supplies getErrorTitle.
 */
package cn.jalbenex.dao.exception;

/**
 * 非预期异常的超类：描述即异常信息，基类不带错误码，标题由子类给出
 */
public abstract class UnexpectedException extends RuntimeException {

	private static final long serialVersionUID = -2160464624531716435L;

	public UnexpectedException(String errorDescription) {
		super(errorDescription);
	}

	public UnexpectedException(String errorDescription, Throwable t) {
		super(errorDescription, t);
	}

	public String getErrorDescription() {
		return getMessage();
	}

	public String getErrorCode() {
		return null;
	}

	public abstract String getErrorTitle();

}
