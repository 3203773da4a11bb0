/*
 * Adds a template-driven export command to the Cumulus menu and toolbar and lets scripting trigger
 * the same command. Each action first runs loadParams, which reads the template text from the
 * saved preferences or falls back to sDefault. parseXMLtoVector splits that text into one string
 * per ELEMENT in vHTMLitems, and getXMLelement reads single fields out of each string. The user
 * picks a template by its NAME_0 text. Its fields then go to QuickExport, either with the chosen
 * records or with the first catalog's category tree. The shared state (vHTMLitems, sDef, prefs,
 * iLicense) lives in instance fields, so loadParams must run before any name list or lookup is
 * built.
 */
package com.zaldaro;

import com.canto.common.utils.ui.swing.helper.BundleHelper;
import com.canto.cumulus.Categories;
import com.canto.cumulus.CumulusSession;
import com.canto.cumulus.MultiCatalogCollection;
import com.canto.cumulus.Pixmap;
import com.canto.cumulus.ejp.AbstractGenericEJP;
import com.canto.cumulus.ejp.EJPContext;
import com.canto.cumulus.modules.ModuleRegistry;
import com.canto.cumulus.modules.RegistryManager;
import com.canto.cumulus.modules.ejpregistries.EJPPreferencePanel;
import com.canto.cumulus.ui.Application;
import com.canto.cumulus.ui.Menu;
import com.canto.cumulus.ui.MenuBar;
import com.canto.cumulus.ui.MenuItem;
import com.canto.cumulus.ui.RecordCollection;
import com.canto.cumulus.ui.Toolbar;
import com.canto.cumulus.ui.ToolbarButton;
import com.canto.cumulus.ui.event.ActionHandler;
import com.canto.cumulus.utils.JPack;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Plug-in entry object: Cumulus calls initialize once, then handleAction for clicks and
 * executeScriptingCommand for scripts, and all of them end up in _handleAction.
 */
