/*
 * Holds the part children of a requires element, building the Part array once and filtering it on
 * demand for library parts.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.utils.DOMUtil;

import java.util.Vector;

import org.w3c.dom.Element;

public class Requires {
	
	Element requires;
	
	Part [] parts;
	
	public Requires(Element element){
		this.requires = element;		
	}
	
	private void buildPartsList(){
		if(parts != null){
			return;
		}
		// A null element gives an empty array, so callers can loop over the result without checks.
		if(requires == null){
			parts = new Part[0];
			return;
		}		
		Vector v = new Vector();
		Element partElement = DOMUtil.getFirstChildElement(requires, "part");
		while(partElement != null){
			v.add(new Part(partElement));
			partElement = DOMUtil.getNextSiblingElement(partElement, "part");
		}
		parts = (Part []) v.toArray(new Part [0]);			
	}
	
	public Part [] getAllParts(){
		buildPartsList();
		return parts;
	}
	
	public Part [] getLibraryParts(){
		buildPartsList();
		Vector libparts = new Vector();
		// The filter runs over the cached array on each call and keeps its order; only type
		// "library" with exact case matches.
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].getType().compareTo(Part.TYPE_LIBRARY) == 0) {
				libparts.add(parts[i]);
			}
		}
		return (Part []) libparts.toArray(new Part [0]);
	}
	
}
