package com.alrarix.tools.ide.packages.core.sourcepackage;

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

/**
 * Represents a source package.
 * 
 */
public class SourcePackage {

	public static final int UNKNOWN_PACKAGE = -1;
	
	/**
	 * Represents a "BSP" package
	 */
	public static final int BSP_PACKAGE = 1;
	/**
	 * Represents a "SourceOnly" package.
	 */
	public static final int SOURCEONLY_PACKAGE = 2;
	
	/**
	 * This is set only by commonInit.
	 */
	Document document;
			
	protected SourcePackage() {		
	}
	
	private void commonInit(InputStream stream) throws PackagesException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder parser;
		try {
			// Do not resolve external entities or DTDs from the package file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The features must be set before the builder is created, because a builder takes its
			// configuration from the factory. An unsupported feature ends up as a
			// PackagesException.
			parser = factory.newDocumentBuilder();
			document = parser.parse(stream);
		} catch (ParserConfigurationException e) {
			throw new PackagesException("Parser Configuration Error: " + e.getMessage());
		} catch (SAXException e) {
			throw new PackagesException("Badly formed XML document: " + e.getMessage());
		} catch (IOException e) {
			throw new PackagesException("IOException: " + e.getMessage());
		}

		// Well-formed XML whose root is not exactly "sourcePackage" is rejected.
		String rootNodeName = document.getDocumentElement().getNodeName();
		if (!rootNodeName.equals("sourcePackage")) {
			throw new PackagesException("Given file is not a source module.");
		}
	}
	
	/**
	 * Constructs a SourcePackage by parsing the given stream.
	 * 
	 * @param stream the XML stream to parse
	 */
	public SourcePackage(InputStream stream) throws PackagesException {
		commonInit(stream);
	}
	
	
	/**
	 * Constructs a SourcePackage by parsing the given file.
	 * @param filename
	 */
	public SourcePackage(String filename) throws PackagesException {
		File file = new File(filename);
		// This gives a clearer message for a missing file. FileNotFoundException can still occur,
		// for example for a directory.
		if (!file.exists()) {
			throw new PackagesException("File not found: " + filename);
		}
		try (InputStream stream = new FileInputStream(file)) {
			commonInit(stream);
		} catch (IOException e) {
			throw new PackagesException(e.getMessage());
		}
	}
		
	/**
	 * Returns an integer describing the "type" of this package.
	 * @return {@link SourcePackage#BSP_PACKAGE BSP_PACKAGE}, {@link SourcePackage#SOURCEONLY_PACKAGE SOURCEONLY_PACKAGE}
	 *   or {@link SourcePackage#UNKNOWN_PACKAGE UNKNOWN_PACKAGE}
	 */
	public int getPackageType() {
		Element root = document.getDocumentElement();
		// A missing attribute reads as "", and the match is case-sensitive, so both give
		// UNKNOWN_PACKAGE.
		String type = root.getAttribute("type");
		if (type.equals("BSP")) {
			return BSP_PACKAGE;
		}
		if (type.equals("SourceOnly")) {
			return SOURCEONLY_PACKAGE;
		}
		return UNKNOWN_PACKAGE;
	}

	/**
	 * Returns the package ID that acts as a unique identifier for this package.
	 * @return package ID
	 */
	public String getPackageID() {
		Element root = document.getDocumentElement();
		String id = root.getAttribute("id");
		if (id == null) {
			id = "";
		}
		return id;
	}
	
	/**
	 * Get a text value by element tag name.
	 * @param tag element name
	 * @return the given element's text, or the empty string "".
	 */
	private String textByTag(String tag) {
		// This searches the whole document in document order at any depth, so the first matching
		// element anywhere wins, not just a child of the root.
		NodeList list = document.getElementsByTagName(tag);
		if (list.getLength() > 0) {
			return DOMUtil.getChildText(list.item(0)).trim();
		}
		return "";
	}
	
	/**
	 * Returns the title of this package.
	 * @return title
	 */
	public String getTitle() {
		return textByTag("title");
	}

	/**
	 * Returns a description of the release of this package.
	 * @return release description
	 */
	public String getRelease() {
		return textByTag("release");
	}
	
	/**
	 * Returns a descriptive paragraph about this module.
	 * A single newline is removed; of consecutive newlines, the first one is removed. 
	 * @return description.
	 */
	public String getDescription() {
		boolean lastWasNewLine = false;
		StringBuffer desc = new StringBuffer(textByTag("description"));
		// Deleting at i shifts the next character into i, and the loop then steps past it, so it
		// is never examined. Example: "a\n\nb" becomes "a\nb", and "a\nb" becomes "ab".
		for (int i = 0; i < desc.length(); i++) {
			if (!lastWasNewLine && desc.charAt(i) == '\n') {
				lastWasNewLine = true;
				desc.deleteCharAt(i);
			} else {
				lastWasNewLine = false;
			}
		}
		return desc.toString();
	}
		
	/**
	 * Returns the vendor name for this package.
	 * @return vendor
	 */
	public String getVendor() {
		return textByTag("vendor");
	}
	
	/**
	 * Returns the QNX target version.
	 * @return version
	 */
	public String getTargetVersion() {
		return textByTag("qnxTargetVersion");
	}
	
	/**
	 * Returns the QNX target processor architecture for which this
	 * module was compiled.
	 * @return target CPU
	 */
	public String getTargetCPU() {
		return textByTag("qnxTargetCPU");
	}
	
	/**
	 * Returns the path to the startup executable.
	 * @return startup executable filename
	 */
	public String getStartup() {
		return textByTag("startup");
	}

	/**
	 * Returns a path to the IPL executable.
	 * @return IPL executable filename
	 */
	public String getIpl() {
		return textByTag("ipl");
	}
	
	/**
	 * Returns the "variant" of the target processor.
	 * @return variant string
	 */
	public String getTargetCPUVariant() {
		// Unlike textByTag, this looks only at direct children of the root. A missing variant
		// attribute yields "".
		Element e = DOMUtil.getFirstChildElement(document.getDocumentElement(), "qnxTargetCPU");
		if (e != null) {
			return e.getAttribute("variant");
		}
		return "";
	}

}
