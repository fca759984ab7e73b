/*
 * Turns objects into JSON text through one shared Jackson ObjectMapper. The mapper is never
 * reconfigured after it is built, so concurrent writes can share it.
 */
package cn.jalbenex.utils.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * The object's JSON text. A failure is thrown to the caller.
	 */
	public static String toJson(Object obj) throws JsonProcessingException {
		return MAPPER.writeValueAsString(obj);
	}

}
