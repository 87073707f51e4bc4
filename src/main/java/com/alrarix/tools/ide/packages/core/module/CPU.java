/*
 * Expands one cpu element into variant strings: the isa attribute joined with the text of each
 * byteOrder child, or the bare isa when there is no byteOrder child.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.utils.DOMUtil;

import java.util.Vector;

import org.w3c.dom.Element;

public class CPU {
    
    Element cpu;

    public CPU(Element element){
        cpu = element;
    }
    
    public String [] getVariants(){
        Vector variants = new Vector();
        String isa = cpu.getAttribute("isa");
        Element byteOrder = DOMUtil.getFirstChildElement(cpu,"byteOrder");
        if(byteOrder != null){
            while(byteOrder != null){
                String endian = DOMUtil.getChildText(byteOrder);
                if(endian != null){
                    // For example isa="x86" with byteOrder children "le" and "be" gives "x86le"
                    // and "x86be"; a byteOrder with null text adds nothing.
                    variants.add(isa + endian);
                }
                byteOrder = DOMUtil.getNextSiblingElement(byteOrder, "byteOrder");      
            }            
        }else{
           variants.add(isa);
        }
        return (String[])variants.toArray(new String [0]);          
    }    
    
}