public class QuickExportejp extends AbstractGenericEJP implements
		ActionHandler {

	/**
	 * Cached license result; -100 means checkLic has not finished a check yet, 0 means refused,
	 * and any other value is returned as is on later calls.
	 */
	protected int iLicense = -100;
	protected int iLic = 256;
	/**
	 * Last preferences pack read by loadParams, or null when none was stored.
	 */
	JPack prefs = null;
	
	private final String sDemo = "20050430";
	
	String sVersion = "QuickExport 6.6";
	/**
	 * One String per ELEMENT block, without the ELEMENT tags, in template order; it is rebuilt on
	 * every loadParams call.
	 */
	protected Vector vHTMLitems = new Vector();
	protected String sPackName = "QUICKEXPORT";
	/**
	 * Template text currently in use: the stored preference string, or sDefault when that is
	 * missing or empty.
	 */
	protected String sDef = "";
	/**
	 * Built-in templates. Every tag line ends in \r because the parsers split on \r and trim each
	 * line. A single-line field must open and close on the same line; a multi-line field needs its
	 * opening and closing tags on lines of their own. NAME_0 to NAME_9 hold one name per language
	 * index, and only NAME_0 is used to match a selection. COLS of 0 marks a category template
	 * (see getCategoryNames). Placeholders such as <$Record Name$>, #TAB# and #CRLF# pass through
	 * unchanged to QuickExport.
	 */
	protected String sDefault = 
		"<QUICKEXPORT>\r"+
		"	<ELEMENT>\r"+
		"		<NAME_0>HTML-Thumbnail</NAME_0>\r"+
		"		<NAME_1>HTML-Thumbnail</NAME_1>\r"+
		"		<NAME_2>HTML-Thumbnail</NAME_2>\r"+
		"		<NAME_3>HTML-Thumbnail</NAME_3>\r"+
		"		<NAME_4>HTML-Thumbnail</NAME_4>\r"+
		"		<NAME_5>HTML-Thumbnail</NAME_5>\r"+
		"		<NAME_6>HTML-Thumbnail</NAME_6>\r"+
		"		<NAME_7>HTML-Thumbnail</NAME_7>\r"+
		"		<NAME_8>HTML-Thumbnail</NAME_8>\r"+
		"		<NAME_9>HTML-Thumbnail</NAME_9>\r"+
		"		<ROWS>3</ROWS>\r"+
		"		<COLS>4</COLS>\r"+
		"		<ROWPREF><tr></ROWPREF>\r"+
		"		<ROWSUF></tr></ROWSUF>\r"+
		"		<COLPREF><td></COLPREF>\r"+
		"		<COLSUF></td></COLSUF>\r"+
		"		<FILEEXT>.htm</FILEEXT>\r"+
		"		<HEADER>\r"+
		"<html>\r"+
		"<head><title><$page$></title></head>\r"+
		"<body bgcolor=#C0C0C0 text=#000000><form>\r"+
		"<center><table border=0 cellspacing=4>\r"+
		"		</HEADER>\r"+
		"		<ITEM>\r"+
		"<table border = 1 cellspacing = 0>\r"+
		"<tr><td>\r"+
		"<table border = 0 cellspacing = 0 >\r"+
		"<tr><td height=20 width=200><center><font face='Geneva,Arial' color=#000000 size=2><b>\r"+
		"<$Record Name$>\r"+
		"</b></font><br></center></td></tr>\r"+
		"<tr><td height=135><center>\r"+
		"<img src='<$Thumbnail#128$>'>\r"+
		"</center></td></tr>\r"+
		"<tr><td height=20><center><font face='Geneva,Arial' color=#000000 size=2>\r"+
		"<$File Format$>\r"+
		"</font></center></td></tr>\r"+
		"</table>\r"+
		"</td>\r"+
		"</tr>\r"+
		"</table>\r"+
		"		</ITEM>\r"+
		"		<FOOTER>\r"+
		"</table></center>\r"+
		"<p><p><p><center><font size=2>\r"+
		"<$navigation$>\r"+
		"</font></center>\r"+
		"</form></body></html>\r"+		
		"		</FOOTER>\r"+
		"	</ELEMENT>\r"+
		"	<ELEMENT>\r"+
		"		<NAME_0>HTML-Thumbnail & Preview</NAME_0>\r"+
		"		<NAME_1>HTML-Thumbnail & Preview</NAME_1>\r"+
		"		<NAME_2>HTML-Thumbnail & Preview</NAME_2>\r"+
		"		<NAME_3>HTML-Thumbnail & Preview</NAME_3>\r"+
		"		<NAME_4>HTML-Thumbnail & Preview</NAME_4>\r"+
		"		<NAME_5>HTML-Thumbnail & Preview</NAME_5>\r"+
		"		<NAME_6>HTML-Thumbnail & Preview</NAME_6>\r"+
		"		<NAME_7>HTML-Thumbnail & Preview</NAME_7>\r"+
		"		<NAME_8>HTML-Thumbnail & Preview</NAME_8>\r"+
		"		<NAME_9>HTML-Thumbnail & Preview</NAME_9>\r"+
		"		<ROWS>3</ROWS>\r"+
		"		<COLS>4</COLS>\r"+
		"		<ROWPREF><tr></ROWPREF>\r"+
		"		<ROWSUF></tr></ROWSUF>\r"+
		"		<COLPREF><td></COLPREF>\r"+
		"		<COLSUF></td></COLSUF>\r"+
		"		<FILEEXT>.htm</FILEEXT>\r"+
		"		<HEADER>\r"+
		"<html>\r"+
		"<head><title><$page$></title></head>\r"+
		"<body bgcolor=#C0C0C0 text=#000000><form>\r"+
		"<center><table border=0 cellspacing=4>\r"+
		"		</HEADER>\r"+
		"		<ITEM>\r"+
		"<table border = 1 cellspacing = 0>\r"+
		"<tr><td>\r"+
		"<table border = 0 cellspacing = 0 >\r"+
		"<tr><td height=20 width=200><center><font face='Geneva,Arial' color=#000000 size=2><b>\r"+
		"<a href='<$pixel#JPEGQuality=8 Format=JPEG Resolution=72.0 Width=100% Height=100%$>'><$Record Name$></a>\r"+
		"</b></font><br></center></td></tr>\r"+
		"<tr><td height=135><center>\r"+
		"<img src='<$Thumbnail#128$>'>\r"+
		"</center></td></tr>\r"+
		"<tr><td height=20><center><font face='Geneva,Arial' color=#000000 size=2>\r"+
		"<$File Format$>\r"+
		"</font></center></td></tr>\r"+
		"</table>\r"+
		"</td>\r"+
		"</tr>\r"+
		"</table>\r"+
		"		</ITEM>\r"+
		"		<FOOTER>\r"+
		"</table></center>\r"+
		"<p><p><p><center><font size=2>\r"+
		"<$navigation$>\r"+
		"</font></center>\r"+
		"</form></body></html>\r"+		
		"		</FOOTER>\r"+
		"	</ELEMENT>\r"+
		"	<ELEMENT>\r"+
		"		<NAME_0>HTML-for print</NAME_0>\r"+
		"		<NAME_1>HTML-for print</NAME_1>\r"+
		"		<NAME_2>HTML-for print</NAME_2>\r"+
		"		<NAME_3>HTML-for print</NAME_3>\r"+
		"		<NAME_4>HTML-for print</NAME_4>\r"+
		"		<NAME_5>HTML-for print</NAME_5>\r"+
		"		<NAME_6>HTML-for print</NAME_6>\r"+
		"		<NAME_7>HTML-for print</NAME_7>\r"+
		"		<NAME_8>HTML-for print</NAME_8>\r"+
		"		<NAME_9>HTML-for print</NAME_9>\r"+
		"		<ROWS>5</ROWS>\r"+
		"		<COLS>4</COLS>\r"+
		"		<ROWPREF><tr></ROWPREF>\r"+
		"		<ROWSUF></tr></ROWSUF>\r"+
		"		<COLPREF><td></COLPREF>\r"+
		"		<COLSUF></td></COLSUF>\r"+
		"		<FILEEXT>.htm</FILEEXT>\r"+
		"		<HEADER>\r"+
		"<html>\r"+
		"<head><title><$page$></title></head>\r"+
		"<body bgcolor=#FFFFFF text=#000000><form>\r"+
		"<left><table border=0 cellspacing=4>\r"+
		"		</HEADER>\r"+
		"		<ITEM>\r"+
		"<table border = 1 cellspacing = 0>\r"+
		"<tr><td>\r"+
		"<table border = 0 cellspacing = 0 >\r"+
		"<tr><td height=17 width=200><center><font face='Geneva,Arial' color=#000000 size=1><b>\r"+
		"<$Record Name$>\r"+
		"</b></font><br></center></td></tr>\r"+
		"<tr><td height=131><center>\r"+
		"<img src='<$pixel#JPEGQuality=10 Format=JPEG Resolution=150.0 MaxWidth=128 MaxHeight=128$>'>\r"+
		"</center></td></tr>\r"+
		"<tr><td height=30><center><font face='Geneva,Arial' color=#000000 size=1>\r"+
		"<$File Format$>\r"+
		"</font></center></td></tr>\r"+
		"</table>\r"+
		"</td>\r"+
		"</tr>\r"+
		"</table>\r"+
		"		</ITEM>\r"+
		"		<FOOTER>\r"+
		"</table></left>\r"+
		"<p><left><font size=2>\r"+
		"<$navigation$>\r"+
		"</font></left>\r"+
		"</form></body></html>\r"+		
		"		</FOOTER>\r"+
		"	</ELEMENT>\r"+
		"	<ELEMENT>\r"+
		"		<NAME_0>tab-delimited text</NAME_0>\r"+
		"		<NAME_1>tab-delimited text</NAME_1>\r"+
		"		<NAME_2>tab-delimited text</NAME_2>\r"+
		"		<NAME_3>tab-delimited text</NAME_3>\r"+
		"		<NAME_4>tab-delimited text</NAME_4>\r"+
		"		<NAME_5>tab-delimited text</NAME_5>\r"+
		"		<NAME_6>tab-delimited text</NAME_6>\r"+
		"		<NAME_7>tab-delimited text</NAME_7>\r"+
		"		<NAME_8>tab-delimited text</NAME_8>\r"+
		"		<NAME_9>tab-delimited text</NAME_9>\r"+
		"		<ROWS>999999</ROWS>\r"+
		"		<COLS>1</COLS>\r"+
		"		<ROWPREF></ROWPREF>\r"+
		"		<ROWSUF>#CRLF#</ROWSUF>\r"+
		"		<COLPREF></COLPREF>\r"+
		"		<COLSUF></COLSUF>\r"+
		"		<FILEEXT>.txt</FILEEXT>\r"+
		"		<HEADER>\r"+
		"Record Name#TAB#File Format#TAB#Volume Name#TAB#Folder Name#TAB#Asset Creation Date#TAB#Asset Modification Date#CRLF#\r"+
		"		</HEADER>\r"+
		"		<ITEM>\r"+
		"<$Record Name$>#TAB#<$File Format$>#TAB#<$Volume Name$>#TAB#<$Folder Name$>#TAB#<$Asset Creation Date$>#TAB#<$Asset Modification Date$>\r"+
		"		</ITEM>\r"+
		"		<FOOTER>\r"+
		"		</FOOTER>\r"+
		"	</ELEMENT>\r"+
		"	<ELEMENT>\r"+
		"		<NAME_0>Categories</NAME_0>\r"+
		"		<NAME_1>Categories</NAME_1>\r"+
		"		<NAME_2>Categories</NAME_2>\r"+
		"		<NAME_3>Categories</NAME_3>\r"+
		"		<NAME_4>Categories</NAME_4>\r"+
		"		<NAME_5>Categories</NAME_5>\r"+
		"		<NAME_6>Categories</NAME_6>\r"+
		"		<NAME_7>Categories</NAME_7>\r"+
		"		<NAME_8>Categories</NAME_8>\r"+
		"		<NAME_9>Categories</NAME_9>\r"+
		"		<ROWS>999999</ROWS>\r"+
		"		<COLS>0</COLS>\r"+
		"		<ROWPREF><$name$></ROWPREF>\r"+
		"		<ROWSUF>#CRLF#</ROWSUF>\r"+
		"		<COLPREF></COLPREF>\r"+
		"		<COLSUF></COLSUF>\r"+
		"		<FILEEXT>.txt</FILEEXT>\r"+
		"		<HEADER>\r"+
		"		</HEADER>\r"+
		"		<ITEM>\r"+
		"		</ITEM>\r"+
		"		<FOOTER>\r"+
		"		</FOOTER>\r"+
		"	</ELEMENT>\r"+
		"	<ELEMENT>\r"+
		"		<NAME_0>Categories path</NAME_0>\r"+
		"		<NAME_1>Categories path</NAME_1>\r"+
		"		<NAME_2>Categories path</NAME_2>\r"+
		"		<NAME_3>Categories path</NAME_3>\r"+
		"		<NAME_4>Categories path</NAME_4>\r"+
		"		<NAME_5>Categories path</NAME_5>\r"+
		"		<NAME_6>Categories path</NAME_6>\r"+
		"		<NAME_7>Categories path</NAME_7>\r"+
		"		<NAME_8>Categories path</NAME_8>\r"+
		"		<NAME_9>Categories path</NAME_9>\r"+
		"		<ROWS>999999</ROWS>\r"+
		"		<COLS>0</COLS>\r"+
		"		<ROWPREF><$path$></ROWPREF>\r"+
		"		<ROWSUF>#CRLF#</ROWSUF>\r"+
		"		<COLPREF></COLPREF>\r"+
		"		<COLSUF></COLSUF>\r"+
		"		<FILEEXT>.txt</FILEEXT>\r"+
		"		<HEADER>\r"+
		"		</HEADER>\r"+
		"		<ITEM>\r"+
		"		</ITEM>\r"+
		"		<FOOTER>\r"+
		"		</FOOTER>\r"+
		"	</ELEMENT>\r"+
		"		<ELEMENT>\r"+
		"		<NAME_0>Category-Records xml</NAME_0>\r"+
		"		<NAME_1>Category-Records xml</NAME_1>\r"+
		"		<NAME_2>Category-Records xml</NAME_2>\r"+
		"		<NAME_3>Category-Records xml</NAME_3>\r"+
		"		<NAME_4>Category-Records xml</NAME_4>\r"+
		"		<NAME_5>Category-Records xml</NAME_5>\r"+
		"		<NAME_6>Category-Records xml</NAME_6>\r"+
		"		<NAME_7>Category-Records xml</NAME_7>\r"+
		"		<NAME_8>Category-Records xml</NAME_8>\r"+
		"		<NAME_9>Category-Records xml</NAME_9>\r"+
		"		<ROWS>9999</ROWS>\r"+
		"		<COLS>0</COLS>\r"+
		"		<ROWPREF><folder name=\"<$name$>\">#CRLF#</ROWPREF>\r"+
		"		<ROWSUF></folder>#CRLF#</ROWSUF>\r"+
		"		<COLPREF></COLPREF>\r"+
		"		<COLSUF></COLSUF>\r"+
		"		<FILEEXT>.xml</FILEEXT>\r"+
		"		<HEADER>\r"+
		"<?xml version=\"1.0\" encoding=\"utf-8\" ?>#CRLF#<database>#CRLF#\r"+
		"		</HEADER>\r"+
		"		<ITEM>\r"+
		"<media name=\"<$Record Name$>\" />#CRLF#\r"+
		"		</ITEM>\r"+
		"		<FOOTER>\r"+
		"</database>\r"+
		"		</FOOTER>\r"+
		"	</ELEMENT>\r"+
		"</QUICKEXPORT>\r";

	/**
	 * Looks up the localized UI strings through this class's loader; each
	 * bundle.getStringFromBundle key below resolves through it.
	 */
	BundleHelper bundle = BundleHelper.getInstance(this.getClass().getClassLoader());

	/**
	 * Returns the live vector, not a copy, so changes through it affect later lookups until
	 * loadParams rebuilds it.
	 */
	public Vector getVHTMLitems() { return vHTMLitems; }
	public void setVHTMLitems(Vector litems) { vHTMLitems = litems; }
	
	/**
	 * Also serves as the key under which loadParams reads this plug-in's preferences.
	 */
	public String getID() {
		return "com.zaldaro.QuickExport";
	}
	
	// * internal name of the EJP, needed by Cumulus scripting
    public String getName(){
        return "QuickExport";
    }
    
    /**
     * Nothing to release; the menu and toolbar entries added in initialize are left in place.
     */
    public void close() {
    	
    }
    
    public String getPack(){
        return "QuickExport";
    }

	// **
	// ** initialize
	// * *****************************************************
	// * called automatically by cumulus

	// * we perform here the _registration_ of the EJP with the
	// application.

	// * this means the EJP should set up the entries it wants to see in
	// the cumulus user interface (menu and toolbar)
	public void initialize(EJPContext context) {

		// **** The standard interface initialize function should
		// be over-ridden here so that you may setup any "special" features such
		// as a main menu item and/or toolbar item //
		super.initialize(context);

		// Any failure while building the menu or toolbar is caught below and shown in a dialog, so
		// initialization never throws past this method.
		try {
			// **
			// ** add menu items to the "Quick" menu
			MenuBar mbar = Application.getInstance().getMenuBar();
			// Records whether "Quick" already sat in the menu bar, so the menu is added to the bar
			// only when it was newly created here.
			boolean bFound = true;
			// * if we don't have a "Quick" menu yet ...
			Menu menu = null;
			// A lookup that throws is treated the same as a missing menu.
			try {
				menu = mbar.getMenu("Quick");
			} catch (Exception e) { menu=null; }
			if (menu == null) {
				menu = new Menu("Quick");
				bFound = false;
			}

			// The submenu takes its title from sVersion, and its three items send the commands
			// that _handleAction tests for.
			Menu menu2 = new Menu(sVersion);
			
			// * create the item, with action handler/action command set
			MenuItem itemAll = new MenuItem(bundle.getStringFromBundle("menu.export.all", false));
			itemAll.setActionHandler(this);
			itemAll.setActionCommand("cmd.EXPORT.all");
			menu2.addMenuItem(itemAll);
			
			MenuItem itemSel = new MenuItem(bundle.getStringFromBundle("menu.export.selected", false));
			itemSel.setActionHandler(this);
			itemSel.setActionCommand("cmd.EXPORT.selected");
			menu2.addMenuItem(itemSel);
			
			MenuItem itemCat = new MenuItem("Export all categories");
			itemCat.setActionHandler(this);
			itemCat.setActionCommand("cmd.EXPORT.cat");
			menu2.addMenuItem(itemCat);
						
			// The submenu is attached before the menu is added to the bar, so a new "Quick" menu
			// appears with its items already in it.
			menu.addSubMenu(menu2);
			
			if (!bFound) {
				mbar.addMenu(menu);
			} // * otherwise, the menu is already in the menu bar

			// **
			// ** Add toolbar items
			// * Get toolbar
			Toolbar bar = Application.getInstance().getToolbar();
			// * Add separator
			bar.addSeparator();
			// * Load jpeg for selected button
			Pixmap pm = getPixmap("/QuickExport.jpg");	
			// * Create toolbar button
			ToolbarButton tbt = new ToolbarButton(pm);
			// * Assign action handler
			tbt.setActionHandler(this);
			// * Assign action command
			tbt.setActionCommand("cmd.EXPORT.selected");
			// * Add button
			bar.addButton(tbt);

			// The toolbar button sends the same command as the "selected" menu item, so it shares
			// that item's tooltip text.
			tbt.setTooltip(bundle.getStringFromBundle("menu.export.selected", false));

		} 
		catch (Exception e) {
			// Reports the first failure; any entries created before it stay in place.
			JOptionPane.showMessageDialog(null, "quickExport Initialize error:"+e.toString());
		}

	}

	// * the EJP need to retrieve some images to be set as the button covers in the toolbar
	// * this is a generic method that retrieves images (covers) as Pixmaps.
	public Pixmap getPixmap(String sResource) {

		// Copies the resource into memory one byte at a time until read returns -1, then builds
		// the Pixmap from the bytes. When the resource is missing, getResourceAsStream returns
		// null and the next call throws; that and any other exception make the method return null.
		try {
			Pixmap pm = null;
			// * read the JPEG resource byte by byte
			InputStream ip = this.getClass().getResourceAsStream(sResource);
			// available() only sizes the buffer's starting capacity; the loop reads to the end of
			// the stream whatever it returns.
			int i = ip.available();
			ByteArrayOutputStream jpegData = new ByteArrayOutputStream(i);
			// '-1' is end of stream
			while (i>-1) {
				i=ip.read();
				if (i>-1) {
					jpegData.write(i);
				}
			}
			ip.close();

			pm = Pixmap.createPixmapFromJPEG(jpegData.toByteArray());
			return pm;

		} catch (Exception e) {
			return null;
		}

	}

	
	
	/**
	 * True only when checkLic yields a positive value; 0 (refused) gives false.
	 */
	public boolean checkLicB(int iL) {
		int iLicc = checkLic(iL);
		if (iLicc > 0)
			return true;
		return false;
	}
	
	// ***** license management ************************
	// *
	// * before the demo date every module is allowed; afterwards a
	// * module license is allocated and released again as a check.
	public int checkLic(int iL) {
		// The first call does the check and caches it in iLicense; later calls return the cached
		// value at the end. Because yyyyMMdd strings sort in date order, compareTo gives true date
		// comparison: a day on or before sDemo gives 100 without touching the registry.
		if (iLicense==-100) {
			DateFormat dfFormat = new SimpleDateFormat("yyyyMMdd");
			String ss = dfFormat.format(new java.util.Date());
			if (ss.compareTo(sDemo)<=0) {
				iLicense=100;
				return iLicense;
			}
			// Each allocation is paired with a release so the check leaves no license held. On
			// success the requested module id iL is cached; on refusal a dialog appears once and 0
			// is cached, so later calls stay quiet.
			try {
				int i = Application.getInstance().getApplicationType();
				RecordCollection rcoll = Application.getInstance().getCurrentRecordCollection();
				CumulusSession ses = rcoll.getCumulusSession();
				if ((3!=i)&&(2!=i)) { //* application types other than 2 and 3
					if (ModuleRegistry.getInstance().allocateModuleLicense(ses, iL)) {
						ModuleRegistry.getInstance().releaseModuleLicense(ses, iL);
						iLicense=iL;
					}
					else {
						JOptionPane.showMessageDialog(null, bundle.getStringFromBundle("ejp.name", false)+"\r\n\r\n"+bundle.getStringFromBundle("err.license.single", false));
						iLicense=0;
					}
				}
				else { //* workgroup application types 2 and 3
					// For these two types, two allocations must both succeed. The inner release
					// and the release after the inner block free the two allocations made.
					if (ModuleRegistry.getInstance().allocateModuleLicense(ses, iL)) {
						if (ModuleRegistry.getInstance().allocateModuleLicense(ses, iL)) {
							ModuleRegistry.getInstance().releaseModuleLicense(ses, iL);
							iLicense=iL;
						}
						else {
							JOptionPane.showMessageDialog(null, bundle.getStringFromBundle("ejp.name", false)+"\r\n\r\n"+bundle.getStringFromBundle("err.license.workgroup", false));
							iLicense=0;						
						}
						ModuleRegistry.getInstance().releaseModuleLicense(ses, iL);
					}
					else {
						JOptionPane.showMessageDialog(null, bundle.getStringFromBundle("ejp.name", false)+"\r\n\r\n"+bundle.getStringFromBundle("err.license.workgroup", false));
						iLicense=0;						
					}
				}			
			}
			catch(Exception e) {
				// Any exception during the check returns iL without touching iLicense, so the
				// check is tried again on the next call.
				int i = Application.getInstance().getApplicationType();
				if ((3==i)||(2==i)) {
					return iL;
				}
				else {
					return iL;
				}
			}
			return iLicense;
		}
		return iLicense;
	}
	
	 
	// **
	// ** is called the SCRIPT command that should trigger this action.
	// * we call the standard action-handling function.
	 
	public String executeScriptingCommand(String sScriptCommand) {
		// The command string goes straight to _handleAction, and "OK" is returned whatever the
		// export does.
		this._handleAction(sScriptCommand);
		return "OK";
	}

	// **
	// ** is called when a menu item or toolbar item is activated.
	// * we simply call _handleAction just like executeScriptingCommand does
	public void handleAction(ActionEvent event) {
		// * ActionEvents can have other sources
		// * but we just use the action command
		// * to see which toolbar button or menu item is involved.
		Object item = event.getSource();
		// Toolbar buttons are handled here. Every other source is cast to MenuItem below, so a
		// source of any other type throws ClassCastException.
		if (item instanceof ToolbarButton) {
			this._handleAction(((ToolbarButton) item).getActionCommand());
			return;
		}

		// * this event came from a menu item, call the standard function
		_handleAction(((MenuItem) item).getActionCommand());

	}

	// ***********************************************
	public boolean loadParams() {
		// Returns false only when reading the session or registry throws. In that case sDef is
		// reset, but vHTMLitems keeps whatever the last successful parse left.
		try {
			RecordCollection rcoll = Application.getInstance().getCurrentRecordCollection();
			CumulusSession ses = rcoll.getCumulusSession();
			// Reads this plug-in's stored settings, keyed by getID(); the template text is
			// expected as string 1 of the pack.
			prefs = RegistryManager.getInstance().getGeneralEJPRegistry().getPreferencesAsJPack(ses, this.getID()); 
			if (prefs!=null) {
				String s="";
				try {
					s=prefs.getString(1);
				}
				catch(Exception eec){ }
				// A missing, unreadable or empty stored string falls back to the built-in
				// templates.
				if ((s==null)||(s.equals(""))) 	sDef=sDefault;
				else							sDef=s;
			}
			else sDef=sDefault;
			// Rebuilds vHTMLitems, so every later name list and field lookup reflects the text
			// just loaded.
			this.parseXMLtoVector(sDef);
			return true;
		}
		catch(Exception e ) {
			sDef=sDefault;
			return false;
		}		
	}
	
	
	// **
	// **
	public String[] getNames(int iLanguage) {
		// One slot per ELEMENT, in vHTMLitems order.
		int c = vHTMLitems.size();
		String sl [] = new String[c];
		String sElem = "";
		String ss = "";
	
		for (int i=0; i<c; i++) {
			sElem = (String)vHTMLitems.elementAt(i);
			ss= getXMLelement(sElem, "NAME_"+iLanguage);
			// A template with no name for this language leaves its slot null, so indexes still
			// line up with vHTMLitems.
			if (!ss.equals("")) sl[i]=ss;
		}
		return sl;
	}
	
	// **
	// ** names of the templates with COLS = 0 (category exports)
	public String[] getCategoryNames(int iLanguage) {
		// Keeps only templates whose COLS field is exactly "0". For the defaults these are
		// Categories, Categories path and Category-Records xml.
		int c = vHTMLitems.size();
		Vector v = new Vector();
		String sElem = "";
		String ss = "";
		
		for (int i=0; i<c; i++) {
			sElem = (String)vHTMLitems.elementAt(i);
			ss= getXMLelement(sElem, "COLS");
			// Exact match on "0": a missing COLS field ("") or "00" does not count as a category
			// template.
			if (ss.equalsIgnoreCase("0")) {
				ss= getXMLelement(sElem, "NAME_"+iLanguage);
				if (!ss.equals("")) v.add(ss);
			}
		}
		String sl[] = new String[v.size()];
		v.copyInto(sl);
		return sl;
	}
	// **
	// ** names of the templates with COLS other than 0 (record exports)
	public String[] getRecordNames(int iLanguage) {
		// The complement of getCategoryNames: every template whose COLS is not "0", including one
		// with no COLS field at all.
		int c = vHTMLitems.size();
		Vector v = new Vector();
		String sElem = "";
		String ss = "";
		
		for (int i=0; i<c; i++) {
			sElem = (String)vHTMLitems.elementAt(i);
			ss= getXMLelement(sElem, "COLS");
			if (!ss.equalsIgnoreCase("0")) {
				ss= getXMLelement(sElem, "NAME_"+iLanguage);
				if (!ss.equals("")) v.add(ss);
			}
		}
		String sl[] = new String[v.size()];
		v.copyInto(sl);
		return sl;
	}	
	// * we have a private function that we call each time
	// * the the toolbar button was pressed or menu item was selected.
	// * we use a command string to determine what to do.
	private void _handleAction(String item) {
		// Templates are reloaded on every action, so preference edits take effect without
		// restarting.
		if (this.loadParams()) {
			MultiCatalogCollection records = null;
			String s = "";
			String ss = "";
			String sElem = "";
			// Category export: offers only the COLS-0 templates and exports the first catalog's
			// category tree.
			if (item.equals("cmd.EXPORT.cat")) {
				String sl[] = getCategoryNames(0);
				String sSelection =(String) JOptionPane.showInputDialog(null,
						" \r\n"+bundle.getStringFromBundle("ejp.name", false)+" ... - "+bundle.getStringFromBundle("export.template", false),
						sVersion,
						JOptionPane.QUESTION_MESSAGE,
						null,
						sl, sl.length > 0 ? sl[0] : null);
				// A null selection means the user cancelled the dialog, so nothing happens.
				if (sSelection == null) return;
				// An empty selection skips this branch and falls through to the record-template
				// dialog below.
				if (!sSelection.equalsIgnoreCase("")) {
					// Finds the first template whose NAME_0 equals the selection. If none matches,
					// the loop ends with sElem holding the last template.
					for (int i=0; i<this.vHTMLitems.size(); i++) {
						sElem = (String)vHTMLitems.elementAt(i);
						ss=getXMLelement(sElem, "NAME_0");
						if (ss.equals(sSelection)) break;
					}
					// Only catalog 0 is used, even when the collection spans several catalogs;
					// with no catalogs nothing is exported.
					records = Application.getInstance().getCurrentRecordCollection().getMultiCatalogCollection();
					if ((records!=null)&&(records.countCatalogs() >0)) {
						Categories cuCats = records.getCatalogCollection(0).getCategoryTree();
						QuickExport outputToHTML= new QuickExport();
						// ROWS and COLS are parsed with Integer.parseInt outside any try, so a
						// non-numeric value throws out of _handleAction. The empty string argument
						// fills the same slot as in the record export below.
						outputToHTML.saveCategories(
							cuCats, 
							this.getXMLelement(sElem,  "FILEEXT"), 
							this.getXMLelement(sElem,  "HEADER"), 
							this.getXMLelement(sElem,  "ITEM"), 
							this.getXMLelement(sElem,  "FOOTER"), "", 
							Integer.parseInt(this.getXMLelement(sElem,  "ROWS")), 
							Integer.parseInt(this.getXMLelement(sElem,  "COLS")),							
							this.getXMLelement(sElem,  "ROWPREF"), 
							this.getXMLelement(sElem,  "ROWSUF"), 
							this.getXMLelement(sElem,  "COLPREF"), 
							this.getXMLelement(sElem,  "COLSUF")							
						);
					}
					return;
				}
			}
			// Record export: this path runs for "cmd.EXPORT.all", "cmd.EXPORT.selected", any other
			// command string and the fall-through above.
			String sl[] = getRecordNames(0);
			String sSelection =(String) JOptionPane.showInputDialog(null,
					" \r\n"+bundle.getStringFromBundle("ejp.name", false)+" ... - "+bundle.getStringFromBundle("export.template", false),
					sVersion,
					JOptionPane.QUESTION_MESSAGE,
					null,
					sl, sl.length > 0 ? sl[0] : null);
			// Cancelling the dialog returns without exporting.
			if (sSelection == null) return;
			if (!sSelection.equalsIgnoreCase("")) {
				// Same NAME_0 match as for categories; with no match, the last template is used.
				for (int i=0; i<this.vHTMLitems.size(); i++) {
					sElem = (String)vHTMLitems.elementAt(i);
					ss=getXMLelement(sElem, "NAME_0");
					if (ss.equals(sSelection)) break;
				}
				// Only the exact "cmd.EXPORT.all" command uses the whole current collection; every
				// other command uses the selected records.
				if (item.equals("cmd.EXPORT.all")) {
					records = Application.getInstance().getCurrentRecordCollection().getMultiCatalogCollection();
				}
				else {
					s = "selected ";
					records = Application.getInstance().getCurrentRecordCollection().getSelectedRecords().getMultiCatalogCollection();
				}
				// An empty collection shows the "no records" message instead of building an
				// export.
				if (records.countRecords()>0) {
					try {
						new QuickExport(records, 
							this.getXMLelement(sElem,  "FILEEXT"), 
							this.getXMLelement(sElem,  "HEADER"), 
							this.getXMLelement(sElem,  "ITEM"), 
							this.getXMLelement(sElem,  "FOOTER"), "", 
							Integer.parseInt(this.getXMLelement(sElem,  "ROWS")), 
							Integer.parseInt(this.getXMLelement(sElem,  "COLS")),
							this.getXMLelement(sElem,  "ROWPREF"), 
							this.getXMLelement(sElem,  "ROWSUF"), 
							this.getXMLelement(sElem,  "COLPREF"), 
							this.getXMLelement(sElem,  "COLSUF")
						);
					}
					catch(Exception e) {
						// Errors from the export constructor, including a non-numeric ROWS or
						// COLS, end up in this dialog.
						JOptionPane.showMessageDialog(null, "error:"+e.toString());
					}
				}	
				else 
					JOptionPane.showMessageDialog(null, " \r\n"+bundle.getStringFromBundle("ejp.name", false)+" ... - "+sSelection+"\r\n\r\n"+bundle.getStringFromBundle("export.norecords", false)+"\r\n\r\n ");
			}
		}
		else JOptionPane.showMessageDialog(null, "QuickExport to ... ERROR\r\n\r\nError loading Settings\r\n ");
	}

	// ** Building the list of records 
	// *
	// * this method loads the records from the found records in Cumulus into a vector. 
	// * 
	// * if more than 200 the user is asked confirmation
	private Vector buildRecords(RecordCollection rCol) {
		// Returns the records of rCol in index order, or an empty vector when rCol is null or the
		// user declines.
		Vector records = new Vector();
		if (rCol!=null) {
			int c = rCol.getMultiCatalogCollection().countRecords();
			int i=0;
			// Only collections of more than 200 records ask first. With 200 or fewer, i stays 0
			// and the loop runs without asking.
			if (c > 200) {
				i=JOptionPane.showConfirmDialog(null,
						" "+c+" "+bundle.getStringFromBundle("export.recordstoprocess", false),
						bundle.getStringFromBundle("ejp.name", false),
						JOptionPane.YES_NO_OPTION);
			}
			// 0 is JOptionPane.YES_OPTION, so only an explicit Yes, or no prompt at all, loads the
			// records.
			if (i==0) {
				// * The user wants to continue 
				// * load the current found records
				ProcessWindow pw = new ProcessWindow(bundle.getStringFromBundle("ejp.name", false)+" - "+bundle.getStringFromBundle("process.title", false), 500, 250, bundle.getStringFromBundle("process.cancel", false), true);
				// * set text and max possible value
				pw.setState(c, 0, bundle.getStringFromBundle("process.title", false), bundle.getStringFromBundle("process.title", false)+"\r\n");

				// Each record is fetched from the collection again for the progress text. For c =
				// 3 the progress runs 1/3, 2/3, 3/3.
				for (int j =0; j<c; j++) {
					records.add(rCol.getMultiCatalogCollection().getRecord(j));
					// When setState returns false the loop stops, keeping the records already
					// added.
					if (!pw.setState(c, j+1, rCol.getMultiCatalogCollection().getRecord(j).toString(), rCol.getMultiCatalogCollection().getRecord(j).toString()+"\r\n")) break;
				}
				pw.setState(0, 0, bundle.getStringFromBundle("process.done", false), bundle.getStringFromBundle("process.done", false)+"\r\n");
				pw.close(2, bundle.getStringFromBundle("process.stop", false));
				pw=null;
				
			}
		}
		return records;
	}

	// ***********************************************
		public void parseXMLtoVector(String sParam) {
			// State machine over trimmed lines. -1 waits for <QUICKEXPORT>, 0 waits for <ELEMENT>,
			// and 1 collects lines until </ELEMENT>. Tag matching ignores case.
			vHTMLitems=new Vector();
			int iPhase=-1;
			String ss="";
			String s;
			StringTokenizer st ;
			// Splits on \r when any is present, otherwise on \n; trim then removes a \n left over
			// from CRLF endings. The tokenizer skips empty lines.
			if (sParam.indexOf("\r")>-1) st=new StringTokenizer(sParam,"\r");
			else st=new StringTokenizer(sParam,"\n");
			while (st.hasMoreTokens()) {
				s=st.nextToken().trim();
				
				// *** we can use a statemachine 
				 
				switch (iPhase) {
					// Text before <QUICKEXPORT> is ignored, and so is a template without it, which
					// leaves vHTMLitems empty.
					case -1:
						if (s.equalsIgnoreCase("<QUICKEXPORT>")) iPhase=0; 
					break;
					case 0:
						if (s.equalsIgnoreCase("<ELEMENT>")) {ss="";iPhase=1;}
					break;
					// Lines between ELEMENT blocks and the closing </QUICKEXPORT> are ignored,
					// because phase 0 reacts only to <ELEMENT>.
					case 1:
						// * continue while you may
						if (s.equalsIgnoreCase("</ELEMENT>")) {
							// An element with no content is dropped, so vHTMLitems indexes count
							// only non-empty blocks.
							if (!ss.equals("")) vHTMLitems.add(ss); 
							ss="";iPhase=0;
						}
						else {
							// * Remove inappropriate begin tags
							if (s.equalsIgnoreCase("<ELEMENT>")) s="";
	
							// The first line starts the string and later lines are joined with \r,
							// which lets getXMLelement split the block again. A stray <ELEMENT>
							// appears as an empty line.
							if (ss.equals("")) ss=s;
							else ss=ss+"\r"+s;
						}
					break;
	
				}
			}		
		}
		
	// ***********************************************	
		public String getXMLelement(String sXML, String sElem) {
			// Returns the text of the first sElem field in sXML, or "" when it is absent. Lines
			// are trimmed, so leading indentation in multi-line fields is lost.
			String ss="";
			StringTokenizer st ;
			// Same line splitting as parseXMLtoVector, so element strings joined with \r split
			// back into the same lines.
			if (sXML.indexOf("\r")>-1) 
				st=new StringTokenizer(sXML,"\r");
			else 
				st=new StringTokenizer(sXML,"\n");
			int iPhase=0;
			while ((st.hasMoreTokens())) {
				String s=st.nextToken().trim();
				switch (iPhase) 
				{
					case 0:
						// The tag is matched with its closing bracket, so asking for COLS does not
						// match a <COLSUF> line.
						if (s.startsWith("<"+sElem+">")) {
							if (s.endsWith("</"+sElem+">")) {
								// Single-line form. For "<ROWS>3</ROWS>" the start index is 4+2=6,
								// the closing tag sits at 7, and the result is "3". Tag matching
								// here is case-sensitive.
								ss=s.substring(sElem.length()+2,s.indexOf("</"+sElem+">")); 
								iPhase=2;
							}
							else iPhase=1;
						}
					break;
					case 1:
						// Multi-line form: lines are joined with \r until a line that is exactly
						// the closing tag. Any text after the opening tag on its own line is
						// dropped.
						if (s.equals("</"+sElem+">")) iPhase=2;
						else {
							if (ss.equals("")) ss=s;
							else ss=ss+"\r"+s;								
						}
					break;
				}
				// Stops at the first complete match; later fields with the same tag are never
				// read.
				if (iPhase==2) break;
			}
			return ss;
		}		
		
		public EJPPreferencePanel getPreferencePanel(){
			// Builds a new panel bound to this instance on every call.
			return new ExportEJPPrefPanel(this);
		}
		
}
