// Stand-in for ksoap2 (org.ksoap2), which no registry serves: only what MainPage calls, SOAP 1.1.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public Object bodyOut;
    public Object bodyIn;
}
