/*
 * Wraps a location element, exposing its type, basedir and relative attributes and its trimmed
 * text as the path.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.utils.DOMUtil;

import org.w3c.dom.Element;

public class Location {
	
	public static final String TYPE_CVS = "CVS";
	public static final String TYPE_PROJECT_ROOT = "ProjectRoot";
	
	Element location;
	
	public Location(Element element){
		this.location = element;		
	}
	
	protected String getStringAttr(String name){
		String attr = location.getAttribute(name);
		if(attr == null){
			return "";
		}
		return attr;
	}

	public boolean isRelative(){
		String relative = getStringAttr("relative");
		// A missing attribute reads as "", which is not "false", so only an explicit
		// relative="false" makes this false.
		if(relative == null || relative.compareTo("false") ==0){
			return false;
		}
		return true;
	}

	public String getType(){
		return getStringAttr("type");		
	}

	public String getBaseDir(){
		return getStringAttr("basedir");		
	}
	
	public String getPath(){
		String path =  DOMUtil.getChildText(location);
		// Trims only when text exists; a null child text is passed back as null.
		if(path != null){
			path = path.trim();
		}
		return path;		
	}	
	
}
