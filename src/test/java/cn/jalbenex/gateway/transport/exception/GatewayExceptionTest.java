/*
 * Checks that the gateway exceptions report their fields through the GatewayThrowable interface.
 * The first test builds a full ReturnErrorException and a TransportException and traces each
 * constructor argument to its getter. The second shows that constructors taking only a code and a
 * cause leave the description null. Those constructors still get a message from the cause.
 */
package cn.jalbenex.gateway.transport.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GatewayExceptionTest {

	@Test
	public void gatewayErrorsCarryTheirFieldsThroughGatewayThrowable() {
		Throwable cause = new IllegalStateException("socket closed");
		// Argument order as the getters show it: jnlno, host transaction code, error code,
		// description, cause.
		GatewayThrowable error = new ReturnErrorException("J01", "T100", "E01", "host error", cause);
		// The system and service codes are set after construction and are not constructor
		// arguments.
		error.setSysCode("SYS");
		error.setServiceCode("SVC");
		assertEquals("E01", error.getErrorCode());
		assertEquals("host error", error.getErrorDescription());
		assertEquals("J01", error.getJnlno());
		assertEquals("T100", error.getHostTrsCode());
		assertEquals("SYS", error.getSysCode());
		assertEquals("SVC", error.getServiceCode());
		assertSame(cause, error.getThrowable());
		assertTrue(error instanceof GatewayException);

		// A different order from the one above: host transaction code, service code, error code,
		// description.
		TransportException transport = new TransportException("T200", "SVC2", "E02", "send failed");
		assertEquals("T200", transport.getHostTrsCode());
		assertEquals("SVC2", transport.getServiceCode());
		assertEquals("E02", transport.getErrorCode());
		assertEquals("接口发送失败!", transport.getErrorTitle());
	}

	@Test
	public void aCauseWithoutDescriptionLeavesTheDescriptionEmpty() {
		Throwable cause = new IllegalStateException("timed out");
		GatewayThrowable timeout = new ReturnTimeoutException("E09", cause);
		assertNull(timeout.getErrorDescription());
		// The message is cause.toString(), as Throwable's cause-only constructor sets it, while
		// the description stays null.
		assertEquals(cause.toString(), ((Exception) timeout).getMessage());
		// This one is unchecked, yet it is still a GatewayThrowable with the same null-description
		// rule.
		RuntimeException unchecked = new ReturnCodeErrorException("E10", cause);
		assertEquals("E10", ((GatewayThrowable) unchecked).getErrorCode());
		assertNull(((GatewayThrowable) unchecked).getErrorDescription());
	}
}
