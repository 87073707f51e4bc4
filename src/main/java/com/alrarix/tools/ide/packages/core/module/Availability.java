/*
 * Lists the target variants that a module's availability element declares. It picks a cpu
 * container and turns each cpu child into strings through CPU.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.utils.DOMUtil;

import java.util.Vector;

import org.w3c.dom.Element;

public class Availability {

   Element availability;

   public Availability(Element element){
      this.availability = element;
   }

   public String [] getSupportedVariants(){
      Vector variants = new Vector();
      Element os = DOMUtil.getFirstChildElement(availability,"os");
      //find nto element
      while(os != null){
         String name = os.getAttribute("name");
         // The name match ignores case, so "NTO" or "Nto" also selects this os element, and the
         // first match wins.
         if(name != null && name.toLowerCase().equals("nto")){
            break;
         }
         os = DOMUtil.getNextSiblingElement(os, "os");
      }
      if(os == null){
         // When no os child is named nto, cpu elements are read directly under the availability
         // element instead.
         os = availability;
      }
      Element cpuElement = DOMUtil.getFirstChildElement(os, "cpu");
      while(cpuElement != null){
         CPU cpu = new CPU(cpuElement);
         String [] cpuVariants = cpu.getVariants();
         for(int i = 0; i < cpuVariants.length; i++){
            variants.add(cpuVariants[i]);
         }      
         cpuElement = DOMUtil.getNextSiblingElement(cpuElement, "cpu");
      }
      if(variants.size() == 0){
         // The fallback applies only to an empty result: with ref="ostargets" the build
         // configuration's platform list is returned in place of an empty array.
         String ref = availability.getAttribute("ref");
         if(ref.equals("ostargets")){
            return BuildConfig.getPlatforms();
         }
      }
      return (String[])variants.toArray(new String[0]);
   }
   
}
