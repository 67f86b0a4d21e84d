/* Stand-in of the host platform: the edit control of a date and time field; a date field's edit is one. */
package kd.bos.form.field;

public class DateTimeEdit extends FieldEdit {
}
