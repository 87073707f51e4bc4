package com.alrarix.tools.ide.packages.core;

/*************************************************************************
 * PackagesException provides the ability to report any absurd results
 * from the package operations.  Instead of a long list of possible
 * exceptions, this generic forwardable exception will be utilized.
 * 
 * This should always contain a text message describing the error.
 *
 */
public class PackagesException extends Exception {
  /**
   * Fixed value, since Exception is Serializable and the class declares no other serial form.
   */
  static final long serialVersionUID = 1L;
  
  /**********************************************************
   * Constructor retains the message provided for this exception.
   * 
   * @param msg information about what happened.  This will be the return value of getMessage().
   */
  public PackagesException(String msg)
  {
    // The message becomes getMessage(), which callers show directly to users.
    super(msg);
  }
}
