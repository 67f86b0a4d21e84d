/* Stand-in of the HR SDK: value conversions. */
package kd.sdk.hr.common.util;

import standin.Values;

public class ConvertUtils {

    public static Long toLong(Object value) {
        return Values.toLong(value);
    }
}
