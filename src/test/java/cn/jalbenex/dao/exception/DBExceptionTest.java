/*
 * Checks what the DB and system-check exceptions report through the UnexpectedException API.
 * DBException carries an optional code and a cause. ZSSysException carries only a description, and
 * each class has its own fixed title.
 */
package cn.jalbenex.dao.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DBExceptionTest {

	@Test
	public void databaseAndSystemErrorsCarryCodeDescriptionAndFixedTitle() {
		Throwable cause = new IllegalStateException("pool closed");
		UnexpectedException db = new DBException("DB01", "insert failed", cause);
		assertEquals("DB01", db.getErrorCode());
		assertEquals("insert failed", db.getErrorDescription());
		assertEquals("数据库执行出错!", db.getErrorTitle());
		assertSame(cause, db.getCause());
		// The single-argument constructor leaves the code null, as in the base class.
		assertNull(new DBException("no code").getErrorCode());

		UnexpectedException sys = new ZSSysException("bad input");
		assertEquals("bad input", sys.getErrorDescription());
		// The description and the message are the same text.
		assertEquals("bad input", sys.getMessage());
		assertNull(sys.getErrorCode());
		assertEquals("系统校验失败!", sys.getErrorTitle());
	}
}
