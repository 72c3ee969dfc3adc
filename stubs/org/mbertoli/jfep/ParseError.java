/* Stand-in for jfep's ParseError, which no registry serves: the expression could not be parsed. */
package org.mbertoli.jfep;

public class ParseError extends Exception {

	public ParseError(String message) {
		super(message);
	}
}
