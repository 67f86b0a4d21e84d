/* Stand-in of the HR platform: classes by name. */
package kd.hr.hbp.common.util;

public class HRTypesContainer {

    public static Class<?> getOrRegister(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }
}
