/*
 * Wraps one component element, exposing its id and its location children, which it converts to
 * Location objects once and then caches.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.utils.DOMUtil;

import java.util.Vector;

import org.w3c.dom.Element;

public class Component {

	Element component;
	Location [] locations;
	
	public Component(Element element){
		if(element == null){
			// Failing fast here lets every later method read the element without a null check.
			throw new IllegalArgumentException("Component(): element cannot be null.");
		}
		this.component = element;		
	}
	
	protected String getStringAttr(String name){
		String attr = component.getAttribute(name);
		if(attr == null){
			return "";
		}
		return attr;
	}
		
	public String getId(){
		return getStringAttr("id");
	}

	public String toString(){
		StringBuffer  buffer = new StringBuffer();
		buffer.append("{component: ");
		buffer.append(getId());
		buffer.append("}");
		return buffer.toString();
	}
	
	private void buildLocationList(){
		// The cache is filled on first use and later calls return the same array, so a caller that
		// modifies it changes what every later caller sees.
		if(locations != null){
			return;
		}
		if(component == null){
			locations = new Location[0];
			return;
		}		
		Vector v = new Vector();
		Element locationElement = DOMUtil.getFirstChildElement(component, "location");
		while(locationElement != null){
			v.add(new Location(locationElement));
			locationElement = DOMUtil.getNextSiblingElement(locationElement, "location");
		}
		locations = (Location []) v.toArray(new Location [0]);			
	}

	public Location [] getAllLocations(){	
		buildLocationList();
		return locations;
	}	
	
	
}
