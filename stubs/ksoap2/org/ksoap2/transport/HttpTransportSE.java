/*
 * Stand-in for ksoap2's HttpTransportSE, which no registry here serves: written for this project.
 * call() POSTs a SOAP 1.1 envelope with the SOAPAction header and reads the first element of the
 * reply's body, with its text children as properties, into the envelope's bodyIn.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds the request and parses the reply itself, where ksoap2 leaves both to the envelope; unlike
 * ksoap2, which builds nested SoapObjects, this stub keeps each reply child only as text, so a
 * nested child makes nextText throw, and a SOAP fault comes back as a plain body instead of an
 * exception.
 */
public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", null);
        serializer.setPrefix("soap", SoapEnvelope.ENV);
        serializer.setPrefix("n0", request.getNamespace());
        serializer.startTag(SoapEnvelope.ENV, "Envelope").startTag(SoapEnvelope.ENV, "Body");
        serializer.startTag(request.getNamespace(), request.getName());
        for (int i = 0; i < request.getPropertyCount(); i++)
            serializer.startTag("", request.getPropertyName(i)).text(String.valueOf(request.getProperty(i))).endTag("", request.getPropertyName(i));
        serializer.endTag(request.getNamespace(), request.getName());
        serializer.endTag(SoapEnvelope.ENV, "Body").endTag(SoapEnvelope.ENV, "Envelope").endDocument();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(writer.toString().getBytes("UTF-8"));
            outputStream.close();

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(connection.getInputStream(), null);
            while (parser.next() != XmlPullParser.START_TAG || !"Body".equals(parser.getName()) || !SoapEnvelope.ENV.equals(parser.getNamespace()))
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
                    throw new XmlPullParserException("No SOAP body in the reply");
            parser.nextTag();
            SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
            while (parser.nextTag() == XmlPullParser.START_TAG)
                body.addProperty(parser.getName(), parser.nextText());
            envelope.bodyIn = body;
        } finally {
            connection.disconnect();
        }
    }
}
