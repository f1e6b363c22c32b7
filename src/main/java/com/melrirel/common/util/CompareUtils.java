package com.melrirel.common.util;

/**
 * Some tools for null safe comparasion等一些用于空安全性比较的工具类.
 */
public final class CompareUtils {
	/**
	 * 空安全的比较的long方法.
	 * 
	 * @param left
	 *            为空则表示无穷小
	 * @param right
	 *            为空则表示无穷小
	 */
	public static int compare(Long left, Long right) {
		// A null sorts below every value, and two nulls are equal. The == test catches both nulls
		// and the same instance; equal values in different boxes go on to compareTo. For example,
		// compare(null, 5L) is -1 and compare(5L, null) is 1.
		return left == right ? 0 : left == null ? -1 : right == null ? 1 : left.compareTo(right);
	}

	public static int compare(Integer left, Integer right) {
		return left == right ? 0 : left == null ? -1 : right == null ? 1 : left.compareTo(right);
	}

	public static int compare(Float left, Float right) {
		// Float.compareTo orders NaN above every other value and -0.0f below 0.0f.
		return left == right ? 0 : left == null ? -1 : right == null ? 1 : left.compareTo(right);
	}

	public static int compare(String left, String right) {
		return left == right ? 0 : left == null ? -1 : right == null ? 1 : left.compareTo(right);
	}

	public static int compare(Double left, Double right) {
		return left == right ? 0 : left == null ? -1 : right == null ? 1 : left.compareTo(right);
	}

	/**
	 * Same null rule as the typed overloads. Non-null values of the same class go to the Long,
	 * Integer, Float, String or Double overload by their class; numbers of different classes are
	 * compared by their double values.
	 */
	public static int compare(Object left, Object right) {
		if (left == right)
			return 0;
		if (left == null)
			return -1;
		if (right == null)
			return 1;
		// objects of different classes are compared as Double
		if (!left.getClass().getName().equals(right.getClass().getName()))
			return CompareUtils.compare(Double.valueOf(((Number) left).doubleValue()), Double.valueOf(((Number) right).doubleValue()));
		Class<?> c = left.getClass();
		if (c.equals(Long.class) || c.equals(long.class))
			return CompareUtils.compare((Long) left, (Long) right);
		if (c.equals(Integer.class) || c.equals(int.class))
			return CompareUtils.compare((Integer) left, (Integer) right);
		if (c.equals(Float.class))
			return CompareUtils.compare((Float) left, (Float) right);
		if (c.equals(String.class))
			return CompareUtils.compare((String) left, (String) right);
		return CompareUtils.compare((Double) left, (Double) right);
	}
}
