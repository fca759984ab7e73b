/*
 * Checks the library's Dubbo filters and cache through a real dubbo-protocol provider and three
 * consumers inside the test JVM. One class-level setup exports CountingService without a registry
 * and refers to it three times: with a normal timeout, with a short timeout and with the
 * "lruexpiring" cache. All tests share one ListAppender on the "ACCESS" logger, so each test tags
 * its call with a unique trsCode and reads only the lines that carry it. Other tests call single
 * filters directly through TestInvoker, checking the MDC and attachment handling without the
 * network. The shared call counter shows when the cache answered instead of the provider.
 */
package com.talrinor.dubbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.jalbenex.dubbo.filter.ConsumerAccessLogFilter;
import cn.jalbenex.gateway.transport.exception.ReturnErrorException;
import cn.jalbenex.submit2host.service.HostTrsService;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.common.extension.ExtensionLoader;
import com.alibaba.dubbo.common.utils.NetUtils;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.DubboShutdownHook;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.RpcInvocation;
import com.alibaba.dubbo.rpc.RpcResult;
import com.talrinor.dubbo.filter.AccessLogFilter;
import com.talrinor.dubbo.filter.LogHelperFilter;
import com.talrinor.dubbo.filter.PatchFilter;
import com.talrinor.dubbo.filter.SgmPatchClientFilter;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.MDC;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * Exports a HostTrsService over the dubbo protocol on 127.0.0.1 and calls it, so that Dubbo loads
 * the registered filters and cache as a user's application does.
 */
public class DubboFiltersTest {

	/**
	 * The function-code field the access log is expected to contain: interface name and method.
	 */
	private static final String FUNCODE = "funcode:" + HostTrsService.class.getName() + ".submit2HostTrs;";

	/**
	 * Attached to "ACCESS", this appender also receives events from child loggers such as
	 * "ACCESS.dubbo.…", through logback additivity.
	 */
	private static final ListAppender<ILoggingEvent> ACCESS_LOG = new ListAppender<ILoggingEvent>();
	/**
	 * One provider instance for all tests, so its counter sums every call that reaches it.
	 */
	private static final CountingService SERVICE = new CountingService();
	private static ServiceConfig<HostTrsService> service;
	private static List<ReferenceConfig<HostTrsService>> references = new ArrayList<ReferenceConfig<HostTrsService>>();
	private static HostTrsService plain;
	/**
	 * A timeout shorter than the provider's 800 ms sleep, used to force a timeout.
	 */
	private static HostTrsService quick;
	private static HostTrsService cached;

	/** Echoes the parameters with the ServiceId of its MDC; "FAIL" throws, "SLOW" sleeps. */
	public static class CountingService implements HostTrsService {
		/**
		 * Atomic, because Dubbo's server threads update it while the test thread reads it.
		 */
		final AtomicInteger calls = new AtomicInteger();

		public Map<String, Object> submit2HostTrs(Map<String, Object> params) throws ReturnErrorException {
			return submit2HostTrs(params, false);
		}

		public Map<String, Object> submit2HostTrs(Map<String, Object> params, boolean async) throws ReturnErrorException {
			// Counted before the FAIL and SLOW branches, so every call that arrives is counted.
			calls.incrementAndGet();
			if (params.containsKey("FAIL")) {
				throw new ReturnErrorException("E01", "refused " + params.get("FAIL"));
			}
			if (params.containsKey("SLOW")) {
				try {
					// Longer than the 200 ms timeout of the quick reference.
					Thread.sleep(800);
				} catch (InterruptedException e) {
					// Restores the interrupt flag that catching the exception cleared.
					Thread.currentThread().interrupt();
				}
			}
			Map<String, Object> result = new HashMap<String, Object>(params);
			// Reads the provider thread's MDC, which the provider-side filters fill from the call.
			result.put("ServiceId", MDC.get("ServiceId"));
			return result;
		}
	}

