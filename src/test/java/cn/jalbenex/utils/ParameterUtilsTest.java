/*
 * Checks how ParameterUtils splits delimited strings into maps or arrays and joins parts into
 * names. Map keys are the field positions as strings. Empty fields inside the input are kept. Null
 * input gives an empty map but a null array. The two join helpers skip blank or null parts.
 */
package cn.jalbenex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class ParameterUtilsTest {

	@Test
	public void unpacksAndCombinesParameterStrings() {
		// The default separator is "|"; "a||c" gives keys "0" to "2", with the empty middle field
		// kept as "".
		Map<String, String> fields = ParameterUtils.unpackPara2Map("a||c");
		assertEquals(3, fields.size());
		assertEquals("a", fields.get("0"));
		assertEquals("", fields.get("1"));
		assertEquals("c", fields.get("2"));
		assertEquals("b", ParameterUtils.unpackPara2Map("a,b", ",").get("1"));

		// Joins the non-blank parts with "_", so the blank " " and the null in the next line both
		// drop out.
		assertEquals("a_b", ParameterUtils.combineWithVertical("a", " ", "b"));
		assertEquals("a_b", ParameterUtils.combineWithVertical("a", "b", null));
		// Concatenates the parts with no separator and skips the null.
		assertEquals("file.gz", ParameterUtils.combine("file", null, ".gz"));
	}

	@Test
	public void paddingKeepsEmptyMiddleFieldsAndPlainSplitDropsThem() {
		// With padding the empty fields survive, so "a||" gives two elements, "a " and " ".
		assertArrayEquals(new String[] { "a ", " " }, ParameterUtils.unpackPara2Array("a||", ParameterUtils.PARAMETER_SEPARATOR_VERTICAL, true));
		// Without padding, trailing empty fields vanish as they do with String.split, leaving only
		// "a".
		assertArrayEquals(new String[] { "a" }, ParameterUtils.unpackPara2Array("a||", ParameterUtils.PARAMETER_SEPARATOR_VERTICAL, false));
		// A null separator leaves the string whole, in one element.
		assertArrayEquals(new String[] { "a|b" }, ParameterUtils.unpackPara2Array("a|b", null, true));
		assertNull(ParameterUtils.unpackPara2Array(null, ",", true));
		assertTrue(ParameterUtils.unpackPara2Map(null).isEmpty());
	}
}
