/*
 * Stand-in for ksoap2's SoapEnvelope, which no registry here serves: written for this project,
 * with the members its code calls. bodyOut is the request, bodyIn the reply's body.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }
}