	@BeforeClass
	public static void exportAndRefer() throws Exception {
		// The appender is started before it is attached so that no event is dropped.
		ACCESS_LOG.start();
		((Logger) org.slf4j.LoggerFactory.getLogger("ACCESS")).addAppender(ACCESS_LOG);
		// Dubbo 2.6 swaps 127.0.0.1 for the machine's first non-loopback address: pin it to loopback
		Field localAddress = NetUtils.class.getDeclaredField("LOCAL_ADDRESS");
		localAddress.setAccessible(true);
		localAddress.set(null, InetAddress.getLoopbackAddress());
		ApplicationConfig application = new ApplicationConfig("filters-test");
		// Keeps Dubbo from starting its QoS command server on a fixed port.
		application.setQosEnable(false);
		int port = NetUtils.getAvailablePort();
		ProtocolConfig protocol = new ProtocolConfig("dubbo", port);
		protocol.setHost("127.0.0.1");
		service = new ServiceConfig<HostTrsService>();
		service.setApplication(application);
		// No registry is used, so every consumer reaches the provider by direct URL.
		service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
		service.setProtocol(protocol);
		service.setInterface(HostTrsService.class);
		service.setRef(SERVICE);
		// Must come before the refer calls, which connect to the URL at once.
		service.export();

		plain = refer(application, port, 5000, null);
		quick = refer(application, port, 200, null);
		cached = refer(application, port, 5000, "lruexpiring");
	}

	private static HostTrsService refer(ApplicationConfig application, int port, int timeout, String cache) {
		ReferenceConfig<HostTrsService> reference = new ReferenceConfig<HostTrsService>();
		reference.setApplication(application);
		reference.setInterface(HostTrsService.class);
		reference.setUrl("dubbo://127.0.0.1:" + port);
		reference.setTimeout(timeout);
		// No retries, so a failed or timed-out call reaches the provider and the log only once.
		reference.setRetries(0);
		// A null cache leaves the reference uncached.
		reference.setCache(cache);
		// Read by the lruexpiring cache; the cache test's 400 ms sleep outlasts this 300.
		reference.setParameters(Collections.singletonMap("cache.timeout", "300"));
		// Kept so unexport can destroy every reference.
		references.add(reference);
		return reference.get();
	}

	@AfterClass
	public static void unexport() {
		for (ReferenceConfig<HostTrsService> reference : references) {
			reference.destroy();
		}
		service.unexport();
		DubboShutdownHook.getDubboShutdownHook().destroyAll();
	}

	@Before
	public void clear() {
		// Clears the test thread's MDC so a ServiceId set in one test doesn't travel with the next
		// test's calls.
		MDC.clear();
	}

	private static Map<String, Object> params(String key, Object value) {
		// Each call gets its own mutable HashMap rather than the immutable singleton map.
		return new HashMap<String, Object>(Collections.singletonMap(key, value));
	}

	/** The access-log lines that mention marker, each prefixed with its logger's name. */
	private static List<String> lines(String marker) {
		List<String> lines = new ArrayList<String>();
		// ListAppender appends while holding its own lock, so taking that lock keeps Dubbo threads
		// from adding events during the read.
		synchronized (ACCESS_LOG) {
			for (ILoggingEvent event : ACCESS_LOG.list) {
				// The marker is the test's own trsCode or message, which picks out that test's
				// lines from the shared log.
				if (event.getFormattedMessage().contains(marker)) {
					lines.add(event.getLoggerName() + " " + event.getFormattedMessage());
				}
			}
		}
		return lines;
	}

	private static String line(List<String> lines, String side, boolean withReqPara) {
		for (String line : lines) {
			// side is "Client" or "Server"; withReqPara separates the provider line that carries
			// ";reqPara:" from the others.
			if (line.contains(";" + side + ";") && line.contains(";reqPara:") == withReqPara) {
				return line;
			}
		}
		throw new AssertionError("no " + side + " line in " + lines);
	}

	@Test
	public void theRegisteredFiltersAreActiveOnTheirSides() {
		URL url = URL.valueOf("dubbo://127.0.0.1:1/" + HostTrsService.class.getName());
		List<Class<?>> provider = new ArrayList<Class<?>>();
		// Lists the filters activated by default for the provider group; the URL names no filters
		// of its own.
		for (Filter filter : ExtensionLoader.getExtensionLoader(Filter.class).getActivateExtension(url, "service.filter", "provider")) {
			provider.add(filter.getClass());
		}
		List<Class<?>> consumer = new ArrayList<Class<?>>();
		for (Filter filter : ExtensionLoader.getExtensionLoader(Filter.class).getActivateExtension(url, "reference.filter", "consumer")) {
			consumer.add(filter.getClass());
		}
		// The access-log and LogHelper filters run on both sides, PatchFilter only on the provider
		// and SgmPatchClientFilter only on the consumer.
		assertTrue(provider.toString(), provider.containsAll(Arrays.asList(ConsumerAccessLogFilter.class, AccessLogFilter.class, LogHelperFilter.class, PatchFilter.class)));
		assertFalse(provider.contains(SgmPatchClientFilter.class));
		assertTrue(consumer.toString(), consumer.containsAll(Arrays.asList(ConsumerAccessLogFilter.class, AccessLogFilter.class, LogHelperFilter.class, SgmPatchClientFilter.class)));
		assertFalse(consumer.contains(PatchFilter.class));
	}

