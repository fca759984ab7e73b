/*
 * Splits delimited parameter strings into arrays or into maps keyed by position, and joins
 * non-blank values either directly or with an underscore between them. Each map method goes
 * through unpackPara2Array, whose optional correction step keeps trailing empty fields that
 * String.split would otherwise drop.
 */
package cn.jalbenex.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ParameterUtils {

	/** 参数分隔符替换后的分隔符 **/
	private static final String PARAMETER_SEPARATOR_CORRECT = " ";
	/** 分隔符-下划线 **/
	public static final String VERTICAL_LINE = "_";
	/** 参数分隔符-竖线 **/
	public static final String PARAMETER_SEPARATOR_VERTICAL = "\\|";

	/** 分隔符-竖线 **/
	public static final String SEPARATOR_VERTICAL = "|";

	/** 分隔符-竖线char **/
	public static final char SEPARATOR_VERTICAL_CHAR = '|';

	/**
	 * Returns null for null input, and the whole string as one element when separator is null. The
	 * separator is a regular expression, so a literal bar has to be passed as
	 * PARAMETER_SEPARATOR_VERTICAL.
	 */
	public static String[] unpackPara2Array(String parameters, String separator, boolean isCorrect) {
		if (parameters == null) {
			return null;
		}

		if (separator == null) {
			return new String[] { parameters };
		}

		// A space before every separator makes trailing fields non-empty: with the default
		// separator, "a||" becomes "a | |" and splits into "a " and " " instead of just "a".
		if (isCorrect) {
			// 分隔符前补空格，避免相邻分隔符之间的空值被丢弃
			StringBuffer sb = new StringBuffer(PARAMETER_SEPARATOR_CORRECT);
			sb.append(separator);
			String tmpContent = parameters.replaceAll(separator, sb.toString());
			return tmpContent.split(separator);
		} else {
			return parameters.split(separator);
		}
	}

	/**
	 * 
	 * <p>
	 * 功能描述：以默认竖线分隔符解包成Map Map:以序号顺序为键
	 * 
	 * @param parameters
	 * @return
	 */
	public static Map<String, String> unpackPara2Map(String parameters) {
		return unpackPara2Map(parameters, PARAMETER_SEPARATOR_VERTICAL, Boolean.TRUE);
	}

	/**
	 * 
	 * <p>
	 * 功能描述：以指定分隔符解包成Map Map:以序号顺序为键
	 * 
	 * @param parameters
	 * @return
	 */
	public static Map<String, String> unpackPara2Map(String parameters, String separator) {
		return unpackPara2Map(parameters, separator, Boolean.TRUE);
	}

	/**
	 * 
	 * <p>
	 * 功能描述：以指定分隔符解包成Map Map:以序号顺序为键
	 * 
	 * @param parameters
	 *            待解包的参数串
	 * @return
	 */
	public static Map<String, String> unpackPara2Map(String parameters, String separator, boolean isCorrect) {
		Map<String, String> paraMap = new HashMap<String, String>();
		String[] array = unpackPara2Array(parameters, separator, isCorrect);
		if (array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				// Keys run "0", "1", ... in field order. Trimming strips the padding spaces added
				// by the correction step, so the " " above ends up as an empty value.
				paraMap.put(String.valueOf(i), array[i].trim());
			}
			return paraMap;
		} else {
			return paraMap;
		}
	}

	/**
	 * 
	 * <p>
	 * 功能描述：以下划线合并非空参数
	 * 
	 * @param paras
	 * @return
	 */
	public static String combineWithVertical(String... paras) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < paras.length; i++) {
			// Blank values are skipped without adding a separator, so ("a", "", "b") gives "a_b".
			if (!StringUtils.isBlank(paras[i])) {
				if (sb.length() > 0) {
					sb.append(VERTICAL_LINE);
				}
				sb.append(paras[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * <p>
	 * 功能描述：合并非空参数
	 * 
	 * @param paras
	 * @return
	 */
	public static String combine(String... paras) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < paras.length; i++) {
			if (!StringUtils.isBlank(paras[i])) {
				sb.append(paras[i]);
			}
		}
		return sb.toString();
	}

}
