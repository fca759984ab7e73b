/*
 * Consumer-side Dubbo filter with order 25 whose invoke forwards each call to the next invoker and
 * returns its Result unchanged. It adds no attachments, logging or exception handling of its own.
 */
package com.talrinor.dubbo.filter;

import com.alibaba.dubbo.common.Constants;
import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 补丁Filter（消费者端）
 */
@Activate(group = Constants.CONSUMER, order = 25 )
public class SgmPatchClientFilter implements Filter {
	private static final Logger	LOGGER	= LoggerFactory.getLogger(SgmPatchClientFilter.class);

    public static final String SGM_CONTEXT_KEY = "SGM_CONTEXT";
	private static final String SEPARATOR	= ";";
	
	@Override
	public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
		return invoker.invoke(invocation);
	}

}
