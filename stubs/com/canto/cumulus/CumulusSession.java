// Stand-in for Cumulus: the session the host hands in; it carries nothing here.
package com.canto.cumulus;

public class CumulusSession {
}
