/*
 * SAX handler that turns a device-list XML document into a list of DeviceModel objects plus a
 * message string. startDocument creates the list, and each DATA start tag creates a model. Child
 * elements copy their text into that model at their end tags, and the DATA end tag appends the
 * model to the list. MESSAGE text goes to message.
 */
package com.aldeza.camera.parser;

import android.app.Activity;

import com.aldeza.camera.model.DeviceModel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceListXMLparser extends DefaultHandler{
	private Activity mActivity;
	public String message;
	StringBuilder builder;
	public ArrayList<DeviceModel> list=null;
	DeviceModel deviceModel = null;

	public DeviceListXMLparser() {
		
	}	
	
	public DeviceListXMLparser(Activity activity) {
		mActivity=activity;
	}


	@Override
	public void startDocument() throws SAXException {
		list = new ArrayList<DeviceModel>();
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// Reset at every start tag, so at an end tag it holds only the text since the latest
		// start, e.g. "cam1" for <DEVICENAME>cam1</DEVICENAME>.
		builder=new StringBuilder();
		
		if(localName.equals("DEVICELIST")){			
		}

		if(localName.equals("DATA")){
			deviceModel=new DeviceModel();
		}
		
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("DATA")){
			list.add(deviceModel);
		}else if(localName.equalsIgnoreCase("DEVICENAME")){
			deviceModel.setDevice_name(builder.toString());
		}
		else if(localName.equalsIgnoreCase("DEVICEMAC")){
			deviceModel.setDevice_mac(builder.toString());
		}
		else if(localName.equalsIgnoreCase("DEVICETOKEN")){
			deviceModel.setDevice_token(builder.toString());
		}
		else if(localName.equalsIgnoreCase("DEVICEIP")){
			deviceModel.setDevice_ip(builder.toString());
		}
		else if(localName.equalsIgnoreCase("DEVICEUPGRADESTATUS")){
			deviceModel.setDevice_upgrade_status(builder.toString());
		}
		else if(localName.equalsIgnoreCase("DEVICELIVESTATUS")){
			// Throws NumberFormatException, which ends the parse, unless the text is an integer;
			// the same text is also kept as a string.
			deviceModel.setDevice_status(Integer.parseInt(builder.toString()));
			deviceModel.setDeviceliveness(builder.toString());
		}
		
		// Checked outside the else chain, but it still needs a model created by an enclosing DATA
		// start tag.
		if (localName.equalsIgnoreCase("DEVICEID")) {
			deviceModel.setUlodeviceid(builder.toString());
		}
		
		if (localName.equals("MESSAGE")) {
			message = builder.toString();
		}
		
		
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tempString=new String(ch,start,length);
		builder.append(tempString);
	}

	
	
}
