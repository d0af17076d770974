/*
 * Static presence checks in which null, the empty string and the text "null" count as absent.
 */
package unnamed;

public final class ValueUtils
{
	/**
	 * Returns "" for a null or empty array or an index past the end, so {"0"} at index 1 gives "".
	 */
	public static String getOrEmpty(String[] array, int index) {
		return !isPresentArray(array) ? "" : 
						array.length<=index ? "" : array[index];
	}
	
	public static boolean isPresent(Object obj) 
	{
		return (obj!=null 
				&& !"".equals(obj) 
				&& !"null".equals(obj)
				);
	}

	/**
	 * Also rejects whitespace-only text, since the trimmed length must be positive.
	 */
	public static boolean isPresentText(String paramStr) {
		return (paramStr != null
				&& !"".equals(paramStr) 
				&& !"null".equals(paramStr)
				&& paramStr.trim().length() > 0
				);
	}
	
	public static boolean isPresentArray(String[] a) {
		return (a != null
				&& !"".equals(a) 
				&& !"null".equals(a)
				&& a.length > 0
				);
	}

	public static boolean isAbsent(Object obj)
	{
		return !isPresent(obj);
	}

	/**
	 * 判断字符串是否空白，单纯空格等都为空字符串
	 *
	 * @param paramStr
	 *
	 * @return
	 * true: 空字符 null，单纯空格 等都为空字符串
	 * false: 字符串不为空
	 */
	public static boolean isBlankText(String paramStr)
	{
		// No trimming happens here: only exactly one space counts as blank, so two spaces return
		// false.
		return (paramStr==null
				|| "".equals(paramStr)
				|| "null".equals(paramStr)
				|| " ".equals(paramStr)
				);
	}
}
