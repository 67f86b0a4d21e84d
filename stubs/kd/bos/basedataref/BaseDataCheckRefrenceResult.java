/* Stand-in of the host platform: where a base-data record is referenced: the first referencing entity and row found. */
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {

    private final String refEntityNumber;

    private final Object refPkValue;

    public BaseDataCheckRefrenceResult(String refEntityNumber, Object refPkValue) {
        this.refEntityNumber = refEntityNumber;
        this.refPkValue = refPkValue;
    }

    @Override
    public String toString() {
        return refEntityNumber + "#" + refPkValue;
    }
}
