/*
 * isEmpty treats null, "" and whitespace-only text such as "  " as empty.
 */
package com.daldator.jpush;

/** JPush 示例工具 */
public class ExampleUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
