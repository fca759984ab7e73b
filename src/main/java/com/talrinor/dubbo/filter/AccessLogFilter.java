/*
 * Dubbo filter, active on both consumer and provider sides, that records each call and writes the
 * record as one semicolon-delimited line to a per-method logger. invoke runs the call and, if an
 * RpcException is thrown, saves a response code and description before rethrowing. A finally block
 * then fills the record from RpcContext, the arguments and the Result. Only provider calls are
 * logged while monitorOn is false. SgmAccessLog renders the line and decides SUCCESS or FAIL from
 * a code read out of the result through a reflective field path. Any error while building or
 * writing the line is caught and logged as a warning.
 */
package com.talrinor.dubbo.filter;

import cn.jalbenex.utils.json.JsonUtil;
import cn.jalbenex.utils.logger.Formatter;
import cn.jalbenex.utils.logger.Logger;
import cn.jalbenex.utils.logger.LoggerFactory;

import com.alibaba.dubbo.common.Constants;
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

@Activate(group = { Constants.CONSUMER, Constants.PROVIDER }, order = 20)
public class AccessLogFilter implements Filter {

	private static final Logger LOGGER = LoggerFactory.getLogger(AccessLogFilter.class);

	// Prefix for the per-method logger name. A provider handling FooService.bar logs to
	// "ACCESS.dubbo." followed by the interface's full name and ".bar".
	private static final String ACCESS_LOG_KEY = "ACCESS.dubbo.";
	private static final String MONITOR_OFF = "3";

	@Override
	public Result invoke(final Invoker<?> invoker, final Invocation invo) throws RpcException {
		boolean isClient = isClient(invoker.getUrl());
		boolean monitorOn = false;
		String interName = invoker.getInterface().getName();
		String methodName = invo.getMethodName();
		String funCode = interName + "." + methodName;
		// Consumers get no access logger. Its only use sits behind a !isClient check, so the null
		// is never dereferenced.
		Logger accessLogger = isClient ? null : LoggerFactory.getLogger(ACCESS_LOG_KEY + funCode);

		boolean hasException = false;

		// Created before the call, so its startTimestamp field holds the wall-clock milliseconds
		// at the start of the call.
		final SgmAccessLog accessLogParameters = new SgmAccessLog();
		accessLogParameters.setFunCode(funCode);

		Result result = null;
		try {
			// The return value is captured before the finally block runs, so that block sees the
			// same Result the caller gets.
			result = invoker.invoke(invo);
			return result;
		} catch (RpcException e) {
			hasException = true;
			accessLogParameters.setResponseCode(getExceptionResponseCode(e));
			accessLogParameters.setResponseDesc(getExceptionResponseDesc(e));
			throw e;
		} finally {
			try {
				RpcContext context = RpcContext.getContext();
				String localHost = context.getLocalHost();
				// A consumer's local port is reported as 0, so client lines show the local address
				// as host:0.
				int localPort = isClient ? 0 : context.getLocalPort();
				String remoteHost = context.getRemoteHost();
				int remotePort = context.getRemotePort();

				// toString subtracts getInvokesStartTime from this System.nanoTime value to get
				// the call's duration.
				accessLogParameters.setInvokesEndTime(System.nanoTime());
				Object[] args = invo.getArguments();

				// An exception carried inside the Result, rather than thrown, marks the call
				// failed. Its simple class name becomes the response code and its message becomes
				// the description.
				if (result != null && result.hasException()) {
					hasException = true;
					accessLogParameters.setResponseCode(result.getException().getClass().getSimpleName());
					accessLogParameters.setResponseDesc(result.getException().getLocalizedMessage());
				}

				accessLogParameters.setServiceName(interName);
				// The method name field receives the full interface.method code, which toString
				// prints after "funcode:".
				accessLogParameters.setMethodName(funCode);
				accessLogParameters.setThreadName(Thread.currentThread().getName());
				accessLogParameters.setHasException(hasException);
				// Null when the invoker threw, since result was never assigned.
				accessLogParameters.setResult(result == null ? null : result.getValue());
				accessLogParameters.setArgs(args);
				accessLogParameters.setClient(isClient);
				accessLogParameters.setLocalHost(localHost);
				accessLogParameters.setLocalPort(localPort);
				accessLogParameters.setRemoteHost(remoteHost);
				accessLogParameters.setRemotePort(remotePort);

				// 输出
				if (!isClient || monitorOn) {
					// The line is rendered only for providers or when monitorOn is set. Rendering
					// involves reflection and JSON serialization of the arguments and the result.
					String log = accessLogParameters.toString();
					if (!isClient) {
						if (accessLogger.isInfoEnabled()) {
							accessLogger.info(log);
						}
					}
				}

			} catch (Throwable t) {
				// Arrays.toString joins the pieces with ", " inside brackets, so the message reads
				// like "[Exception in AccessLogFilter of service(, <invoker>,  -> , <invocation>,
				// ), <throwable>]".
				LOGGER.warn(Arrays.toString(new Object[]{"Exception in AccessLogFilter of service(", invoker, " -> ", invo, ")", t}));
			}
		}
	}

