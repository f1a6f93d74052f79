/*
 * Stand-in for ksoap2's SoapFault (not served by any registry here): a SOAP Fault reply, thrown
 * by the transport with the fault's faultstring as its message.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
