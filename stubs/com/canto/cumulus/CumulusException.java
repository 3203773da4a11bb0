// Stand-in for Cumulus: the unchecked error of a catalogue call, such as a field a record does not have.
package com.canto.cumulus;

public class CumulusException extends RuntimeException {

	public CumulusException(String sMessage) {
		super(sMessage);
	}
}
