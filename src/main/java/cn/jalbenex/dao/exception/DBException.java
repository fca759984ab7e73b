/*
 * Database-access exception carrying a description and an optional error code, with a fixed error
 * title. The description and any cause are also handed to the superclass constructor.
 */
package cn.jalbenex.dao.exception;

/**
 * 由于数据库访问所导致的异常的超类
*/

public class DBException extends UnexpectedException {
	
	private static final long serialVersionUID = 4693786499059513760L;
	
	private String errorDescription;
	 private String errorCode;
	  
	public DBException(String errorDescription){
		super(errorDescription);
		this.errorDescription = errorDescription;
	}

	public DBException(String errorDescription, Throwable t){
		super(errorDescription, t);
		this.errorDescription = errorDescription;
	}
	
	
	  /**
	   * With two strings the first is the code, and the single-string constructors leave the code
	   * null.
	   */
	  public DBException(String code, String errorDescription)
	  {
	    super(errorDescription);
	    this.errorDescription = errorDescription;
	    this.errorCode = code;
	  }
	  
	  public DBException(String code, String errorDescription, Throwable t)
	  {
	    super(errorDescription, t);
	    this.errorDescription = errorDescription;
	    this.errorCode = code;
	  }
	
	@Override
	public String getErrorDescription() {
		return errorDescription;
	}
	
	  @Override
	  public String getErrorCode()
	  {
	      return errorCode;
	  }

	@Override
	public String getErrorTitle() {		
		return "数据库执行出错!" ;
	}

}
