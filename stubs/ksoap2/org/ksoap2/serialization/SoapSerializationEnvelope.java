/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (not served by any registry here): writes the
 * SOAP 1.1 request for a SoapObject and reads the reply into bodyIn.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the properties share the method's namespace instead of having none. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The request: the method element in its namespace, one child element per property. */
    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
                .append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (int i = 0; i < request.propertyNames.size(); i++) {
            Object value = request.propertyValues.get(i);
            xml.append('<').append(request.propertyNames.get(i)).append(dotNet ? ">" : " xmlns=\"\">")
                    .append(escape(value == null ? "" : value.toString()))
                    .append("</").append(request.propertyNames.get(i)).append('>');
        }
        return xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /**
     * Reads a reply. bodyIn becomes a SoapObject for the Body's first element, with one property
     * per child element holding its text. A Fault is thrown as SoapFault.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && !(type == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
        }
        if (type == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("No SOAP Body");
        if (parser.nextTag() != XmlPullParser.START_TAG) return;
        if ("Fault".equals(parser.getName())) {
            String faultstring = null;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(parser.getName()))
                    faultstring = parser.nextText();
            }
            throw new SoapFault(faultstring);
        }
        SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            result.addProperty(parser.getName(), parser.nextText());
        }
        bodyIn = result;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
