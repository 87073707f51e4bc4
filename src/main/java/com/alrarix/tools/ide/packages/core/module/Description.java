/*
 * Reads the text parts of a description element. Short, long and vendor come from child text,
 * while abstract and notes come from the first CDATA section of their element.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.utils.DOMUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Description {

	Element description;
	
	public Description(Element element){
		// Rejecting null lets the getters use the element without checks; each getter handles a
		// missing child element by returning an empty string.
		if(element == null){
			throw new IllegalArgumentException("Description(): element cannot be null.");
		}
		this.description = element;		
	}
	
	public String getShortDescription(){
		Element shortdesc = DOMUtil.getFirstChildElement(description, "short");
		if(shortdesc == null){
			return "";
		}
		return DOMUtil.getChildText(shortdesc);
	}
	public String getLongDescription(){
		Element longdesc = DOMUtil.getFirstChildElement(description, "long");
		if(longdesc == null){
			return "";
		}
		return DOMUtil.getChildText(longdesc);
	}	
	 
	public String getAbstract(){
		
		String str = "";
		
		Element abstr = DOMUtil.getFirstChildElement(description, "abstract");
		
		if(abstr == null){
			return str;
		}
	
		// Plain text nodes are skipped, and only the first CDATA section counts and is trimmed, so
		// an abstract written without CDATA reads as "".
		NodeList nodes = abstr.getChildNodes();
		Node node;
		for (int i = 0; i < nodes.getLength(); i++) {
			node = nodes.item(i);
			if(node.getNodeType() == Node.CDATA_SECTION_NODE){
				str = node.getNodeValue();
				break;									
			}
		}
		if(str != null){
			str = str.trim();
		}
		else{
			str = "";
		}
		return str;		
	}
	
	public String getVendor(){
		Element vendor = DOMUtil.getFirstChildElement(description, "vendor");
		if(vendor == null){
			return "";
		}
		return DOMUtil.getChildText(vendor);
	}

	public String getNotes(){
		
		Element notes = DOMUtil.getFirstChildElement(description, "notes");
		if(notes == null){
			return "";
		}
	
		// Unlike getAbstract, the CDATA value is returned untrimmed, keeping any leading and
		// trailing whitespace.
		NodeList nodes = notes.getChildNodes();
		Node node;
		for (int i = 0; i < nodes.getLength(); i++) {
			node = nodes.item(i);
			if(node.getNodeType() == Node.CDATA_SECTION_NODE){
				return node.getNodeValue();
			}
		}

		return "";		
	
	}	
}
