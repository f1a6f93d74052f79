/*
 * Stand-in for ksoap2's HttpTransportSE (not served by any registry here): posts a SOAP 1.1
 * envelope over HTTP and reads the reply into the envelope.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Sends the envelope's request with the SOAPAction header. An HTTP 500 carrying a SOAP Fault
     * throws SoapFault; any other HTTP error throws IOException.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.write().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                InputStream error = connection.getErrorStream();
                if (status == HttpURLConnection.HTTP_INTERNAL_ERROR && error != null) envelope.parse(error);
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                envelope.parse(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
