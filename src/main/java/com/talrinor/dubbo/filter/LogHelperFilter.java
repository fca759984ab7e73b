/*
 * Carries a log id across Dubbo calls as the "ServiceId" attachment. A consumer with no such
 * attachment copies the value from its thread's slf4j MDC. A provider puts a received id into its
 * MDC for the duration of the call.
 */
package com.talrinor.dubbo.filter;

import com.alibaba.dubbo.common.Constants;
import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;

import org.slf4j.MDC;

@Activate(group = { Constants.PROVIDER, Constants.CONSUMER }, order = 10)
public class LogHelperFilter implements Filter {

	public static final String LOG_ID_DEF = "ServiceId";
	public static final String LOG_ID = "ServiceId";

	public Result invoke(final Invoker<?> invoker, final Invocation invocation) throws RpcException {
		boolean isClient = isClient(invoker.getUrl());
		String logId = RpcContext.getContext().getAttachment(LOG_ID);
		//在Provider端从RpcContext中取出logid存储到MDC中．
		if (!isClient) {
			if (logId != null) {
				MDC.put(LOG_ID, logId);
			}
		} else {
			if (logId == null) {
				RpcContext.getContext()
						.setAttachment(LOG_ID, MDC.get(LOG_ID));
			}
		}
		try {
			return invoker.invoke(invocation);
		} finally {
			if (!isClient) {
				// Removed in finally so a pooled provider thread does not carry this id into its
				// next request.
				MDC.remove(LOG_ID);
			}
		}
	}

	protected boolean isClient(URL url) {
		return Constants.CONSUMER.equals(url.getParameter(Constants.SIDE_KEY));
	}
}
