/*
 * Stand-in of the host platform: the code-rule service. readNumber shows the next number without
 * taking it; getNumber, getBatchNumber and getNumbers take numbers (standin.CodeRules).
 */
package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.CodeRules;

public class CodeRuleServiceHelper {

    public static String readNumber(String entityNumber, DynamicObject dataEntity, String mainOrgId) {
        return CodeRules.peek(entityNumber);
    }

    public static String getNumber(String entityNumber, DynamicObject dataEntity, String mainOrgId) {
        return CodeRules.next(entityNumber);
    }

    public static String[] getBatchNumber(String entityNumber, DynamicObject dataEntity, String mainOrgId, int count) {
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = CodeRules.next(entityNumber);
        }
        return numbers;
    }

    /** A number for each object, in their order. */
    public static List<String> getNumbers(String entityNumber, List<DynamicObject> dataEntities) {
        List<String> numbers = new ArrayList<>();
        dataEntities.forEach(dataEntity -> numbers.add(CodeRules.next(entityNumber)));
        return numbers;
    }
}
