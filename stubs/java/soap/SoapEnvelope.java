// Stand-in for the SOAP client library that the app was built with (not served by any registry):
// a SOAP 1.1 envelope. It writes the request body and reads the operation's result, or its fault.
package soap;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** With dotNet the parameters are written in the operation's namespace, as .NET services expect. */
    public boolean dotNet;
    public SoapRequest body;
    private ServiceResponse response;

    public ServiceResponse getResponse() {
        return response;
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String prefix = dotNet ? "" : "n0:";
        xml.append('<').append(prefix).append(body.name)
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(body.namespace)).append("\">");
        for (RequestParam param : body.properties) {
            xml.append('<').append(param.name).append('>')
                    .append(escape(param.value == null ? "" : param.value.toString()))
                    .append("</").append(param.name).append('>');
        }
        return xml.append("</").append(prefix).append(body.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads the reply: the text of the first element inside the operation's response element. */
    public void parseResponse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(in);
        Element result = firstElement(document.getElementsByTagNameNS(ENV, "Body").item(0));
        if (result != null && result.getLocalName().equals("Fault")) {
            Node reason = result.getElementsByTagName("faultstring").item(0);
            throw new IOException("SOAP fault: " + (reason == null ? "" : reason.getTextContent()));
        }
        Element value = firstElement(result);
        response = new ServiceResponse(value == null ? "" : value.getTextContent());
    }

    public static Element firstElement(Node parent) {
        for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
