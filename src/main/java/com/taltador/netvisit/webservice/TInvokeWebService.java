/*
 * Makes a blocking SOAP 1.1 call: it writes the envelope as text, posts it through HttpVisit.post
 * with a SOAPAction header, then parses the reply with a namespace-aware DOM parser. The result is
 * the text of the first element below the first element inside the reply's Body.
 */
package com.taltador.netvisit.webservice;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import com.taltador.netvisit.http.HttpVisit;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Blocking SOAP 1.1 call. For a .NET web service the parameters are qualified with the service's
 * namespace and SOAPAction is namespace/method; otherwise only the method element carries the
 * namespace and SOAPAction is empty.
 */
public class TInvokeWebService {

	/**
	 * Used both to write the envelope and to find Body in the reply by namespace, whatever prefix
	 * the server chooses.
	 */
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * Returns the text of the result element: the first element inside the method's response
	 * element, or the response element's own text when it has no child. Throws when the server does
	 * not answer 200.
	 */
	public static String GetResponse(String nameSpace, String url, String methodName,
			List<BasicNameValuePair> params, Boolean isDotNetWs) throws Exception {
		// A null flag counts as false.
		boolean dotNet = isDotNetWs != null && isDotNetWs.booleanValue();
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\"><soap:Body>");
		if (dotNet) {
			sb.append('<').append(methodName).append(" xmlns=\"").append(escape(nameSpace)).append("\">");
		} else {
			sb.append("<n:").append(methodName).append(" xmlns:n=\"").append(escape(nameSpace)).append("\">");
		}
		if (params != null) {
			for (BasicNameValuePair p : params) {
				// Values are escaped; parameter names and the method name are inserted as given,
				// and a null value gives an empty element.
				sb.append('<').append(p.getName()).append('>');
				sb.append(escape(p.getValue() == null ? "" : p.getValue()));
				sb.append("</").append(p.getName()).append('>');
			}
		}
		sb.append(dotNet ? "</" : "</n:").append(methodName).append('>');
		sb.append("</soap:Body></soap:Envelope>");

		String soapAction = "";
		if (dotNet) {
			soapAction = nameSpace.endsWith("/") ? nameSpace + methodName : nameSpace + "/" + methodName;
		}
		byte[] data = sb.toString().getBytes("UTF-8");
		byte[] reply = HttpVisit.post(url, "text/xml; charset=utf-8", data, "SOAPAction", "\"" + soapAction + "\"");
		if (reply == null) {
			throw new Exception("SOAP call " + methodName + " was not answered with HTTP 200");
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Needed for getElementsByTagNameNS to match Body by namespace.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
		// A reply without Body yields null here, which firstElement passes on, so the empty-body
		// exception is thrown.
		Element body = (Element) doc.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
		Element response = firstElement(body);
		if (response == null) {
			throw new Exception("SOAP call " + methodName + " returned an empty body");
		}
		// <AddResponse><AddResult>3</AddResult></AddResponse> and <AddResponse>3</AddResponse>
		// both give "3"; only the first child is read, with all text below it joined.
		Element result = firstElement(response);
		return result != null ? result.getTextContent() : response.getTextContent();
	}

	/**
	 * Skips text and comment nodes such as the whitespace between tags; null for a null parent.
	 */
	private static Element firstElement(Node parent) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		// & is replaced first so the entities added after it are not escaped again; "a<b" becomes
		// "a&lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
