/*
 * Checks that MessageErrVars.get matches a key regardless of case and throws
 * IllegalArgumentException for an unknown or null key.
 */
package com.lc.ibps.base.fw.enumeration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MessageErrVarsTest {

    @Test
    void getMatchesKeyInAnyCaseAndRefusesUnknownOrNull() {
        // The argument has no underscores, so it matches the constant's key, not its name().
        assertEquals(MessageErrVars.UPLOAD_FILE_ERR, MessageErrVars.get("UPLOADFILEERR"));
        assertThrows(IllegalArgumentException.class, () -> MessageErrVars.get("nope"));
        assertThrows(IllegalArgumentException.class, () -> MessageErrVars.get(null));
    }
}
