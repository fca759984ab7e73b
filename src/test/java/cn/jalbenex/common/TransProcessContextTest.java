/*
 * Checks how TransProcessContext keeps request parameters apart from node results. The test adds
 * parameters in bulk and one by one, then adds a stack of node results that includes a null map.
 * Lookups must find the newest node result first. getParamAndResult tries the parameters first and
 * then falls back to the node results.
 */
package cn.jalbenex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TransProcessContextTest {

	@Test
	public void keepsParametersAndSearchesNodeResultsNewestFirst() {
		ProcessContext context = new TransProcessContext();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("custNo", "C01");
		// A key stored with a null value still counts as a parameter name, which is why three
		// names are expected.
		parameters.put("amount", null);
		context.addParameters(parameters);
		context.addParameter("channel", "WEB");

		context.addNodeResults(Collections.singletonMap("amount", 10));
		// A null map of results is accepted and adds nothing.
		context.addNodeResults(null);
		context.addNodeResults(Collections.singletonMap("amount", 20));

		assertEquals("C01", context.getParameter("custNo"));
		assertEquals(3, context.getParameterNames().size());
		// The later map wins: 20 was added after 10.
		assertEquals(20, context.getNodeResult("amount"));
		// a parameter stored as null falls back to the node results
		assertEquals(20, context.getParamAndResult("amount"));
		assertEquals("WEB", context.getParamAndResult("channel"));
		// A key found in neither place gives null.
		assertNull(context.getParamAndResult("missing"));
	}
}