	@Test
	public void eachSideLogsOneLinePerCall() throws Exception {
		assertEquals("T11", plain.submit2HostTrs(params("trsCode", "T11")).get("trsCode"));
		List<String> lines = lines("T11");
		// Three lines: the consumer's Client line and two Server lines, one of them with reqPara.
		assertEquals(lines.toString(), 3, lines.size());
		String client = line(lines, "Client", false);
		// The logger name ends with the interface and method, followed by the outcome and the
		// calling thread, here "main".
		assertTrue(client, client.startsWith("ACCESS.dubbo." + HostTrsService.class.getName() + ".submit2HostTrs #@begin==SUCCESS;main;"));
		// A successful call logs retCode 00000 and the result as retMsg.
		assertTrue(client, client.contains(FUNCODE + "retCode:00000;retMsg:{"));
		// The line ends with a localHost field whose port part is 0, then the elapsed time grouped
		// by thousands and marked "(ns)".
		assertTrue(client, client.matches(".*;localHost:[^;]*:0;[\\d,]+\\(ns\\)"));
		String server = line(lines, "Server", false);
		assertTrue(server, server.contains("#@begin==SUCCESS;") && server.contains(FUNCODE + "retCode:00000;"));
	}

	@Test
	public void theProviderLineCarriesTheArgumentsAsJson() throws Exception {
		plain.submit2HostTrs(params("trsCode", "T12"));
		String server = line(lines("T12"), "Server", true);
		assertTrue(server, server.contains("#@begin==SUCCESS;"));
		// ServiceId is null because @Before cleared the caller's MDC, so none reached the
		// provider.
		assertTrue(server, server.contains("retMsg:{\"trsCode\":\"T12\",\"ServiceId\":null};"));
		// Each argument is written as JSON followed by a comma; one map gives {"trsCode":"T12"},.
		assertTrue(server, server.contains(";reqPara:{\"trsCode\":\"T12\"},;"));
	}

	@Test
	public void aServiceExceptionIsLoggedAsFailOnBothSides() throws Exception {
		try {
			plain.submit2HostTrs(params("FAIL", "T13"));
			fail();
		} catch (ReturnErrorException e) {
			// The service's checked exception reaches the caller with its code intact.
			assertEquals("E01", e.getErrorCode());
		}
		List<String> lines = lines("refused T13");
		assertEquals(lines.toString(), 3, lines.size());
		for (String line : lines) {
			assertTrue(line, line.contains("#@begin==FAIL;"));
			// On failure, retCode is the exception's simple class name and retMsg is its message.
			assertTrue(line, line.contains(";retCode:ReturnErrorException;retMsg:refused T13;"));
		}
	}

	@Test
	public void anRpcExceptionFromInvokeGivesItsCodeAndMessage() throws Exception {
		try {
			quick.submit2HostTrs(params("SLOW", "T14"));
			fail();
		} catch (RpcException e) {
			// The 800 ms sleep outlasts the 200 ms timeout.
			assertTrue(e.isTimeout());
		}
		// Only the Client line is checked; the Server line is written only after the provider's
		// sleep ends.
		String client = line(lines("T14"), "Client", false);
		assertTrue(client, client.contains("#@begin==FAIL;"));
		// retCode is the simple class name of the timeout's cause.
		assertTrue(client, client.matches(".*;retCode:TimeoutException;retMsg:[^;]*timeout[^;]*;.*"));
		// Waits out the provider's sleep so its late work and log lines finish before the next
		// test.
		Thread.sleep(800);
	}

