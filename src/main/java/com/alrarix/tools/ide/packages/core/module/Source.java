/*
 * Wraps a module's source element, which may be null. It answers whether the source is available,
 * whether it declares generated parts, and which location is the CVS one.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.utils.DOMUtil;

import java.util.Vector;

import org.w3c.dom.Element;

public class Source {

	Element source;

	Location [] locations;
	
	public Source(Element element){
		this.source = element;	
	}

	public boolean isAvaliable(){
		if(source == null){
			return false;
		}
		String avaliable = source.getAttribute("avaliable");
		// Only avaliable="false" returns false; a missing attribute reads as "" and so counts as
		// available.
		if(avaliable == null || avaliable.compareTo("false") == 0){
			return false;
		}
		return true;
	}
	
	public boolean generatesParts(){
		if(source == null){
			return false;
		}
		// Only the presence of a generates child is checked; its contents are not read.
		Element generates = DOMUtil.getFirstChildElement(source, "generates");
		if(generates == null){
			return false;
		}
		return true;		
	}

	private void buildLocationList(){
		if(locations != null){
			return;
		}
		if(source == null){
			locations = new Location[0];
			return;
		}		
		Vector v = new Vector();
		Element locationElement = DOMUtil.getFirstChildElement(source, "location");
		while(locationElement != null){
			v.add(new Location(locationElement));
			locationElement = DOMUtil.getNextSiblingElement(locationElement, "location");
		}
		locations = (Location []) v.toArray(new Location [0]);			
	}

	public Location [] getLocations(){
		buildLocationList();
		return locations;
	}	
	
	public Location getCVSLocation(){
		buildLocationList();
		// Returns the first location whose type is exactly "CVS", or null when none matches, so
		// callers must check for null.
		for (int i = 0; i < locations.length; i++) {
			if(locations[i].getType().compareTo(Location.TYPE_CVS) == 0){
				return locations[i];
			}
		}	
		return null;
	}
		
}
