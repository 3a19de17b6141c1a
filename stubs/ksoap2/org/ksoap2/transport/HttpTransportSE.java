// Stand-in for ksoap2 (org.ksoap2), which no registry serves: only what MainPage calls.
// Posts the SOAP 1.1 envelope of the request and reads the first value of the answer, or throws its fault.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        String ns = ((SoapSerializationEnvelope) envelope).dotNet ? "" : " xmlns=\"\"";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV + "\"><v:Body>");
        xml.append("<").append(request.name).append(" xmlns=\"").append(request.namespace).append("\">");
        // Properties go out as bare text and PropertyInfo.type is ignored, whereas ksoap2 itself
        // writes xsi:type attributes unless types are set implicit.
        for (PropertyInfo p : request.properties) {
            String value = String.valueOf(p.value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append("<").append(p.name).append(ns).append(">").append(value).append("</").append(p.name).append(">");
        }
        xml.append("</").append(request.name).append("></v:Body></v:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        Document answer;
        try (InputStream body = in) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            answer = factory.newDocumentBuilder().parse(body);
        } catch (Exception e) {
            throw new IOException("HTTP " + connection.getResponseCode() + ": " + e.getMessage());
        }
        Node fault = answer.getElementsByTagName("faultstring").item(0);
        if (fault != null) {
            // A fault ends the call as an IOException holding the fault string. ksoap2 instead
            // puts a SoapFault into bodyIn, and getResponse throws it.
            throw new IOException(fault.getTextContent());
        }
        Element response = firstElement(answer.getElementsByTagNameNS(ENV, "Body").item(0));
        Element value = firstElement(response);
        // The answer is always a SoapPrimitive of the first value's text, even where ksoap2 would
        // build a SoapObject for a value with child elements.
        envelope.bodyIn = new SoapPrimitive(value.getNamespaceURI(), value.getLocalName(), value.getTextContent());
    }

    static Element firstElement(Node parent) throws IOException {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IOException("No answer in the SOAP body");
    }
}
