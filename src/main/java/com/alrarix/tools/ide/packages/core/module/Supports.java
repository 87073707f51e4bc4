/*
 * Returns the variants of a supports element by passing its first availability child to
 * Availability. A null supports element, or one with no availability child, yields an empty array.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.utils.DOMUtil;

import org.w3c.dom.Element;

public class Supports {
	
	Element supports;
	
	public Supports(Element element){
		this.supports = element;		
	}
	
	public String [] getSupportedVariants(){
		String [] variants = new String[0];
		if(supports != null){
			Element availability = DOMUtil.getFirstChildElement(supports, "availability");
			if(availability != null){
				Availability avail = new Availability(availability);
				variants = avail.getSupportedVariants();
			}
		}
		return variants;
	}
	


}
