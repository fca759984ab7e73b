/*
 * Dubbo filter, active on both consumer and provider sides, that times each remote call and writes
 * one access-log line for it. invoke runs the call and records an error code and message, either
 * from a thrown RpcException or from an exception carried in the Result. In its finally block it
 * fills an SgmAccessLog with hosts, ports, thread, arguments and result. SgmAccessLog.toString
 * renders that record as a semicolon-separated line and decides SUCCESS or FAIL, reading values
 * out of the result by reflection through getValue, whose Field lookups are cached in a shared
 * map.
 */
package cn.jalbenex.dubbo.filter;

import cn.jalbenex.utils.logger.Formatter;
import cn.jalbenex.utils.logger.Logger;
import cn.jalbenex.utils.logger.LoggerFactory;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.talrinor.commons.log.access.AccessLogParameters;
import com.talrinor.sgm.agent.config.MethodConfig;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

@Activate(group = { "consumer", "provider" }, order = 20)
public class ConsumerAccessLogFilter implements Filter {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConsumerAccessLogFilter.class);

	private static final String ACCESS_LOG_KEY = "ACCESS.dubbo.";

	private static final String MONITOR_OFF = "3";

	@Override
	public Result invoke(Invoker<?> invoker, Invocation inv) throws RpcException {
		// The URL's side parameter is "consumer" on the calling end, and anything else, including
		// a missing parameter, counts as provider.
		boolean isClient = isClient(invoker.getUrl());
		boolean monitorOn = false;

		String interName = invoker.getInterface().getName();
		String methodName = inv.getMethodName();
		String funCode = interName + "." + methodName;

		// Example: interface com.a.Foo with method bar logs to "ACCESS.dubbo.com.a.Foo.bar".
		Logger accessLogger = LoggerFactory.getLogger(ACCESS_LOG_KEY + funCode);
		boolean hasException = false;// 是否有异常（判断业务成功失败的根据之一）
		// 构建日志
		SgmAccessLog accessLogParameters = new SgmAccessLog();
		accessLogParameters.setFunCode(funCode);

		Result result = null;

		try {

			// The finally block below runs whether this returns or throws, so each call makes one
			// log attempt.
			result = invoker.invoke(inv);

			return result;

		} catch (RpcException e) {

			// Marks the call failed regardless of any return code, because isSuccess checks this
			// flag first.
			hasException = true;

			// The response code and description come from the cause or the Dubbo error. The
			// exception is rethrown unchanged, and the finally block still writes the log.
			accessLogParameters.setResponseCode(getExceptionResponseCode(e));
			accessLogParameters.setResponseDesc(getExceptionResponseDesc(e));

			throw e;

		} finally {

			try {

				RpcContext context = RpcContext.getContext();

				String localHost = context.getLocalHost();

				// On the consumer side the local port is recorded as 0, and only the provider
				// takes it from the RPC context.
				int localPort = isClient ? 0 : context.getLocalPort();

				String remoteHost = context.getRemoteHost();

				int remotePort = context.getRemotePort();
				// End time in nanoseconds, so toString does not have to stamp it itself for this
				// record.
				accessLogParameters.setInvokesEndTime(System.nanoTime());

				Object[] args = inv.getArguments();

				// An exception returned inside the Result rather than thrown also counts as
				// failure, and its class name and message replace any earlier code and
				// description.
				if (result != null && result.hasException()) {

					hasException = true;

					accessLogParameters.setResponseCode(result.getException().getClass().getSimpleName());
					accessLogParameters.setResponseDesc(result.getException().getLocalizedMessage());

				}

				accessLogParameters.setServiceName(interName);

				accessLogParameters.setMethodName(funCode);

				accessLogParameters.setThreadName(Thread.currentThread().getName());

				accessLogParameters.setHasException(hasException);

				// Stays null when invoke threw, since result was never assigned.
				accessLogParameters.setResult(result == null ? null : result.getValue());

				accessLogParameters.setArgs(args);

				accessLogParameters.setClient(isClient);

				accessLogParameters.setLocalHost(localHost);
				accessLogParameters.setLocalPort(localPort);

				accessLogParameters.setRemoteHost(remoteHost);
				accessLogParameters.setRemotePort(remotePort);

				String log = accessLogParameters.toString();
				// 写日志
				if (accessLogger.isInfoEnabled()) {
					accessLogger.info(log);
				}

			} catch (Throwable t) {
				LOGGER.warn(Arrays.toString(new Object[] { "Exception in AccessLogFilter of service(", invoker, " -> ",
						inv, ")", t }));
			}
		}

	}

	// With a cause, the code is the cause's simple class name, e.g. "SocketTimeoutException".
	// Without one, Dubbo's numeric code maps to its constant name such as TIMEOUT_EXCEPTION, and
	// codes outside the six listed become "<null>".
	private String getExceptionResponseCode(RpcException e) {

		Throwable cause = e.getCause();

		if (cause != null) {

			return cause.getClass().getSimpleName();

		} else {

			switch (e.getCode()) {

			case RpcException.BIZ_EXCEPTION:

				return "BIZ_EXCEPTION";

			case RpcException.FORBIDDEN_EXCEPTION:

				return "FORBIDDEN_EXCEPTION";

			case RpcException.NETWORK_EXCEPTION:

				return "NETWORK_EXCEPTION";

			case RpcException.SERIALIZATION_EXCEPTION:

				return "SERIALIZATION_EXCEPTION";

			case RpcException.TIMEOUT_EXCEPTION:

				return "TIMEOUT_EXCEPTION";

			case RpcException.UNKNOWN_EXCEPTION:

				return "UNKNOWN_EXCEPTION";

			default:

				return "<null>";

			}

		}

	}

	// Prefers the cause's message, matching the choice made for the code.
	private String getExceptionResponseDesc(RpcException e) {

		Throwable cause = e.getCause();

		if (cause != null) {

			return cause.getLocalizedMessage();

		} else {

			return e.getLocalizedMessage();

		}

	}

	private boolean isClient(URL url) {

		return "consumer".equals(url.getParameter("side"));

	}

	// Access-log record: fields filled through these setters are read back in toString, and the
	// parent supplies timing, response code and description, traces and business elements.
	private static class SgmAccessLog extends AccessLogParameters {
		private String appName; // 服务公开名（应用名）
		private String serviceName; // 接口名
		private String methodName; // 方法名
		private String threadName;// 线程名
		private boolean hasException;// 是否有异常
		private long[] ids; // 交易流水
		private String exData;// 自定义拓展数据
		private long startTimestamp = System.currentTimeMillis();
		private MethodConfig methodConfig;// 基本信息
		private Object[] args;
		private Object result;

		private String localHost;// 本机IP
		private int localPort;// 本机端口号
		private String remoteHost; // 远程调用机器地址
		private int remotePort;// 远程调用端口号
		private boolean isClient;// 是否客户端

		public String getExData() {
			return exData;
		}

		public void setExData(String exData) {
			this.exData = exData;
		}

		public boolean isHasException() {
			return hasException;
		}

		public void setHasException(boolean hasException) {
			this.hasException = hasException;
		}

		public String getThreadName() {
			return threadName;
		}

		public void setThreadName(String threadName) {
			this.threadName = threadName;
		}

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public String getServiceName() {
			return serviceName;
		}

		public void setServiceName(String serviceName) {
			this.serviceName = serviceName;
		}

		public String getMethodName() {
			return methodName;
		}

		public void setMethodName(String methodName) {
			this.methodName = methodName;
		}

		public long[] getIds() {
			return ids;
		}

		public void setIds(long[] ids) {
			this.ids = ids;
		}

		public MethodConfig getMethodConfig() {
			return methodConfig;
		}

		public void setMethodConfig(MethodConfig methodConfig) {
			this.methodConfig = methodConfig;
		}

		public Object getResult() {
			return result;
		}

		public void setResult(Object result) {
			this.result = result;
		}

		public Object[] getArgs() {
			return args;
		}

		public void setArgs(Object[] args) {
			this.args = args;
		}

		public String getLocalHost() {
			return localHost;
		}

		public void setLocalHost(String localHost) {
			this.localHost = localHost;
		}

		public int getLocalPort() {
			return localPort;
		}

		public void setLocalPort(int localPort) {
			this.localPort = localPort;
		}

		public String getRemoteHost() {
			return remoteHost;
		}

		public void setRemoteHost(String remoteHost) {
			this.remoteHost = remoteHost;
		}

		public int getRemotePort() {
			return remotePort;
		}

		public void setRemotePort(int remotePort) {
			this.remotePort = remotePort;
		}

		public boolean isClient() {
			return isClient;
		}

		public void setClient(boolean isClient) {
			this.isClient = isClient;
		}

		/**
		 * DELIMITER separates fields, SPECIAL_STRING starts each line, and SUCCESS_RESPONSE_CODE
		 * is the success code used when no method configuration supplies one.
		 */
		private final static String DELIMITER = ";";
		private final static String SPECIAL_STRING = "#@";
		static final String SUCCESS_RESPONSE_CODE = "00000";

		@Override
		public String toString() {
			StringBuilder buf = new StringBuilder(256);

			String retCode = getCode();
			String retMsg = getMsg();
			// Semicolons in the message become spaces so it cannot add extra fields, e.g.
			// "ok;done" is logged as "ok done".
			retMsg = StringUtils.isEmpty(retMsg) ? "" : retMsg.replace(";", " ");

			// 获取除业务文件之外的自定义字段内容
			getExField(args, result, methodConfig == null ? null : methodConfig.getExDataPath());
			buf.append(SPECIAL_STRING);
			buf.append("begin==");
			// 日志开头SUCCESS或FAIL
			buf.append(isSuccess(retCode) ? "SUCCESS" : "FAIL").append(DELIMITER); // 业务状态
			// 当前线程名
			buf.append(threadName).append(DELIMITER);
			// 当前服务器地址->远程服务地址 或者 远程服务地址->当前服务器地址
			if (isClient()) {
				// The arrow runs from caller to callee: local->remote on the consumer,
				// remote->local on the provider.
				buf.append(getLocalHost()).append(":").append(getLocalPort()).append("->")
						.append(getRemoteHost()).append(":").append(getRemotePort());
			} else {
				buf.append(getRemoteHost()).append(":").append(getRemotePort()).append("->")
						.append(getLocalHost()).append(":").append(getLocalPort());
			}
			buf.append(DELIMITER);
			// 设置结束时间戳
			long invokesEndTime = getInvokesEndTime();
			// -1 is taken to mean no end time was recorded, so the current time is stamped and
			// stored so that later reads agree.
			if (invokesEndTime == -1) {
				invokesEndTime = System.nanoTime();
				setInvokesEndTime(invokesEndTime);
			}
			long es = invokesEndTime - getInvokesStartTime();
			buf.append("cashTime:");
			// Integer division truncates, so 2,999,999 ns is printed as 2ms.
			buf.append(es / 1000000).append("ms").append(DELIMITER); // 耗时 ms
			buf.append("funcode:").append(getMethodName()).append(DELIMITER);
			// 返回码
			buf.append("retCode:");
			buf.append(retCode).append(DELIMITER);
			// 响应消息
			buf.append("retMsg:");
			buf.append(retMsg).append(DELIMITER);
			// 调用开始ns时间戳
			buf.append("invokeBeginTime:");
			buf.append(getInvokesStartTime()).append(DELIMITER);
			// 调用结束ns时间戳
			buf.append("invokeEndTime:");
			buf.append(invokesEndTime).append(DELIMITER);
			// 服务端还是客户端线程
			buf.append(isClient ? "Client" : "Server").append(DELIMITER);
			// 远程服务地址
			buf.append("remoteHost:");
			buf.append(remoteHost).append(":");
			buf.append(remotePort).append(DELIMITER);
			// 本地服务地址
			buf.append("localHost:");
			buf.append(localHost).append(":");
			buf.append(localPort).append(DELIMITER);
			// 自定义流水信息
			if (!"<null>".equals(getRequestTrace())) {
				buf.append(getRequestTrace()).append(DELIMITER);
			}
			// 自定义流水信息
			if (!"<null>".equals(getResponseTrace())) {
				buf.append(getResponseTrace()).append(DELIMITER);
			}

			if (getExData() != null) {
				buf.append(com.talrinor.sgm.agent.util.StringUtils.stringNull(getExData())).append(DELIMITER);
			}

			// 业务元素
			if (getBusinessElements() != null) {
				Iterator i = getBusinessElements().iterator();
				while (i.hasNext()) {
					final Object businessElement = i.next();
					buf.append(businessElement).append(DELIMITER);
				}
			}

			// The line ends with the formatted nanosecond duration and no trailing delimiter.
			buf.append(Formatter.formatNS(es) + "(ns)");

			return buf.toString();
		}

		/**
		 * 判断服务调用是否成功
		 */
		private boolean isSuccess(final String code) {

			// Any recorded exception means failure, whatever the code says.
			if (hasException) {
				return false;
			}

			String fail = null;
			String success;

			// Since || stops at the first true test, a configured success code leaves fail unread
			// and null, so matching uses the success code. Only when the success code is empty is
			// the fail code read, and then a code matching it means failure.
			if (methodConfig != null && ((!StringUtils.isEmpty(success = methodConfig.getSuccCode()))
					|| !StringUtils.isEmpty(fail = methodConfig.getFailCode()))) {

				if (StringUtils.isEmpty(fail)) { // 根据succ匹配
					return com.talrinor.sgm.agent.util.StringUtils.match(code, success);
				}
				return !com.talrinor.sgm.agent.util.StringUtils.match(code, fail);
			}
			// Without configuration only the exact code "00000" counts as success, and a null code
			// fails.
			if (SUCCESS_RESPONSE_CODE.equals(code)) {
				return true;
			}
			return false;
		}

		/**
		 * 获取服务调用返回map的key为code的值
		 */
		private String getCode() {
			String code = null;
			// map
			try {
				// Reads the code from the result by reflection along the configured code path;
				// with no configuration the path is null and getValue returns null.
				final Object value = getValue(result, methodConfig == null ? null : methodConfig.getCodePath());
				code = value == null ? null : value.toString();
			} catch (Exception e) {
				LOGGER.warn(Arrays.toString(new Object[] { "get return code warn :", e.getLocalizedMessage() }));
			}
			// bean
			if (code == null) {
				// Falls back to the parent's response code, which invoke sets on failure.
				code = getResponseCode();
			}
			return code;
		}

		/**
		 * 获取服务调用返回结果的简命名字
		 */
		private String getMsg() {
			String msg = null;
			// map
			try {
				// The whole result's toString is the message, so the response description is used
				// only when the result is null, as after a thrown exception.
				msg = result == null ? null : result.toString();
			} catch (Exception e) {
				LOGGER.warn(Arrays.toString(new Object[] { "get return desc warn :", e.getLocalizedMessage() }));
			}
			// bean
			if (msg == null) {
				msg = getResponseDesc();
			}
			return msg;
		}

		/**
		 * 获取配置信息额外拓展信息 格式为：@/ret,ret...
		 */
		private static String[] getExField(Object[] req, Object ret, String exDataPath) {
			// Each comma-separated entry picks a source and a field path. With no "/" the whole
			// entry is read from args[0], "@/x" reads x from the return value, a prefix whose
			// first character passes isNumber is parsed as an argument index, and any other prefix
			// reads the whole entry from args[0].
			if (StringUtils.isEmpty(exDataPath)) {
				return new String[0];
			}
			String[] paths = exDataPath.split(",");
			// Blank or failing entries stay null in the returned array, so its positions line up
			// with the configured entries.
			String[] rets = new String[paths.length];

			for (int i = 0; i < paths.length; i++) {
				String path = paths[i];
				if (StringUtils.isEmpty(path)) {
					continue;
				}
				Object obj = null;
				try {
					int preIndex = path.indexOf("/");
					String realPath = preIndex == -1 ? path : path.substring(preIndex + 1);
					String prefix = preIndex == -1 ? path : path.substring(0, preIndex);
					if (preIndex == -1) {
						obj = req[0];
					} else if ("@".equals(prefix)) {
						obj = ret;
					} else if (com.talrinor.sgm.agent.util.StringUtils.isNumber(prefix.charAt(0))) {// number
						obj = req[Integer.valueOf(prefix)];
					} else {// name
						obj = req[0];
						realPath = path;
					}
					Object tmp = getValue(obj, realPath);
					rets[i] = tmp == null ? null : tmp.toString();
				} catch (Throwable e) {
					LOGGER.warn(Arrays.toString(new Object[] { "get args[", obj, "] 's exData[", path, "] error:",
							e.getLocalizedMessage() }));
				}
			}
			return rets;
		}

	}

	/**
	 * 对象的属性获取 实现单元路径化 例如：p1/p2/p3
	 */
	public static Object getValue(Object o, final String fPath) throws Exception {
		// Each "/"-separated segment names a field read from the current object, e.g. "p1/p2"
		// returns o.p1.p2. A segment such as "int" or "String" stops the walk and returns the
		// object reached so far, and a null field value ends it with null.
		if (o == null || fPath == null || "".equals(fPath)) {
			return null;
		}
		Class c = o.getClass();
		Object mid = o;
		for (String s : fPath.split("/")) {
			if (isPrimitiveClass(s)) {
				break;
			}
			mid = getField(c, mid, s);
			if (mid == null) {
				break;
			}
			// Later segments are looked up on the runtime class of the value just read, not on the
			// declared field type.
			c = mid.getClass();
		}
		return mid;
	}

	private static boolean isPrimitiveClass(String name) {
		// Matches the eight primitive type names and "String", ignoring case, so "INT" is true but
		// "Integer" is false.
		if (name != null
				&& (boolean.class.getSimpleName().equalsIgnoreCase(name)
						|| int.class.getSimpleName().equalsIgnoreCase(name)
						|| long.class.getSimpleName().equalsIgnoreCase(name)
						|| double.class.getSimpleName().equalsIgnoreCase(name)
						|| char.class.getSimpleName().equalsIgnoreCase(name)
						|| byte.class.getSimpleName().equalsIgnoreCase(name)
						|| short.class.getSimpleName().equalsIgnoreCase(name)
						|| float.class.getSimpleName().equalsIgnoreCase(name)) || "String".equalsIgnoreCase(name)) {
			return true;
		}
		return false;
	}

	private static Object getField(Class s, Object o, String name) throws Exception {
		// The cache key is the canonical class name plus the field name, e.g. "com.a.Foo.p1".
		Field field = FIELD_CACHE.get(s.getCanonicalName() + "." + name);
		if (field == null) {
			// getDeclaredField sees only fields declared on that exact class, so an inherited
			// field throws NoSuchFieldException to the caller.
			field = s.getDeclaredField(name);
			if (!field.isAccessible())
				field.setAccessible(true);
			// Two threads that miss at the same time both resolve the field and store it, and the
			// second put replaces an equal entry.
			FIELD_CACHE.put(s.getCanonicalName() + "." + name, field);
		}
		return field.get(o);
	}

	// Shared by all threads, hence a ConcurrentHashMap, and entries are never removed.
	private static final Map<String, Field> FIELD_CACHE = new ConcurrentHashMap<String, Field>();
}