	// Uses the cause's class simple name when there is a cause. Otherwise the Dubbo error code is
	// mapped to its name, e.g. RpcException.TIMEOUT_EXCEPTION gives "TIMEOUT_EXCEPTION"; any other
	// code gives "<null>".
	private String getExceptionResponseCode(RpcException e) {
		Throwable cause = e.getCause();
		if (cause != null) {
			// 如果有异常，直接使用异常类型作为返回码
			return cause.getClass().getSimpleName();
		} else {
			switch (e.getCode()) {
			case RpcException.UNKNOWN_EXCEPTION:
				return "UNKNOWN_EXCEPTION";
			case RpcException.NETWORK_EXCEPTION:
				return "NETWORK_EXCEPTION";
			case RpcException.TIMEOUT_EXCEPTION:
				return "TIMEOUT_EXCEPTION";
			case RpcException.BIZ_EXCEPTION:
				return "BIZ_EXCEPTION";
			case RpcException.FORBIDDEN_EXCEPTION:
				return "FORBIDDEN_EXCEPTION";
			case RpcException.SERIALIZATION_EXCEPTION:
				return "SERIALIZATION_EXCEPTION";
			default:
				return "<null>";
			}
		}
	}

	// Falls back to the RpcException's own message when there is no cause. The result can be null
	// if neither carries a message.
	private String getExceptionResponseDesc(RpcException e) {
		Throwable cause = e.getCause();
		if (cause != null) {
			// 如果有异常，直接使用异常信息作为返回信息
			return cause.getLocalizedMessage();
		} else {
			// 否则使用RpcException自身的信息
			return e.getLocalizedMessage();
		}
	}

	// Only a side parameter equal to consumer makes this a client. A missing or different value is
	// treated as provider.
	private boolean isClient(URL url) {
		return Constants.CONSUMER.equals(url.getParameter(Constants.SIDE_KEY));
	}

	// Per-call record that extends AccessLogParameters with the addresses, thread, arguments and
	// result set by invoke, and renders them as one line in toString.
	private static class SgmAccessLog extends AccessLogParameters {

		private String appName;// 应用名称
		private String serviceName;
		private String methodName;
		private String threadName;
		private boolean hasException;
		private long[] ids;
		private String exData;
		private long startTimestamp = System.currentTimeMillis();
		private MethodConfig methodConfig;
		private Object[] args;
		private Object result;
		private String localHost;
		private int localPort;
		private String remoteHost;
		private int remotePort;
		private boolean isClient;

		private static final String DELIMITER = ";";
		private static final String SPECIAL_STRING = "#@";
		/**
		 * Default success code, used by isSuccess when no method config supplies a success or fail
		 * code.
		 */
		static final String SUCCESS_RESPONSE_CODE = "00000";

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

