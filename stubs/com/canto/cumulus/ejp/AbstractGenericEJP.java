// Stand-in for Cumulus: the base class of a plug-in; initialize has nothing to set up here.
package com.canto.cumulus.ejp;

public abstract class AbstractGenericEJP implements EJP {

	public void initialize(EJPContext context) {
	}
}
