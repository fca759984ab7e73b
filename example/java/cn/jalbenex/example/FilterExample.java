/*
 * Starts a dubbo-protocol provider and a direct consumer of HostTrsService inside one JVM, so
 * Dubbo loads this library's filters and the "lruexpiring" cache on real calls. main exports
 * EchoHostTrsService with no registry on a free loopback port, refers to it by URL, and then makes
 * four calls whose printed results show the cache and the error path. The call counter in the echo
 * service is the evidence: a cached answer repeats an earlier count. The ServiceId put in the
 * caller's MDC comes back in each result because the filters carry it over to the provider.
 */
package cn.jalbenex.example;

import cn.jalbenex.gateway.transport.exception.ReturnErrorException;
import cn.jalbenex.submit2host.service.HostTrsService;

import com.alibaba.dubbo.common.utils.NetUtils;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.DubboShutdownHook;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.MDC;

/**
 * Runs the library's filters and result cache in Dubbo, in one JVM: exports a small HostTrsService
 * over the dubbo protocol on 127.0.0.1, refers to it directly with cache="lruexpiring" and calls it.
 */
public class FilterExample {

	/**
	 * Echoes the parameters with the ServiceId found in the provider's MDC and a call count; a
	 * "trsCode" of "FAIL" throws.
	 */
	public static class EchoHostTrsService implements HostTrsService {
		/**
		 * Counts the calls that reach the provider; a cache hit never raises it.
		 */
		private int calls;

		public Map<String, Object> submit2HostTrs(Map<String, Object> params) throws ReturnErrorException {
			return submit2HostTrs(params, false);
		}

		public Map<String, Object> submit2HostTrs(Map<String, Object> params, boolean async) throws ReturnErrorException {
			if ("FAIL".equals(params.get("trsCode"))) {
				throw new ReturnErrorException("E001", "host refused the transaction");
			}
			// The result is a fresh copy of the received parameters plus two added entries.
			Map<String, Object> result = new HashMap<String, Object>(params);
			result.put("ServiceId", MDC.get("ServiceId"));
			result.put("call", ++calls);
			return result;
		}
	}

	public static void main(String[] args) throws Exception {
		// Dubbo 2.6 swaps 127.0.0.1 for the machine's first non-loopback address: pin it to loopback
		Field localAddress = NetUtils.class.getDeclaredField("LOCAL_ADDRESS");
		// Lifts the access check so set can write the field; the null target works because the
		// field is static.
		localAddress.setAccessible(true);
		localAddress.set(null, InetAddress.getLoopbackAddress());
		ApplicationConfig application = new ApplicationConfig("filter-example");
		// Keeps Dubbo from starting its QoS command server, which would otherwise take a fixed
		// port.
		application.setQosEnable(false);
		// A free port, so that several runs on one machine don't collide.
		int port = NetUtils.getAvailablePort();
		ProtocolConfig protocol = new ProtocolConfig("dubbo", port);
		protocol.setHost("127.0.0.1");

		ServiceConfig<HostTrsService> service = new ServiceConfig<HostTrsService>();
		service.setApplication(application);
		// No registry is used, so the consumer finds the provider only through the direct URL
		// given below.
		service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
		service.setProtocol(protocol);
		service.setInterface(HostTrsService.class);
		service.setRef(new EchoHostTrsService());
		// Opens the server, which must happen before reference.get() because that call connects to
		// the URL straight away.
		service.export();

		ReferenceConfig<HostTrsService> reference = new ReferenceConfig<HostTrsService>();
		reference.setApplication(application);
		reference.setInterface(HostTrsService.class);
		reference.setUrl("dubbo://127.0.0.1:" + port);
		reference.setCache("lruexpiring");
		HostTrsService host = reference.get();

		MDC.put("ServiceId", "example-0001");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("trsCode", "T01");
		System.out.println("first call:       " + host.submit2HostTrs(params));
		// Equal arguments give the same cache key, so this prints the first result again, with
		// call 1.
		System.out.println("same map, cached: " + host.submit2HostTrs(params));
		params.put("trsCode", "T02");
		// The changed map makes a new key, which misses the cache and reaches the provider as call
		// 2.
		System.out.println("other map:        " + host.submit2HostTrs(params));
		params.put("trsCode", "FAIL");
		try {
			host.submit2HostTrs(params);
		} catch (ReturnErrorException e) {
			System.out.println("failing call:     " + e.getErrorCode() + " " + e.getErrorDescription());
		}

		reference.destroy();
		// Shuts down Dubbo's protocols, which closes the exported server.
		DubboShutdownHook.getDubboShutdownHook().destroyAll();
	}
}
