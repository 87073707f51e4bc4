/*
 * Wraps one part element of a requires list. Its attributes are read as strings that are empty
 * when absent, plus two boolean flags.
 */
package com.alrarix.tools.ide.packages.core.module;

import org.w3c.dom.Element;

public class Part {
	
	/**
	 * Requires.getLibraryParts compares the type attribute against this value exactly, case
	 * included.
	 */
	public final static String TYPE_LIBRARY = "library";
	
	Element part;
	
	public Part(Element element){
		if(element == null){
			throw new IllegalArgumentException("Part(): element cannot be null.");
		}
		this.part = element;		
	}
	
	protected String getStringAttr(String name){
		String attr = part.getAttribute(name);
		if(attr == null){
			return "";
		}
		return attr;
	}

	
	
	public String getModule(){
		return getStringAttr("module");
	}

	public String getComponent(){
		return getStringAttr("component");		
	}
	
	public String getParameters(){
		return getStringAttr("parameters");		
	}
	
	
	public String getType(){
		return getStringAttr("type");		
	}
	
	public String getLocation(){
		return getStringAttr("location");		
	}
	
	public String getRootMacro(){
		return getStringAttr("rootMacro");
	}
	
	public boolean isRuntime(){
		String runtime = getStringAttr("runtime");
		// Since getStringAttr never yields null, this returns true only for exactly "true"; a
		// missing attribute, "" or "TRUE" all give false.
		if(runtime != null && ! runtime.equals("true")){
			return false;
		}
		return true;
	}
	
	public boolean isBuild(){
		String build = getStringAttr("build");
		// Same rule as isRuntime: only build="true" gives true.
		if(build != null && ! build.equals("true")){
			return false;
		}
		return true;
	}	
	
	
	/**
	 * The rootMacro, runtime and build values are left out of this text form.
	 */
	public String toString(){
		StringBuffer  buffer = new StringBuffer();
		buffer.append("{");
		buffer.append("component=\"" + getComponent() + "\"");
		buffer.append(" parameters=\"" + getParameters() + "\"");
		buffer.append(" type=\"" + getType() + "\"");
		buffer.append(" module=\"" + getModule() + "\"");
		buffer.append(" location=\"" + getLocation() + "\"");
		buffer.append("}");
		return buffer.toString();
	}
	
	
}
