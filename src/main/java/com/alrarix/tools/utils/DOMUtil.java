package com.alrarix.tools.utils;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Walks the direct children of DOM nodes by element name.
 */
public class DOMUtil {

  private DOMUtil() {
  }

  /**
   * Returns the first direct child element of parent with the given name, or null.
   */
  public static Element getFirstChildElement( Node parent, String name ) {
    return findElement( parent.getFirstChild(), name );
  }

  /**
   * Returns the next following sibling element of node with the given name, or null.
   */
  public static Element getNextSiblingElement( Node node, String name ) {
    return findElement( node.getNextSibling(), name );
  }

  private static Element findElement( Node node, String name ) {
    for ( ; node != null; node = node.getNextSibling() ) {
      if ( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals( name ) ) {
        return (Element) node;
      }
    }
    return null;
  }

  /**
   * Joins the text and CDATA children of node; null for a null node.
   */
  public static String getChildText( Node node ) {
    if ( node == null ) return null;
    StringBuffer text = new StringBuffer();
    for ( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() ) {
      if ( child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE ) {
        text.append( child.getNodeValue() );
      }
    }
    return text.toString();
  }

  /**
   * Returns the direct child elements of parent with the given name, in document order.
   */
  public static Collection getChildrenElements( Element parent, String name ) {
    Collection children = new ArrayList();
    for ( Element e = getFirstChildElement( parent, name ); e != null; e = getNextSiblingElement( e, name ) ) {
      children.add( e );
    }
    return children;
  }
}
