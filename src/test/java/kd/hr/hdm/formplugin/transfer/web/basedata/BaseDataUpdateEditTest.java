/*
 * Opens two transfer classification records in EDIT and checks the lock. The referenced record has
 * its name disabled and only close offered, while the other stays editable with save shown.
 */
package kd.hr.hdm.formplugin.transfer.web.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.hr.hdm.formplugin.RunnerTestSupport;

/**
 * The base-data lock: a record another row refers to opens read-only.
 */
class BaseDataUpdateEditTest extends RunnerTestSupport {

    @Test
    void aReferencedRecordOpensLockedAndAnUnreferencedOneEditable() {
        start("examples/transfer-form-data.json");
        run("open hdm_transclassify pk=901 status=EDIT");
        assertEquals(false, state("name", "enable"));
        assertEquals(false, state("btnsave", "visible"));
        assertEquals(true, state("btnclose", "visible"));
        run("open hdm_transclassify pk=902 status=EDIT");
        // For the editable record the enable state is left unset (null) rather than set to true.
        assertNull(state("name", "enable"));
        assertEquals(true, state("btnsave", "visible"));
        assertEquals(false, state("btnclose", "visible"));
    }
}
