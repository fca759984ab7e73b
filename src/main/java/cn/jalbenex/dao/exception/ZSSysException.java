/*
 * Unexpected-exception subtype for system validation failures, built from a description and an
 * optional cause, which reports a fixed title.
 */
package cn.jalbenex.dao.exception;

public class ZSSysException extends UnexpectedException {
	private static final long serialVersionUID = 5899414505414788470L;
	private String errorDescription;
	
	public ZSSysException(String errorDescription){		
		super(errorDescription);
		this.errorDescription = errorDescription;
	}	
	public ZSSysException(String errorDescription, Throwable t){
		super(errorDescription, t);
		this.errorDescription = errorDescription;
	}
	
	@Override
	public String getErrorDescription() {
		return super.getErrorDescription();
	}
	
	@Override
	public String getErrorTitle() {
		return "系统校验失败!";
	}

}
