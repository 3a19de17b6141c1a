// Stand-in for ksoap2 (org.ksoap2), which no registry serves: only what MainPage calls.
package org.ksoap2.serialization;

public class SoapPrimitive {

    public final String namespace;
    public final String name;
    final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
