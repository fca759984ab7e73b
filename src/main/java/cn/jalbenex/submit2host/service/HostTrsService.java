package cn.jalbenex.submit2host.service;

import cn.jalbenex.gateway.transport.exception.ReturnErrorException;
import cn.jalbenex.gateway.transport.exception.ReturnTimeoutException;

import java.util.Map;

/**
 * Host submission has two overloads. The one-argument form takes no async flag, and the second
 * lets the caller choose asynchronous submission.
 */
public interface HostTrsService {
	/**
	 * 提交请求给核心总线交易
	 * 
	 * @param params
	 * @return
	 * @throws ReturnErrorException
	 * @throws ReturnTimeoutException
	 */
	Map<String, Object> submit2HostTrs(Map<String, Object> params)
			throws ReturnErrorException, ReturnTimeoutException;

	/**
	 * 提交异步请求给核心总线交易
	 * 
	 * @param params
	 * @return
	 * @throws ReturnErrorException
	 * @throws ReturnTimeoutException
	 */
	Map<String, Object> submit2HostTrs(Map<String, Object> params, boolean async)
			throws ReturnErrorException, ReturnTimeoutException;
}
