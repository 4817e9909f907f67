/*
 * Fills an UpdateResponse from the update-check XML reply by collecting each element's text and
 * copying it into the field named after the element. The base task drives the SAX callbacks, and
 * the constructor seeds result so that every callback writes into the same object.
 */
package com.veltetor.update;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UpdateXmlParser extends XmlRequestTask<UpdateResponse> {
	private StringBuilder textBuffer;

	public UpdateXmlParser(String url, ArrayList<BasicNameValuePair> params, int method) {
		super(url, params, method);
		result = new UpdateResponse();
	}

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		if (localName.length() > 0) 	{}
		// Each opening tag starts a fresh buffer, so when a leaf element ends the buffer holds
		// only that leaf's text.
		textBuffer = new StringBuilder();
	}
	
	@Override
	public void characters(char ch[], int start, int length) throws SAXException 	{	
		if (textBuffer != null) 	{		
		textBuffer.append(ch, start, length);	
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException{
		// The local name is used when present, otherwise the qualified name. Unmatched names are
		// ignored, and the integer fields use Integer.parseInt, which throws NumberFormatException
		// on non-numeric text.
		if (localName.length() > 0) 	{	qName = localName;	}
		if ("respCode".equals(qName)) {
			result.respCode = Integer.parseInt(textBuffer.toString());
		} else if ("respDesc".equals(qName)) {
			result.respDesc = textBuffer.toString();
		} else if ("every_few_days".equals(qName)) {
			result.every_few_days = Integer.parseInt(textBuffer.toString());
		} else if ("new_version".equals(qName)) {
			result.new_version = textBuffer.toString();
		} else if ("version_code".equals(qName)) {
			result.version_code = Integer.parseInt(textBuffer.toString());
		} else if ("update_log".equals(qName)) {
			result.update_log = textBuffer.toString();
		} else if ("size".equals(qName)) {
			result.size = Integer.parseInt(textBuffer.toString());
		} else if ("path".equals(qName)) {
			result.path = textBuffer.toString();
		} else if ("apk_md5".equals(qName)) {
			result.apk_md5 = textBuffer.toString();
		}
	}
}