		@Override
		public String toString() {
			StringBuilder buf = new StringBuilder(256);
			// retCode comes from the result's configured code path or, failing that, from the
			// recorded response code. retMsg is normally the result as JSON.
			String retCode = getCode();
			String retMsg = getMsg();
			// Semicolons in the message become spaces so it cannot break the semicolon-delimited
			// line. A null or empty message becomes an empty string.
			retMsg = StringUtils.isEmpty(retMsg) ? StringUtils.EMPTY : retMsg.replace(DELIMITER, " ");

			// A line starts like "#@begin==SUCCESS;threadName;", followed by the address pair.
			buf.append(SPECIAL_STRING).append("begin==");
			buf.append(isSuccess(retCode) ? "SUCCESS" : "FAIL").append(DELIMITER);// 交易是否正常成功
			buf.append(this.threadName).append(DELIMITER);
			// The pair is always written caller to callee: a client prints local->remote, and a
			// server prints remote->local.
			if (isClient()) {
				buf.append(getLocalHost()).append(":") // 客户端本地IP
						.append(getLocalPort()).append("->") // 客户端本地端口号
						.append(getRemoteHost()).append(":") // 远程服务端IP
						.append(getRemotePort());// 远程服务端端口号
			} else {
				buf.append(getRemoteHost()).append(":") // 远程客户端IP
						.append(getRemotePort()).append("->") // 远程客户端端口号
						.append(getLocalHost()).append(":") // 本地服务端IP
						.append(getLocalPort()); // 本地服务端端口号
			}
			buf.append(DELIMITER);

			long invokesEndTime = getInvokesEndTime();
			// An end time of -1 means none was recorded, so the current time is taken and stored,
			// and later renders reuse it.
			if (invokesEndTime == -1) {
				invokesEndTime = System.nanoTime();
				setInvokesEndTime(invokesEndTime);
			}
			long es = invokesEndTime - getInvokesStartTime();

			buf.append("cashTime:"); // 交易耗时（ms）
			// Integer division truncates to whole milliseconds, so 2,700,000 ns gives
			// "cashTime:2(ms)".
			long cashTime = es / 1000000L;
			buf.append(cashTime).append("(ms)").append(DELIMITER);

			buf.append("funcode:").append(getMethodName()).append(DELIMITER);
			buf.append("retCode:"); // 交易返回代码
			buf.append(retCode).append(DELIMITER);
			buf.append("retMsg:"); // 交易返回信息
			buf.append(retMsg).append(DELIMITER);

			buf.append("invokeBeginTime:"); // 交易开始时间
			buf.append(getInvokesStartTime()).append(DELIMITER);
			buf.append("invokeEndTime:"); // 交易结束时间
			buf.append(invokesEndTime).append(DELIMITER);

			// The side and both addresses are written again here with labels, after the arrow form
			// above.
			buf.append(isClient ? "Client" : "Server").append(DELIMITER);// 客户端/服务端
			buf.append("remoteHost:"); // 远程IP
			buf.append(remoteHost).append(":") // 远程IP
					.append(remotePort).append(DELIMITER);// 远程端口
			buf.append("localHost:"); // 本地IP
			buf.append(localHost).append(":") // 本地IP
					.append(localPort).append(DELIMITER);// 本地端口
			// A trace value equal to the string "<null>" is treated as absent and left out.
			if (!"<null>".equals(getRequestTrace())) {// trace
				buf.append(getRequestTrace()).append(DELIMITER);
			}
			if (!"<null>".equals(getResponseTrace())) {
				buf.append(getResponseTrace()).append(DELIMITER);
			}
			if (getExData() != null) {
				buf.append(com.talrinor.sgm.agent.util.StringUtils.stringNull(getExData())).append(DELIMITER);
			}
			if (getBusinessElements() != null) {
				for (Iterator<?> i = getBusinessElements().iterator(); i.hasNext();) {
					Object businessElement = i.next();
					buf.append(businessElement).append(DELIMITER);
				}
			}
			buf.append("reqPara:");// 请求参数
			// A null args array makes this loop throw. In invoke, the catch turns that into a
			// warning and no line is written.
			for (Object arg : this.args) {
				// Null arguments are skipped, and each other argument is followed by a comma, so
				// two arguments render as "reqPara:{...},{...},;". An argument that fails JSON
				// conversion falls back to its toString.
				if (arg != null) {
					try {
						buf.append(JsonUtil.toJson(arg)).append(",");
					} catch (Exception e) {
						buf.append(arg).append(",");
						LOGGER.warn("reqParam JsonUtil.toJson Error {}", arg.toString());
					}
				}
			}
			buf.append(DELIMITER);

			// 交易耗时(ns)
			buf.append(Formatter.formatNS(es) + "(ns)");
			return buf.toString();
		}

		private boolean isSuccess(String code) {
			// Any recorded exception means FAIL, whatever the code.
			if (hasException) {
				return false;
			}

			String success = null;
			String fail = null;
			// Because || short-circuits, fail is read only when the success code is empty. A
			// non-empty success code therefore decides alone, and the fail code applies only when
			// no success code is set.
			if (methodConfig != null && (!StringUtils.isEmpty(success = methodConfig.getSuccCode()) || !StringUtils.isEmpty(fail = methodConfig.getFailCode()))) {
				if (StringUtils.isEmpty(fail)) {
					return com.talrinor.sgm.agent.util.StringUtils.match(code, success);
				} else {
					return !com.talrinor.sgm.agent.util.StringUtils.match(code, fail);
				}
			} else if (SUCCESS_RESPONSE_CODE.equals(code)) {
				return true;
			} else {
				return false;
			}
		}

