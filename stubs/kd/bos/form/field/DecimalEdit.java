/* Stand-in of the host platform: the edit control of a decimal field. */
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
