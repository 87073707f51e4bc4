/*
 * Collects the component elements of a contents element as Component objects and caches them. It
 * takes both direct children and those nested one level inside package children.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.utils.DOMUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;

public class Contents {
	
    protected Element contents;
    
    protected Component [] components;
    
    public Contents(Element element){
        contents = element;
    }

    /**
     * Builds the array once; a null contents element yields an empty array instead of failing.
     */
    private void buildComponentList(){
        if(components != null){
            return;    
        }
        if(contents == null){
            components = new Component[0]; 
            return;
        }
        
        ArrayList comElements = new ArrayList();
        
        Collection componentElements = DOMUtil.getChildrenElements(contents, "component");
        comElements.addAll(componentElements);
        
        // Direct components are added before any packaged component, whatever their place in the
        // document. So component A, then package P holding B, then component C yields A and C
        // ahead of B.
        Collection packElements = DOMUtil.getChildrenElements(contents, "package");
        
        for(Iterator iterator = packElements.iterator(); iterator.hasNext();){
            Element pack = (Element) iterator.next();
            Collection packageComponents = DOMUtil.getChildrenElements(pack, "component");
            comElements.addAll(packageComponents);
        }
        
        ArrayList v = new ArrayList();
        
        for(Iterator iterator = comElements.iterator(); iterator.hasNext();){
            Element c = (Element) iterator.next();
            v.add(new Component(c));
        }
        
        components = (Component []) v.toArray(new Component [0]);           

    }

    public Component [] getAllComponents(){ 
        buildComponentList();
        return components;
    }
    
}
