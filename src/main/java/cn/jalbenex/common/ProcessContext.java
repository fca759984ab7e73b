package cn.jalbenex.common;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 流程执行环境，保存业务参数和节点执行结果
 *
 */
public interface ProcessContext extends Serializable{

	/**
	 * 获取业务参数
	 * 
	 * @param name
	 *            参数名
	 * @return pojo null
	 */
	Object getParameter(String name);

	/**
	 * 获取参数名
	 */
	List<String> getParameterNames();

	/**
	 * 添加业务参数
	 * 
	 * @param name
	 *            参数名
	 * @param param
	 *            参数值
	 */
	void addParameter(String name, Object param);

	/**
	 * 批量添加参数
	 */
	void addParameters(Map<String, Object> parameters);

	/**
	 * 返回原始参数
	 */
	Map<String, Object> getParameters();

	/**
	 * 流程节点执行结果
	 * @param nodeResult 当没有执行结果的时候为null
	 */
	void addNodeResults(Map<String, ?> nodeResult);
	
	/**
	 * 获取节点流转参数
	 * 
	 * @param param
	 *            参数名
	 * @return pojo
	 */
	Object getNodeResult(String param);

	/**
	 * 同时获取业务参数和流转参数
	 */
	Object getParamAndResult(String param);

}
