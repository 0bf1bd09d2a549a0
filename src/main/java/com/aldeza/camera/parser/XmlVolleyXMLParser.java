/*
 * SAX handler for flat response XML: at each known tag's end, its text is copied into a public
 * string field that callers read after parsing. Tag names are matched case-sensitively, each maps
 * to one field, and unknown tags are ignored. Fields start as "" and are never reset, so a reused
 * instance keeps values from earlier documents for any tag the new document lacks.
 */
package com.aldeza.camera.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlVolleyXMLParser  extends DefaultHandler {

	/**
	 * Replaced at every start tag and filled by characters; endElement reads it.
	 */
	private StringBuilder mBuilder;
	/**
	 * Starting at "" means an absent tag reads as an empty string rather than null.
	 */
	public String data = "";
	public String message = "";
	public String otp = "";
	public String user_id = "";
	public String user_token = "";
	public String status = "";
	public String event_id = "";
	public String device_mac = "";
	public String device_id = "";
	public String device_token = "";
	public String proxy_ip = "";
	public String proxy_port = "";
	public String version = "";
	public String resolution = "";
	public String bitrate = "";
	public String notification = "";
	public String ulo_ip = "";
	public String storage = "";
	public String irishue = "";
	public String irissize = "";
	public String pupilsize = "";
	public String reflection = "";
	public String mode = "";
	public String deviceName = "";
	public String deviceLiveStatus = "";
	public String firmwareStatus = "";
	public String downloadPercentage = "";
	
	

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		mBuilder = new StringBuilder();
	}

	/**
	 * For a wrapping tag such as DATA, the buffer holds only the text after its last child's
	 * start. So <DATA><OTP>12</OTP></DATA> sets both data and otp to "12".
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("DATA")) {
			data = mBuilder.toString();
		}
		if (localName.equals("MESSAGE")) {
			message = mBuilder.toString();
		}
		if (localName.equals("STATUS")) {
			status = mBuilder.toString();
		}
		if (localName.equals("OTP")) {
			otp = mBuilder.toString();
		}
		if (localName.equals("USER_ID")) {
			user_id = mBuilder.toString();
		}
	
		if (localName.equals("USER_TOKEN")) {
			user_token = mBuilder.toString();
		}
		if (localName.equals("EVENTID")) {
			event_id = mBuilder.toString();
		}
		if (localName.equals("DEVICEMAC")) {
			device_mac = mBuilder.toString();
		}
		if (localName.equals("DEVICEID")) {
			device_id = mBuilder.toString();
		}
		if (localName.equals("DEVICETOKEN")) {
			device_token = mBuilder.toString();
		}
		if (localName.equals("PROXY_IP")) {
			proxy_ip = mBuilder.toString();
		}
		if (localName.equals("PROXY_PORT")) {
			proxy_port = mBuilder.toString();
		}
		if (localName.equals("VERSION")) {
			version = mBuilder.toString();
		}
		if (localName.equals("RESOLUTION")) {
			resolution = mBuilder.toString();
		}
		if (localName.equals("BITRATE")) {
			bitrate = mBuilder.toString();
		}
		if (localName.equals("NOTIFICATION")) {
			notification = mBuilder.toString();
		}
		// Tag and field names differ here and for SDCARD (storage) and PERCENTAGE
		// (downloadPercentage): DEVICE_IP fills ulo_ip.
		if (localName.equals("DEVICE_IP")) {
			ulo_ip = mBuilder.toString();
		}
		if (localName.equals("SDCARD")) {
			storage = mBuilder.toString();
		}
		
		if (localName.equals("IRISHUE")) {
			irishue = mBuilder.toString();
		}
		if (localName.equals("IRISSIZE")) {
			irissize = mBuilder.toString();
		}
		if (localName.equals("PUPILSIZE")) {
			pupilsize = mBuilder.toString();
		}
		if (localName.equals("REFLECTION")) {
			reflection = mBuilder.toString();
		}
		if (localName.equals("MODE")) {
			mode = mBuilder.toString();
		}
		if (localName.equals("DEVICENAME")) {
			deviceName = mBuilder.toString();
		}
		
		// Kept as raw text, whereas DeviceListXMLparser parses the same tag into an int.
		if (localName.equals("DEVICELIVESTATUS")) {
			deviceLiveStatus = mBuilder.toString();
		}
		
		if (localName.equals("PERCENTAGE")) {
			downloadPercentage = mBuilder.toString();
		}
		if (localName.equals("FIRMWARESTATUS")) {
			firmwareStatus= mBuilder.toString();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text can arrive in several chunks per element, so it is appended rather than assigned;
		// mBuilder must already exist from a startElement.
		String tempString = new String(ch, start, length);
		mBuilder.append(tempString);
	}

}
