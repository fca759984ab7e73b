/*
 * Map-backed process context: business parameters sit in one HashMap, while node results are kept
 * as a list of maps, one per addNodeResults call, searched newest first. getParamAndResult
 * combines both and prefers parameters.
 */
package cn.jalbenex.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransProcessContext implements ProcessContext {

	private Map<String, Object> context = new HashMap<>();

	// 每次调用addNodeResults添加一个Map
	private List<Map<String, ?>> nodeResults = new ArrayList<>();

	@Override
	public Object getParameter(String param) {
		return context.get(param);
	}

	@Override
	public List<String> getParameterNames() {
		return new ArrayList<>(context.keySet());
	}

	@Override
	public void addParameter(String param, Object value) {
		context.put(param, value);
	}

	@Override
	public void addParameters(Map<String, Object> parameters) {
		assert parameters != null : "parameters is null";
		context.putAll(parameters);
	}

	@Override
	public Map<String, Object> getParameters() {
		// Returns the live map, so the caller's changes show up in the context, unlike the copy
		// from getParameterNames.
		return context;
	}

	@Override
	public void addNodeResults(Map<String, ?> nodeResult) {
		// Null becomes an empty map so each call still adds exactly one entry.
		Map<String, ?> result = Collections.emptyMap();
		if (nodeResult != null) {
			result = nodeResult;
		}
		nodeResults.add(result);
	}

	@Override
	public Object getNodeResult(String param) {
		Object result = null;
		for (int i = nodeResults.size() - 1; i >= 0; i--) {
			Map<String, ?> nodeResult = nodeResults.get(i);
			// Uses containsKey rather than a null check, so a later node that stored the key with
			// a null value hides earlier values.
			if (nodeResult.containsKey(param)) {
				result = nodeResult.get(param);
				break;
			}
		}
		return result;
	}

	@Override
	public Object getParamAndResult(String param) {
		Object result = getParameter(param);
		// A parameter stored as null also falls through to the node results.
		if (result == null) {
			result = getNodeResult(param);
		}
		return result;
	}

}
