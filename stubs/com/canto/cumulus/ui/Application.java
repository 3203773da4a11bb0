// Stand-in for Cumulus: the host's one window, with a menu bar, a toolbar and the list of the current
// collection's records. It opens a server's catalogs, loads plug-ins and shows their preference panels.
package com.canto.cumulus.ui;

import com.canto.cumulus.CatalogCollection;
import com.canto.cumulus.CumulusSession;
import com.canto.cumulus.MultiCatalogCollection;
import com.canto.cumulus.Pack;
import com.canto.cumulus.Record;
import com.canto.cumulus.Server;
import com.canto.cumulus.ejp.EJP;
import com.canto.cumulus.ejp.EJPContext;
import com.canto.cumulus.modules.RegistryManager;
import com.canto.cumulus.modules.ejpregistries.EJPPreferencePanel;
import com.canto.cumulus.modules.ejpregistries.GeneralEJPRegistry;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Application {

	private static Application instance = null;

	private final JFrame frame = new JFrame("Cumulus");
	private final MenuBar menuBar = new MenuBar();
	private final Menu editMenu = new Menu("Edit");
	private final Toolbar toolbar = new Toolbar();
	private final DefaultListModel<Record> model = new DefaultListModel<Record>();
	private final JList<Record> list = new JList<Record>(model);
	private final CumulusSession session = new CumulusSession();
	private MultiCatalogCollection records = new MultiCatalogCollection(new ArrayList<CatalogCollection>());
	private int iType = 1;

	private Application() {
		menuBar.addMenu(editMenu);
		frame.setJMenuBar(menuBar.bar);
		frame.add(toolbar.bar, BorderLayout.NORTH);
		frame.add(new JScrollPane(list), BorderLayout.CENTER);
		frame.setSize(640, 420);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public static synchronized Application getInstance() {
		if (instance == null) instance = new Application();
		return instance;
	}

	public MenuBar getMenuBar() {
		return menuBar;
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	/** Single user (1) unless the host sets another type. */
	public int getApplicationType() {
		return iType;
	}

	public void setApplicationType(int iType) {
		this.iType = iType;
	}

	public RecordCollection getCurrentRecordCollection() {
		return new RecordCollection(records, list.getSelectedValuesList(), session);
	}

	/** Opens the server's catalogs as the current collection. */
	public void open(Server server) {
		List<CatalogCollection> cols = new ArrayList<CatalogCollection>();
		for (int i = 0; i < server.getServerCatalogs().countServerCatalogs(); i++) {
			cols.add(server.getServerCatalogs().getServerCatalog(i).open());
		}
		records = new MultiCatalogCollection(cols);
		model.clear();
		for (int i = 0; i < records.countRecords(); i++) model.addElement(records.getRecord(i));
	}

	/** Loads a plug-in by its class name, initializes it and adds its Preferences item. */
	public EJP loadEJP(String sClass) throws ReflectiveOperationException {
		EJP ejp = (EJP) Class.forName(sClass).getDeclaredConstructor().newInstance();
		ejp.initialize(new EJPContext());
		MenuItem item = new MenuItem(ejp.getName() + " Preferences...");
		item.setActionHandler(e -> showPreferences(ejp));
		editMenu.addMenuItem(item);
		return ejp;
	}

	/** Shows the plug-in's preference panel; OK saves the panel and stores its pack for the plug-in. */
	void showPreferences(EJP ejp) {
		GeneralEJPRegistry registry = RegistryManager.getInstance().getGeneralEJPRegistry();
		Pack pack = (Pack) registry.getPreferencesAsJPack(session, ejp.getID());
		if (pack == null) pack = new Pack();
		EJPPreferencePanel prefs = ejp.getPreferencePanel();
		JPanel panel = prefs.getPanel(pack);
		if (JOptionPane.showConfirmDialog(frame, panel, ejp.getName() + " Preferences", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			prefs.savePreferences();
			registry.storePreferences(session, ejp.getID(), pack);
		}
	}

	public void show() {
		frame.setVisible(true);
	}
}