		private String getCode() {
			Object value;
			String code = null;
			try {
				// With no method config the path is null, so getValue returns null and the code
				// falls back to the recorded response code.
				value = getValue(result, methodConfig == null ? null : methodConfig.getCodePath());
				code = value == null ? null : value.toString();
			} catch (Exception e) {
				LOGGER.warn(Arrays.toString(new Object[]{"get return code warn :", e.getLocalizedMessage()}));
			}
			if (code == null) {
				code = getResponseCode();
			}
			return code;
		}

		private String getMsg() {
			String msg = null;
			try {
				try {
					// The message is the whole result serialized to JSON, or its toString if
					// serialization throws. Only a null result falls back to the recorded
					// description.
					msg = result == null ? null : JsonUtil.toJson(result);
				} catch (Exception e) {
					msg = result == null ? null : result.toString();
					LOGGER.warn("getMsg JsonUtil.toJson Error {}", msg);
				}

			} catch (Exception e) {
				LOGGER.warn(Arrays.toString(new Object[]{"get return desc warn :", e.getLocalizedMessage()}));
			}
			if (msg == null) {
				msg = getResponseDesc();
			}
			return msg;
		}

		/**
		 * Reads extra values from comma-separated paths. "1/user/id" reads field user.id of
		 * argument 1, and "@/code" reads field code of the return value. A path with no slash, or
		 * whose prefix is neither "@" nor accepted by isNumber, is read from argument 0 using the
		 * whole path.
		 */
		private static String[] getExField(Object[] req, Object ret, String exDataPath) {
			if (StringUtils.isEmpty(exDataPath)) {
				return new String[0];
			}
			String[] paths = exDataPath.split(",");
			String[] rets = new String[paths.length];
			// The result has one slot per path. Empty paths and paths that fail leave their slot
			// null, and failures only produce a warning.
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
					} else if (com.talrinor.sgm.agent.util.StringUtils.isNumber(prefix.charAt(0))) {
						obj = req[Integer.valueOf(prefix)];
					} else {
						obj = req[0];
						realPath = path;
					}
					Object tmp = getValue(obj, realPath);
					rets[i] = tmp == null ? null : tmp.toString();
				} catch (Throwable e) {
					LOGGER.warn(Arrays.toString(new Object[]{"get args[", obj, "] 's exData[", path, "] error:", e.getLocalizedMessage()}));
				}
			}
			return rets;
		}
	}

	// Follows slash-separated field names from o, each step using the runtime class of the current
	// object, so "resp/code" returns o.resp.code. Returns null for a null object, a null or empty
	// path, or a null field along the way.
	public static Object getValue(Object o, String fPath) throws Exception {
		if (o == null || fPath == null || "".equals(fPath)) {
			return null;
		}

		Class c = o.getClass();
		Object mid = o;
		String[] path = fPath.split("/");
		for (String s : path) {
			// A segment naming a primitive type or String, in any letter case, ends the walk and
			// returns the current object, so "resp/code/String" yields o.resp.code.
			if (isPrimitiveClass(s)) {
				return mid;
			}
			// getDeclaredField sees only fields declared on that exact class, so naming an
			// inherited field throws NoSuchFieldException out of getValue.
			mid = getField(c, mid, s);
			if (mid == null) {
				break;
			}
			c = mid.getClass();
		}
		return mid;
	}

	private static boolean isPrimitiveClass(String name) {
		if (name != null && (boolean.class.getSimpleName().equalsIgnoreCase(name) || int.class.getSimpleName().equalsIgnoreCase(name)
				|| long.class.getSimpleName().equalsIgnoreCase(name) || double.class.getSimpleName().equalsIgnoreCase(name)
				|| char.class.getSimpleName().equalsIgnoreCase(name) || byte.class.getSimpleName().equalsIgnoreCase(name)
				|| short.class.getSimpleName().equalsIgnoreCase(name) || float.class.getSimpleName().equalsIgnoreCase(name)
				|| "String".equalsIgnoreCase(name))) {
			return true;
		}

		return false;
	}

	private static Object getField(Class s, Object o, String name) throws Exception {
		// Fields are cached under the canonical class name plus "." plus the field name.
		// Concurrent first lookups may each resolve and put the field, and the later put just
		// replaces an equivalent entry.
		Field field = FIELD_CACHE.get(s.getCanonicalName() + "." + name);
		if (field == null) {
			field = s.getDeclaredField(name);
			// Access is forced once, before caching, so private fields can be read on every later
			// call.
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			FIELD_CACHE.put(s.getCanonicalName() + "." + name, field);
		}
		return field.get(o);
	}

	// Shared by all calls and never cleared, so it holds one entry per distinct class and field
	// name read.
	private static final Map<String, Field> FIELD_CACHE = new ConcurrentHashMap<String, Field>();
}
