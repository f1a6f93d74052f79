/*
 * Stand-in for ksoap2's SoapEnvelope (not served by any registry here), written from this app's
 * callers: the SOAP version constant and the request and reply bodies.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    /** The reply body, set by the transport after a call. */
    public Object bodyIn;
    /** The request body. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