	@Test
	public void rpcErrorCodesWithoutCauseAreNamed() {
		// Without a cause, retCode becomes the name of the RpcException code constant.
		final RpcException forbidden = new RpcException(RpcException.FORBIDDEN_EXCEPTION, "no provider T15");
		Invoker<HostTrsService> invoker = new TestInvoker("provider") {
			public Result invoke(Invocation invocation) {
				throw forbidden;
			}
		};
		// Each filter is invoked directly, writes one line and rethrows, which gives the two lines
		// checked below.
		for (Filter filter : new Filter[] { new ConsumerAccessLogFilter(), new AccessLogFilter() }) {
			try {
				filter.invoke(invoker, new RpcInvocation("submit2HostTrs", new Class<?>[] { Map.class }, new Object[] { params("a", 1) }));
				fail();
			} catch (RpcException e) {
				// The very exception thrown by the invoker is rethrown unchanged.
				assertEquals(forbidden, e);
			}
		}
		List<String> lines = lines("no provider T15");
		assertEquals(lines.toString(), 2, lines.size());
		for (String line : lines) {
			assertTrue(line, line.contains(";retCode:FORBIDDEN_EXCEPTION;retMsg:no provider T15;"));
		}
	}

	@Test
	public void theCallersServiceIdIsInTheProvidersMdcDuringTheCall() throws Exception {
		MDC.put("ServiceId", "trace-16");
		// The consumer filters send the caller's ServiceId along with the call, and the provider
		// puts it in its MDC, where CountingService reads it.
		assertEquals("trace-16", plain.submit2HostTrs(params("trsCode", "T16")).get("ServiceId"));
	}

	@Test
	public void theProviderDropsTheServiceIdAfterTheCall() {
		// Set on the test thread's RpcContext, as an incoming call would carry it to the provider
		// side.
		RpcContext.getContext().setAttachment("ServiceId", "trace-17");
		final String[] seen = new String[1];
		new LogHelperFilter().invoke(new TestInvoker("provider") {
			public Result invoke(Invocation invocation) {
				seen[0] = MDC.get("ServiceId");
				return new RpcResult();
			}
		}, new RpcInvocation());
		assertEquals("trace-17", seen[0]);
		// Removed from the MDC once invoke returns.
		assertNull(MDC.get("ServiceId"));
	}

	@Test
	public void theProviderRemovesTheAsyncAttachment() {
		// The invoker's URL says provider, so PatchFilter acts as it does on the server.
		RpcContext.getContext().setAttachment("async", "true");
		final String[] seen = { "unset" };
		new PatchFilter().invoke(new TestInvoker("provider") {
			public Result invoke(Invocation invocation) {
				seen[0] = RpcContext.getContext().getAttachment("async");
				return new RpcResult();
			}
		}, new RpcInvocation());
		// The attachment is gone by the time the service runs.
		assertNull(seen[0]);
	}

	@Test
	public void theSameArgumentIsServedFromTheCacheUntilItExpires() throws Exception {
		// The same map is used for every call, so all three share one cache key.
		Map<String, Object> params = params("trsCode", "T18");
		int before = SERVICE.calls.get();
		assertEquals(params.get("trsCode"), cached.submit2HostTrs(params).get("trsCode"));
		assertEquals(params.get("trsCode"), cached.submit2HostTrs(params).get("trsCode"));
		// Only the first of the two calls reached the provider.
		assertEquals(before + 1, SERVICE.calls.get());
		// Longer than the 300 set as cache.timeout, so the entry has expired.
		Thread.sleep(400);
		cached.submit2HostTrs(params);
		assertEquals(before + 2, SERVICE.calls.get());
	}

	/** An invoker of HostTrsService on the given side, for calling a filter directly. */
	private abstract static class TestInvoker implements Invoker<HostTrsService> {
		private final URL url;

		TestInvoker(String side) {
			// The side parameter decides which side's behaviour a directly called filter shows.
			url = URL.valueOf("dubbo://127.0.0.1:1/" + HostTrsService.class.getName() + "?side=" + side);
		}

		public Class<HostTrsService> getInterface() {
			return HostTrsService.class;
		}

		public URL getUrl() {
			return url;
		}

		public boolean isAvailable() {
			return true;
		}

		/**
		 * Nothing to release, since no connection is ever opened.
		 */
		public void destroy() {
		}
	}
}
