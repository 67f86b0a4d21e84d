/* Stand-in of the host platform: the edit control of a multi-select base-data field, with its picker. */
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
