// Stand-in for Cumulus: what the host hands a plug-in on initialize; it carries nothing here.
package com.canto.cumulus.ejp;

public class EJPContext {
}
