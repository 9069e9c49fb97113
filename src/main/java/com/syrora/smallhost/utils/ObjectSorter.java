/*
 * Sorts a list in place by one or more fields read through reflection, comparing by each field in
 * turn until one differs. Number values compare by their double value, Date values by zero-padded
 * timestamp strings, and anything else by the text of toString. A single flag picks ascending or
 * descending order for all fields at once.
 */
package com.syrora.smallhost.utils;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * java对象属性的排序工具，支持按照多个属性的升序或者降序排序，
 *
 * 对于String类型，将直接按照升序或者降序排序；
 *
 * 对于Number类型，按数值大小比较；
 *
 * 对于Date类型，装换成时间戳之后，填充0后，以String类型比较；
 */
public class ObjectSorter {
    /**
     * 比较两个对象o1, o2中指定fieldName的field
     *
     * @param <E>
     * @param fieldName
     *            带比较的field名称
     * @param isCompareOrderBy
     *            比较结果是否要根据需求要取反
     * @param o1
     *            比较对象1
     * @param o2
     *            比较对象2
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     */
    private <E> int compareField(String fieldName, boolean isCompareOrderBy,
                                 E o1, E o2) throws IllegalAccessException, NoSuchFieldException {
        // Both values must be non-null, since toString is called on each; the field is looked up
        // on each object's own runtime class.
        Object v = getFieldValue(o1, fieldName);// field的值
        Object o = getFieldValue(o2, fieldName);

        String s1 = v.toString();
        String s2 = o.toString();

        // Mixed types fall through to comparing toString text: an Integer and a Long both count as
        // Number, but an Integer against a String does not.
        if (v instanceof Number && o instanceof Number) {
            int c = Double.compare(((Number) v).doubleValue(), ((Number) o).doubleValue());
            return isCompareOrderBy ? c : -c;
        }
        else if (v instanceof Date && o instanceof Date) {
            long t1 = ((Date) v).getTime();
            long t2 = ((Date) o).getTime();
            // Padding both timestamps to the longer one's digit count makes string order match
            // numeric order: 999 and 1000 become "0999" and "1000", whereas unpadded "999" would
            // sort after "1000".
            int maxlen = Long.toString(Math.max(t1, t2)).length();
            s1 = formatNumber(t1, maxlen);// 填充好为同长度的字符串
            s2 = formatNumber(t2, maxlen);
        }

        return isCompareOrderBy ? s1.compareTo(s2) : s2.compareTo(s1);
    }

    /**
     * 根据field名称，从对象中获取field值
     *
     * @param object
     * @param fieldName
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     */
    public Object getFieldValue(Object object, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        Class<? extends Object> c = object.getClass();
        // getDeclaredField finds only fields declared by the runtime class itself, so an inherited
        // field throws NoSuchFieldException.
        Field f = c.getDeclaredField(fieldName);
        // Accessibility is switched on only for the read and then restored to its earlier value.
        boolean flag = f.isAccessible();
        if (!flag) {
            f.setAccessible(true);
            Object r = f.get(object);
            f.setAccessible(flag);
            return r;
        }
        else {
            return f.get(object);
        }
    }

    /**
     * 格式化数字，保证所有的数字都用maxlen代表的长度表示，长度不足的左边填0
     *
     * @param number
     * @param maxlen
     *            格式化后的字符串的长度
     * @return 格式化后的字符串
     */
    public String formatNumber(Number number, int maxlen) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        // Setting both the maximum and the minimum integer digits to maxlen forces exactly that
        // many digits, padding with leading zeros; grouping is off, so no separators appear.
        nf.setMaximumIntegerDigits(maxlen);
        nf.setMinimumIntegerDigits(maxlen);

        return nf.format(number);
    }

    /**
     * list中对象根据属性field的排序 <code>sort</code>
     *
     * @param <E>
     * @param objects
     *            待排序的list
     * @param isASC
     *            是否按照field值的升序，true为升序，false为降序
     * @param fieldNames
     *            对比field的名称，顺序很重要，将直接按照fields顺序，认为field后面的比较无效。
     */
    public <E> void sort(final List<E> objects, final boolean isASC,
                         final String... fieldNames) {
        Collections.sort(objects, new Comparator<E>() {
            @Override
            public int compare(E o1, E o2) {
                int ret = 0;// 默认相等
                try {
                    // The first field giving a non-zero result decides, and later fields only
                    // break ties. With no field names, every pair compares equal and the list
                    // keeps its order.
                    for (String f : fieldNames) {
                        ret = compareField(f, isASC, o1, o2);
                        if (ret != 0) {
                            break;
                        }
                    }
                }
                catch (Exception e) {
                    // Rethrown unchecked because compare cannot declare the checked reflection
                    // exceptions; it escapes from Collections.sort.
                    throw new IllegalArgumentException(e);
                }
                return ret;
            }
        });
    }
}
