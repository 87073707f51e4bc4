/*
 * Parses a module descriptor XML document and hands out wrapper objects for its parts. Each
 * constructor runs commonInit, which parses with external entities disabled and accepts only a
 * root named driver, bsp or module. The getters read the root's first description, source,
 * requires, contents or supports child and wrap it in a new object on every call. So the caches
 * inside those wrappers last only as long as the caller keeps the wrapper. Modules sort by name
 * through compareTo.
 */
package com.alrarix.tools.ide.packages.core.module;

import com.alrarix.tools.ide.packages.core.PackagesException;
import com.alrarix.tools.utils.DOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SourceModule implements Comparable{

	public static final int UNKNOWN_MODULE = -1;
	public static final int BSP_MODULE = 1;
	public static final int DRIVER_MODULE = 2;

	Document document;
	
	protected SourceModule(){
	}
	
	private void commonInit(InputStream stream) throws PackagesException{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		String rootNodeName;
		try {
		    // do not resolve external entities
		    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    factory.setExpandEntityReferences(false);
		    DocumentBuilder parser = factory.newDocumentBuilder();
		    document = parser.parse(stream);
		} catch (ParserConfigurationException e) {
			throw new PackagesException("Parser Configuration Error: " + e.getMessage());
		} catch (SAXException e) {
		    throw new PackagesException("Badly formed XML document: " + e.getMessage());
		} catch (IOException e) {
			throw new PackagesException("IOException: " + e.getMessage());
		}
		rootNodeName = document.getDocumentElement().getNodeName();
		// The root check runs after a successful parse, so well-formed XML of another kind still
		// fails with a PackagesException.
		if(rootNodeName.compareTo("driver") != 0 &&
                    rootNodeName.compareTo("bsp") != 0 &&
			rootNodeName.compareTo("module") != 0){
			throw new PackagesException("Given file is not a source module.");
		}
	
	}
	
	/**
	 * The stream is parsed as given and is not closed here, so the caller keeps ownership of it.
	 */
	public SourceModule(InputStream stream) throws PackagesException{
		commonInit(stream);		
	}
	
	public SourceModule(String filename) throws PackagesException{
		File file = new File(filename);
		// Checking existence first gives a clear "File not found" message. The try-with-resources
		// closes the stream after parsing, and failures to open or close it become a
		// PackagesException.
		if(!file.exists()){
			throw new PackagesException("File not found: " + filename);
		}
		try (InputStream stream = new FileInputStream(file)) {
			commonInit(stream);		
		} catch (IOException e) {
			throw new PackagesException(e.getMessage());
		}
	}
	
	
	public int getModuleType(){
		
		// The search covers the whole document, not just the root's children, and uses the first
		// classification element found. "BSP" gives 1, "Driver" gives 2, and any other text,
		// including a different case, gives -1.
		NodeList nodes = document.getElementsByTagName("classification");
		//if at least one node of this kind 
		if(nodes.getLength() >0){
			String type = DOMUtil.getChildText(nodes.item(0));
			if(type.compareTo("BSP") == 0){
				return BSP_MODULE;
			}
			if(type.compareTo("Driver") == 0){
				return DRIVER_MODULE;
			}
		}		
		return UNKNOWN_MODULE;
	}
	
	public Description getDescription(){
		Element desc = DOMUtil.getFirstChildElement(document.getDocumentElement(), "description");
		return new Description(desc);
	}
	
	public Source getSource(){
		Element source = DOMUtil.getFirstChildElement(document.getDocumentElement(), "source");
		return new Source(source);
	}
	
	public Requires getRequires(){
		Element requires = DOMUtil.getFirstChildElement(document.getDocumentElement(), "requires");
		return new Requires(requires);
	}
	
	public Contents getContents(){
		Element contents = DOMUtil.getFirstChildElement(document.getDocumentElement(), "contents");
		return new Contents(contents);
	}	

	public Supports getSupports(){
		Element supports = DOMUtil.getFirstChildElement(document.getDocumentElement(), "supports");
		return new Supports(supports);
	}
	
	public String getModuleName(){
		String name = document.getDocumentElement().getAttribute("name");
		if(name == null){
			return "";
		}
		return name;
	}
	
	public boolean isStandardMake(){
		String stdmake = document.getDocumentElement().getAttribute("stdmake");
		if(stdmake != null && stdmake.equals("true")){
			return true;
		}		
		return false;
	}
	
	public int compareTo(Object arg0) {
		// An object of another type compares as equal and returns 0 rather than throwing.
		if(!(arg0 instanceof SourceModule)){
			return 0;
		}
		return getModuleName().compareTo(((SourceModule)arg0).getModuleName());
	}



	/**
	 * For a module named foo classified as BSP this prints {name=foo  type=1}.
	 */
	public String toString(){
		StringBuffer buffer = new StringBuffer(32);
		buffer.append("{");
		buffer.append("name=");
		buffer.append(getModuleName());
		buffer.append("  type=");
		buffer.append(getModuleType());
		buffer.append("}");
		return buffer.toString();
	}
	
}
