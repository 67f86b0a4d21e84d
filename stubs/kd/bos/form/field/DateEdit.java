/*
 * Stand-in of the host platform: the edit control of a date field. Its latest date is shown on
 * the view ("maxdate"), and the runner's "set" refuses a later date, as the host's picker does.
 */
package kd.bos.form.field;

import java.util.Date;

import standin.Values;

public class DateEdit extends DateTimeEdit {

    public void setMaxDate(Date maxDate) {
        view().setState(getKey(), "maxdate", Values.text(maxDate).substring(0, 10));
    }
}
