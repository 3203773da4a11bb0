// Stand-in for Cumulus: a plug-in's strings, from ejp.properties at the root of its class path.
package com.canto.common.utils.ui.swing.helper;

import java.util.Locale;
import java.util.ResourceBundle;

public class BundleHelper {

	private final ResourceBundle bundle;

	private BundleHelper(ClassLoader loader) {
		bundle = ResourceBundle.getBundle("ejp", Locale.ROOT, loader);
	}

	public static BundleHelper getInstance(ClassLoader loader) {
		return new BundleHelper(loader);
	}

	public String getStringFromBundle(String sKey, boolean bFlag) {
		return bundle.getString(sKey);
	}
}
