/*
 * Holds string constants for the gateway transport layer: HTTP header names, map keys for return
 * code, return message, log id and request path, method and parameter location, plus the "set"
 * method prefix, the "https" scheme and the "_" file-name separator. The class has no methods, and
 * callers read the static finals directly.
 */
package cn.jalbenex.gateway.transport.dict;

public class TransportDict {
	public static final String HOST_TRANS_CODE = "hostTransCode";
	public static final String ACCEPT_LANGUAGE = "Accept-Language";
	public static final String PROXY_CONNECTION = "Proxy-Connection";
	public static final String CONNECTION = "Connection";
	public static final String ACCEPT = "ACCEPT";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_LENGTH = "Content-Length";
	public static final String SOAP_ACTION = "SOAPAction";
	public static final String SET_METHOD_PREFIX = "set";
	public static final String TICKET_RESULT_KEY = "Result";
	public static final String SCHEME_HTTPS = "https";
	public static final String RETURN_CODE_KEY = "returnCode";
	public static final String RETURN_MESSAGE_KEY = "returnMsg";
	public static final String LOG_ID = "ServiceId";
	public static final String SERVICE_CODE = "SERVICE_CODE";
	public static final String CHANNEL_CODE = "CHANNEL_CODE";
	public static final String FILE_NAME_SEPARATOR = "_";

	public static final String HTTP_REQ_PATH_KEY = "reqPath";
	public static final String HTTP_REQ_METHOD_KEY = "reqMethod";
	public static final String HTTP_REQ_PARA_LOCATION_KEY = "reqParaLocation";

	/**
	 * URL and BODY are the two values given here for the entry stored under the reqParaLocation
	 * key.
	 */
	public static final String HTTP_REQ_PARA_LOCATION_URL = "URL";
	public static final String HTTP_REQ_PARA_LOCATION_BODY = "BODY";

}
