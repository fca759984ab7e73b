package cn.jalbenex.paperless.cfca.service;

import cn.jalbenex.gateway.transport.exception.ReturnErrorException;
import cn.jalbenex.gateway.transport.exception.ReturnTimeoutException;

import java.util.Map;

/**
 * Contract creation and signing calls for the paperless service. Every method declares both
 * ReturnErrorException and ReturnTimeoutException, so callers must handle an error return and a
 * timeout as separate outcomes.
 */
public interface PaperlessService {
	/**
	 * 企业电子合同业务接入-创建合同待签署方
	 * 
	 * @param bizType
	 *            业务类型
	 * @param bizId
	 *            业务编码
	 *            <p>
	 *            完全按业务方生成接口传递的参数请求<br>
	 * @param contractId
	 *            合同编号
	 * @param templateId
	 *            合同模板编号
	 * @param params
	 *            模板参数
	 * @param async
	 *            是否异步
	 * @return 返回json格式
	 * @throws ReturnErrorException
	 * @throws ReturnTimeoutException
	 */
	String createBizContract(String bizType, String bizId, String contractId, String templateId,Map<String, Object> params, boolean async)
			throws ReturnErrorException, ReturnTimeoutException;

	/**
	 * @param bizType
	 * @param bizId
	 *            业务编号(唯一)
	 * @param contractId
	 *            合同编号(唯一)
	 * @param signerId
	 *            签约方编号(签约方信息编码，用于唯一性确认)
	 * @param signerName
	 *            签约方名称
	 * @param idNo
	 *            证件号(邮箱)
	 * @param certType
	 *            证书类型
	 * @param contact
	 *            签名人
	 * @param sealId
	 *            印章
	 * @param remark
	 *            自定义扩展
	 * @param signdata
	 *            签名数据
	 * @param signAlg
	 *            签名算法
	 * @param signReason
	 *            签名原因
	 * @param signTime
	 *            签名时间
	 * @param signIp
	 *            签约IP
	 * @param signDate
	 *            签约平台
	 * @param signCAType
	 *            CA类型
	 */
	String sign2BizContract(String bizType, String bizId, String contractId,
			String signerId, String signerName, String idNo, String certType,
			String contact, String sealId, String remark, byte[] signdata,
			String signAlg, String signReason, String signTime, String signIp,
			String signDate, String signCAType) throws ReturnErrorException,
			ReturnTimeoutException;

	/**
	 * @param params
	 *            参数组
	 * @return
	 */
	String sign2BizContractList(Map<String, Object> params) throws ReturnErrorException,
			ReturnTimeoutException;

	/**
	 * The interface does not fix a value here; each implementation supplies its own name and code.
	 */
	String getServiceName();

	String getServiceCode();

}
