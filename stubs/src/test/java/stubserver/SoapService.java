// Stub of a SOAP 1.1 web service (part of the stub server), a calculator at /ws/Calculator.asmx:
// Add sums its parameters, Concat joins them in order. It answers both call styles: .NET (SOAPAction
// "namespace/Method", parameters in the service's namespace, reply <MethodResult>) and plain
// (SOAPAction "", unqualified parameters, reply <return>). Anything else is a SOAP fault.
package stubserver;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * call parses the body with a namespace-aware DOM parser and takes the first element inside the
 * SOAP Body as the method. A non-empty SOAPAction selects the .NET style and must equal the
 * method's namespace, a "/" unless the namespace already ends with one, and the method's name.
 * Parameters in the other style's namespace are skipped. A non-numeric Add parameter or XML that
 * does not parse throws, and StubServer turns that into a plain-text 500, not a SOAP fault.
 */
public class SoapService {

    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    static void register(StubServer server) {
        server.route("/ws/Calculator.asmx", new StubServer.Handler() {
            public StubServer.Reply handle(StubServer.Request r) throws Exception {
                return call(r);
            }
        });
    }

    private static StubServer.Reply call(StubServer.Request r) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(r.body))
                .getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
        Element method = next(body == null ? null : body.getFirstChild());
        if (method == null) {
            return fault("no method element");
        }
        String ns = method.getNamespaceURI() == null ? "" : method.getNamespaceURI();
        String name = method.getLocalName();
        String action = r.headers.containsKey("soapaction") ? r.headers.get("soapaction").replace("\"", "") : "";
        boolean dotNet = !action.isEmpty();
        if (dotNet && !action.equals(ns + (ns.endsWith("/") ? "" : "/") + name)) {
            return fault("SOAPAction " + action + " does not name " + name);
        }
        // .NET reads only parameters in the service's namespace, a plain service only unqualified
        // ones; a parameter it does not read counts as missing (0, or nothing to join).
        String paramNs = dotNet ? ns : null;
        BigDecimal sum = BigDecimal.ZERO;
        StringBuilder joined = new StringBuilder();
        for (Element p = next(method.getFirstChild()); p != null; p = next(p.getNextSibling())) {
            if (Objects.equals(p.getNamespaceURI(), paramNs)) {
                joined.append(p.getTextContent());
                sum = name.equals("Add") ? sum.add(new BigDecimal(p.getTextContent().trim())) : sum;
            }
        }
        String result;
        if (name.equals("Add")) {
            result = sum.toPlainString();
        } else if (name.equals("Concat")) {
            result = joined.toString();
        } else {
            return fault("no method " + name);
        }
        String tag = dotNet ? name + "Result" : "return";
        return envelope(200, "<n:" + name + "Response xmlns:n=\"" + escape(ns) + "\">" + (dotNet ? "<n:" + tag + ">" : "<" + tag + ">")
                + escape(result) + (dotNet ? "</n:" : "</") + tag + "></n:" + name + "Response>");
    }

    private static Element next(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static StubServer.Reply fault(String why) {
        return envelope(500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(why)
                + "</faultstring></soap:Fault>");
    }

    private static StubServer.Reply envelope(int status, String content) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
                + "\"><soap:Body>" + content + "</soap:Body></soap:Envelope>";
        return new StubServer.Reply(status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
