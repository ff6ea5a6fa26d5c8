/*
 * Gson target that holds only the TCF consent string read from a CMP payload.
 */
package com.melravo.sdk.cmp;

import lombok.Data;

@Data
public class CmpPayload {

    private String tcfString;

    @Override
    public String toString() {
        return "CMPPayloadParsingOnly(tcfString=" + getTcfString() + ")";
    }
}
