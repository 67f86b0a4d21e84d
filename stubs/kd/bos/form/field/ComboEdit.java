/* Stand-in of the host platform: the edit control of a combo field. */
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
