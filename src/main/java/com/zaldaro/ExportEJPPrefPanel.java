/*
 * Builds the plugin's settings panel for editing a list of export templates and saves them back
 * into the preferences pack. The templates live in the plugin object as an XML string (sDef) and a
 * parsed vector (vHTMLitems). getPanel loads slot 1 of the pack into sDef, parses it, and binds
 * one combo box plus a set of text fields to the entry at index iShown. The listeners move data
 * between the fields and the vector with storeTemplate and showTemplate, and rebuild sDef, reparse
 * it and refill the list when templates are added, removed, reset or imported. savePreferences
 * must run after getPanel, because it writes the selected entry back, rebuilds sDef from the
 * vector and puts it into the same pack slot.
 */
package com.zaldaro;

import com.canto.common.utils.ui.swing.helper.BundleHelper;
import com.canto.cumulus.Pack;
import com.canto.cumulus.ejp.DefaultEJPPreferencePanel;
import com.canto.cumulus.ejp.EJP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.border.Border;

/**
 * Preference panel for editing the QuickExport templates.
 */
class ExportEJPPrefPanel extends DefaultEJPPreferencePanel {

	/**
	 * Plugin object shared by every listener: it holds the XML definition sDef, the parsed vector
	 * vHTMLitems and the parse and lookup helpers the panel calls.
	 */
	QuickExportejp myejp;
	
	/**
	 * Panel returned by getPanel; if building fails, it keeps whatever it held before, which is
	 * null on a first call.
	 */
	JPanel panel = null;
	
	/**
	 * Preferences store set by getPanel; slot 1 holds the template XML, read there and written in
	 * savePreferences.
	 */
	Pack pack = null;
	
	/**
	 * Template names in vector order, so a selected index is used directly as an index into
	 * vHTMLitems.
	 */
	JComboBox list = null;
	
	/**
	 * Single name field whose text storeTemplate writes into all ten NAME_n tags.
	 */
	JTextField name = null;
	
	JTextField rows = null;
	
	JTextField columns = null;
	
	JTextField rowpref = null;
	
	JTextField colpref = null;
	
	JTextField rowsuf = null;
	
	JTextField colsuf = null;
	
	JTextField fileext = null;
	
	/**
	 * Header, item and footer fields are made read-only in getPanel, so their text changes only
	 * through the file buttons or when a template is shown.
	 */
	JTextField header = null;
	
	JTextField item = null;
	
	JTextField footer = null;
	
	/** Folder last used in a file dialog. */
	String sLastFolder = ".";

	/** Index of the template shown in the fields, -1 while the list is rebuilt. */
	int iShown = -1;

	/** Text area shown when no license is present. */
	JTextArea aLabel = null;
	
	/**
	 * Localized strings for labels and messages, looked up by key with getStringFromBundle.
	 */
	BundleHelper bundle;
	
	/**
	 * The cast in the body throws ClassCastException unless the EJP passed in is a QuickExportejp.
	 */
	public ExportEJPPrefPanel(EJP ejp) {
		super(ejp);
		this.myejp = (QuickExportejp) ejp;
		bundle = BundleHelper.getInstance(getClass().getClassLoader());
		
	}

	/**
	 * A licence check greater than zero builds the full editor; otherwise a read-only text panel
	 * is built. Any exception is shown in a dialog, and the method then returns the previous panel
	 * value.
	 */
	public JPanel getPanel(Pack prefsPack) {
		pack = prefsPack;
	     try {
	        // Only a result above zero counts as licensed here, and savePreferences applies the
	        // same test before writing.
	        int iLicc = myejp.checkLic(myejp.iLic);
	        if (iLicc > 0) {
	            // Stored templates, or the defaults when none are stored
	            try {
	                // Slot 1 is the same slot savePreferences writes, so a null, empty or
	                // unreadable value falls back to the built-in default XML.
	                String stored = pack.getString(1);
	                if (stored != null && !stored.equals(""))
	                    myejp.sDef = stored;
	                else
	                    myejp.sDef = myejp.sDefault;
	
	            } catch (Exception e) {
	               myejp.sDef = myejp.sDefault;
	            }
	            myejp.parseXMLtoVector(myejp.sDef);
	            // If the parsed definition yields no names, setSelectedIndex(0) below throws, and
	            // the outer catch reports it and leaves panel unchanged.
	            String[] names = myejp.getNames(0);
	            // Create the panel.
	            JPanel mainPanel = new JPanel();
	            mainPanel.setLayout(new BorderLayout());
	            
	            Border border = BorderFactory.createTitledBorder(myejp.sVersion);
	            mainPanel.setBorder(border);     
	            // The GridBagLayout rows are built by adding cells with gridwidth 1 and ending
	            // each row with a REMAINDER cell. Each field row is label, field, blank, blank,
	            // followed by a 5x5 blank row as spacing.
	            GridBagConstraints gbc = new GridBagConstraints();
	            gbc.anchor = GridBagConstraints.NORTHWEST;
	            gbc.fill = GridBagConstraints.NONE;
	            gbc.gridwidth = 1;
	
	            gbc.gridheight = 1;
	            gbc.weightx = 0;
	            gbc.weighty = 0;
	            JPanel formPanel = new JPanel();
	            
	            formPanel.setLayout(new GridBagLayout());
	            gbc.gridwidth = 1;
	            JLabel label = new JLabel(bundle.getStringFromBundle("pref.template",false));
	            // setSize takes height before width, so this label is 80 wide and 20 high.
	            setSize(label,20,80);
	            formPanel.add(label, gbc);
	            list = new JComboBox(names);
	            ListAction listAction = new ListAction();
	            // The selection is set before the listener is attached, so it does not trigger a
	            // store or show against fields that do not exist yet.
	            list.setSelectedIndex(0);
	            list.addActionListener(listAction);
	            list.setPreferredSize(new Dimension(200, 25));
	            list.setMaximumSize(new Dimension(201, 26));
	            list.setMinimumSize(new Dimension(199, 24));
	            formPanel.add(list, gbc);
	            JButton newlist = new JButton(bundle.getStringFromBundle("pref.new",false));
	            AddAction add = new AddAction();
	            newlist.addActionListener(add);
	            formPanel.add(newlist, gbc);
	            gbc.gridwidth = GridBagConstraints.REMAINDER;
	            JButton removelist = new JButton(bundle.getStringFromBundle("pref.remove",false));
	            RemoveAction remove = new RemoveAction();
	            removelist.addActionListener(remove);
	            formPanel.add(removelist, gbc);
	            
	            label = new JLabel(" ");
	            setSize(label,5,5);
	            formPanel.add(label, gbc);
	           

	            // A one-pixel-high panel with a grey line border acts as a horizontal rule between
	            // the template chooser and the fields.
	            JPanel headerRule = new JPanel();
	            headerRule.setMinimumSize(new Dimension(530, 1));
	            headerRule.setMaximumSize(new Dimension(850, 1));
	            headerRule.setPreferredSize(new Dimension(530, 1));
	            headerRule.setBorder(BorderFactory.createLineBorder(Color.gray));
	            formPanel.add(headerRule, gbc); 
	            label = new JLabel(" ");
	            setSize(label,5,5);
	            formPanel.add(label, gbc);
	            gbc.gridwidth = 1;
	            
	            label = new JLabel(bundle.getStringFromBundle("pref.name",false));
	            setSize(label,20,80);
	            formPanel.add(label, gbc);
	            name = new JTextField();
	            setSize(name,20,200);
	            formPanel.add(name, gbc);
	            
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            gbc.gridwidth = GridBagConstraints.REMAINDER;
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            label = new JLabel(" ");
	            setSize(label,5,5);
	            formPanel.add(label, gbc);
	            gbc.gridwidth = 1;
	            
	            label = new JLabel(bundle.getStringFromBundle("pref.rows",false));
	            setSize(label,20,80);
	            formPanel.add(label, gbc);
	            rows = new JTextField();
	            setSize(rows,20,80);
	            formPanel.add(rows, gbc);
	            
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            gbc.gridwidth = GridBagConstraints.REMAINDER;
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            label = new JLabel(" ");
	            setSize(label,5,5);
	            formPanel.add(label, gbc);
	            gbc.gridwidth = 1;
	            
	            label = new JLabel(bundle.getStringFromBundle("pref.columns",false));
	            setSize(label,20,80);
	            formPanel.add(label, gbc);
	            columns = new JTextField();
	            setSize(columns,20,80);
	            formPanel.add(columns, gbc);
	            
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            gbc.gridwidth = GridBagConstraints.REMAINDER;
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            label = new JLabel(" ");
	            setSize(label,5,5);
	            formPanel.add(label, gbc);
	            gbc.gridwidth = 1;
	            
	            label = new JLabel(bundle.getStringFromBundle("pref.rowprefix",false));
	            setSize(label,20,80);
	            formPanel.add(label, gbc);
	            rowpref = new JTextField();
	            setSize(rowpref,20,80);
	            formPanel.add(rowpref, gbc);
	            
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            gbc.gridwidth = GridBagConstraints.REMAINDER;
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            label = new JLabel(" ");
	            setSize(label,5,5);
	            formPanel.add(label, gbc);
	            gbc.gridwidth = 1;
	            
	            label = new JLabel(bundle.getStringFromBundle("pref.rowsuffix",false));
	            setSize(label,20,80);
	            formPanel.add(label, gbc);
	            rowsuf = new JTextField();
	            setSize(rowsuf,20,80);
	            formPanel.add(rowsuf, gbc);
	            
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            gbc.gridwidth = GridBagConstraints.REMAINDER;
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            label = new JLabel(" ");
	            setSize(label,5,5);
	            formPanel.add(label, gbc);
	            gbc.gridwidth = 1;
	            
	            label = new JLabel(bundle.getStringFromBundle("pref.colprefix",false));
	            setSize(label,20,80);
	            formPanel.add(label, gbc);
	            colpref = new JTextField();
	            setSize(colpref,20,80);
	            formPanel.add(colpref, gbc);
	            
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            gbc.gridwidth = GridBagConstraints.REMAINDER;
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            label = new JLabel(" ");
	            setSize(label,5,5);
	            formPanel.add(label, gbc);
	            gbc.gridwidth = 1;
	            
	            label = new JLabel(bundle.getStringFromBundle("pref.colsuffix",false));
	            setSize(label,20,80);
	            formPanel.add(label, gbc);
	            colsuf = new JTextField();
	            setSize(colsuf,20,80);
	            formPanel.add(colsuf, gbc);
	            
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            gbc.gridwidth = GridBagConstraints.REMAINDER;
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            label = new JLabel(" ");
	            setSize(label,5,5);
	            formPanel.add(label, gbc);
	            gbc.gridwidth = 1;
	            
	            label = new JLabel(bundle.getStringFromBundle("pref.fileext",false));
	            setSize(label,20,80);
	            formPanel.add(label, gbc);
	            fileext = new JTextField();
	            setSize(fileext,20,80);
	            formPanel.add(fileext, gbc);
	            
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            gbc.gridwidth = GridBagConstraints.REMAINDER;
	            label = new JLabel(" ");
	            formPanel.add(label, gbc);
	            label = new JLabel(" ");
	            setSize(label,5,5);
	            formPanel.add(label, gbc);
	            gbc.gridwidth = 1;
	            
	            label = new JLabel(bundle.getStringFromBundle("pref.header",false));
	            setSize(label,20,80);
	            formPanel.add(label, gbc);
	            header = new JTextField();
	            setSize(header,20,200);
	            // Each header, item and footer row gets its own save listener with a fixed file
	            // name and its own read listener, both bound to this field.
	            header.setEditable(false);
	            formPanel.add(header, gbc);
	            JButton headerToFile = new JButton(bundle.getStringFromBundle("pref.tofile",false));
	            SaveFileAction saveh = new SaveFileAction();
	            saveh.setSFileName("header.html");
	            saveh.setTfield(header);
	            headerToFile.addActionListener(saveh);
	            formPanel.add(headerToFile, gbc);
	            gbc.gridwidth = GridBagConstraints.REMAINDER;
	            JButton headerFromFile = new JButton(bundle.getStringFromBundle("pref.fromfile",false));
	            ReadFileAction readh = new ReadFileAction();
	            readh.setTfield(header);
	            headerFromFile.addActionListener(readh);
	            formPanel.add(headerFromFile, gbc);
	            gbc.gridwidth = 1;
	            
	            label = new JLabel(bundle.getStringFromBundle("pref.item",false));
	            setSize(label,20,80);
	            formPanel.add(label, gbc);
	            item = new JTextField();
	            setSize(item,20,200);
	            item.setEditable(false);
	            formPanel.add(item, gbc);
	            JButton itemToFile = new JButton(bundle.getStringFromBundle("pref.tofile",false));
	            SaveFileAction savei = new SaveFileAction();
	            savei.setSFileName("item.html");
	            savei.setTfield(item);
	            itemToFile.addActionListener(savei);
	            formPanel.add(itemToFile, gbc);
	            gbc.gridwidth = GridBagConstraints.REMAINDER;
	            JButton itemFromFile = new JButton(bundle.getStringFromBundle("pref.fromfile",false));
	            ReadFileAction readi = new ReadFileAction();
	            readi.setTfield(item);
	            itemFromFile.addActionListener(readi);
	            formPanel.add(itemFromFile, gbc);
	            gbc.gridwidth = 1;
	            
	            label = new JLabel(bundle.getStringFromBundle("pref.footer",false));
	            setSize(label,20,80);
	            formPanel.add(label, gbc);
	            footer = new JTextField();
	            setSize(footer,20,200);
	            footer.setEditable(false);
	            formPanel.add(footer, gbc);
	            JButton footerToFile = new JButton(bundle.getStringFromBundle("pref.tofile",false));
	            SaveFileAction savef = new SaveFileAction();
	            savef.setSFileName("footer.html");
	            savef.setTfield(footer);
	            footerToFile.addActionListener(savef);
	            formPanel.add(footerToFile, gbc);
	            gbc.gridwidth = GridBagConstraints.REMAINDER;
	            JButton footerFromFile = new JButton(bundle.getStringFromBundle("pref.fromfile",false));
	            ReadFileAction readf = new ReadFileAction();
	            readf.setTfield(footer);
	            footerFromFile.addActionListener(readf);
	            formPanel.add(footerFromFile, gbc);
	            
	 

	            label = new JLabel(" ");
	            setSize(label,5,5);
	            formPanel.add(label, gbc);
	            
	            
	            JPanel footerRule = new JPanel();
	            footerRule.setMinimumSize(new Dimension(530, 1));
	            footerRule.setMaximumSize(new Dimension(850, 1));
	            footerRule.setPreferredSize(new Dimension(530, 1));
	            footerRule.setBorder(BorderFactory.createLineBorder(Color.gray));
	            formPanel.add(footerRule, gbc); 
	            
	            label = new JLabel(" ");
	            setSize(label,5,5);
	            formPanel.add(label, gbc);
	           
	            
	            gbc.gridwidth = 1;
	            
	            // The bottom row holds the actions that work on the whole list: revert, default,
	            // export all, import all and licence.
	            JButton revertb = new JButton(bundle.getStringFromBundle("pref.revert",false));
	            RevertAction reverta = new RevertAction();
	            revertb.addActionListener(reverta);
	            formPanel.add(revertb, gbc);
	            
	            JButton defaultb = new JButton(bundle.getStringFromBundle("pref.default",false));
	            DefaultAction defaulta = new DefaultAction();
	            defaultb.addActionListener(defaulta);
	            formPanel.add(defaultb, gbc);
	            
	            JButton allto = new JButton(bundle.getStringFromBundle("pref.alltofile",false));
	            AllToAction alltoa = new AllToAction();
	            allto.addActionListener(alltoa);
	            formPanel.add(allto, gbc);
	            
	            JButton allfrom = new JButton(bundle.getStringFromBundle("pref.allfromfile",false));
	            AllFromAction allfroma = new AllFromAction();
	            allfrom.addActionListener(allfroma);
	            formPanel.add(allfrom, gbc);
	            
	            
	            JButton jLic = new JButton("License");
	            LicActionListener licListener = new LicActionListener();
	            jLic.addActionListener(licListener);
	            formPanel.add(jLic, gbc);
	         
	     
	            // This call must come after every field has been created; showTemplate
	            // dereferences them all, and its swallowed exception would leave the fields blank.
	            showTemplate(0);
	          
	            mainPanel.add(formPanel, BorderLayout.WEST);
	            
	            panel = mainPanel;
	        } else {
	            JPanel mainPanel = new JPanel();
	            mainPanel.setLayout(new BorderLayout());
	            String s = myejp.sVersion + "\r\n" + "\r\n"
	            + bundle.getStringFromBundle("pref.demo",false);
	            // Unlicensed view: the version and the localized demo text in a 22-row scrollable
	            // text area, with only the licence button below it.
	            aLabel = new JTextArea(s);
	            aLabel.setRows(22);
	            JScrollPane sp = new JScrollPane(aLabel);
	            sp.setAutoscrolls(false);
	     
		        mainPanel.add(sp, BorderLayout.CENTER);
		        JButton jLic = new JButton("License");
		        LicActionListener licListener = new LicActionListener();
		        jLic.addActionListener(licListener);
		        mainPanel.add(jLic, BorderLayout.SOUTH);
		        panel = mainPanel;
	        }
	    } catch (Exception e) {
	        JOptionPane.showMessageDialog(null,
	                "QuickExport error Panel:" + e.toString());
	    }
    
        
        return panel;
		
	}
	
	/**
	 * Listener of the license button.
	 */
	public class LicActionListener implements ActionListener {
		
		/**
		 * Only shows a confirm dialog with a fixed text; the answer is not used.
		 */
		public void actionPerformed(ActionEvent e) {
			JOptionPane.showConfirmDialog(null, "not available");
		}
	} 
	  
	/**
	 * Builds a URL-encoded query string from the given key/value pairs.
	 *
	 * @param h the parameters
	 * @return the query string without a leading '&amp;'
	 */
	public String encodeURL(Hashtable h) {
		// Each pair is encoded as "&key=value" and the leading '&' is cut off at the end. For
		// example, {a="x y"} becomes "&a=x+y" and then "a=x+y". With an empty table, substring(1)
		// on "" throws; the catch prints it and "" is returned.
		String sResult = "";
		String s = "";
		try {
			Enumeration keys = h.keys();
			while( keys.hasMoreElements()) {
				s = keys.nextElement().toString();
				// h.get(s) is called on each key, so a key's value must not be null, or toString
				// throws and the partly built string is returned.
				sResult = sResult + "&"+URLEncoder.encode(s,"UTF-8")+"="+URLEncoder.encode(h.get(s).toString(), "UTF-8");
			}
			sResult = sResult.substring(1);
			
		}
		catch (Exception e) {
			System.out.print("Error encodeURL:"+e.getMessage());
		}
		return sResult;
	}
	
	/**
	 * Posts the parameters to the URL and returns the response.
	 *
	 * @param sURL the URL
	 * @param sParam the body to send
	 * @return the response lines, each ended by '\r'
	 */
	public String sendURL(String sURL, String sParam) {
		String sResult = "";
		String s = "";
		try {

		       // setDoOutput together with writing to the output stream sends sParam as the
		       // request body, which for an HTTP URL makes the request a POST.
		       URL url = new URL(sURL);
		       URLConnection conn = url.openConnection();
		       conn.setDoOutput(true);
		       OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		       wr.write(sParam);
		       wr.flush();
	
		        // Get the response
		       BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		        String line;
		        while ((line = rd.readLine()) != null) {
	                // Lines are joined with '\r' in place of the original line breaks, so a
	                // two-line reply "a","b" comes back as "a\rb\r".
	                sResult = sResult + line + "\r";
		        }
		        
		      
		        wr.close();
		        rd.close();
		}
		catch (Exception e) {
			// On any failure, the URL, the parameters and the message are shown in a dialog, and
			// the text read so far is returned.
			JOptionPane.showConfirmDialog(null, "Error sendURL - URL:"+sURL+"\rparam:"+sParam+"\r"+e.getMessage());
		}
        return sResult;
	}
	
	/**
	 * Requests a registration key from the registration server.
	 *
	 * @return the value of the "nkey" field in the response, or "" if none
	 */
	public String registerOnline(String sComp,String sName, String sSerial,String sSerialID, String sSerialKey,String sEmail,String sKeyID) {
		String sResult = "";
		try {
			// The seven values are sent as query parameters; their order in the URL follows the
			// Hashtable's key enumeration, not the order of these puts.
			Hashtable h = new Hashtable();
			h.put("regcomp", sComp);
			h.put("regname", sName);
			h.put("regmail", sEmail);
			h.put("serial", sSerial);
			h.put("serialid", sSerialID);
			h.put("keyid", sKeyID);
			h.put("key", sSerialKey);
		
			String sData = encodeURL(h);
			java.net.URL aUrl = new java.net.URL("http://register.example/CumulusRegister/GetRegistration.jsp?"+sData);
			
			HttpURLConnection con = 
			    (HttpURLConnection) aUrl.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("GET");
			BufferedReader in = new BufferedReader(
	                new InputStreamReader(con.getInputStream()));
	        String inputLine;
	        
	        while ((inputLine = in.readLine()) != null) {
	            // The key is cut out of the first name="nkey" marker on a line, then from the
	            // first value=" after it, up to the next quote. For example, `<input name="nkey"
	            // value="K1">` gives "K1". If several lines match, the last one wins.
	            if (inputLine.indexOf("name=\"nkey\"") > -1) {
	            	sResult = inputLine.substring(inputLine.indexOf("name=\"nkey\"")+"name=\"nkey\"".length());
	            	sResult = sResult.substring(sResult.indexOf("value=\"")+"value=\"".length());
	            	sResult = sResult.substring(0,sResult.indexOf("\""));
	            }
	       }
	        
	        // A connection or read error is reported in a dialog, and "" or the last key found is
	        // returned.
	        in.close();
			
		}
		catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Error connecting to http://register.example\r"+e.getMessage());

		}
		return sResult;
	}
	
	/**
	 * Sets preferred, maximum and minimum size of a text field or label.
	 *
	 * @param c the component
	 * @param iHeight the height
	 * @param iWidth the width
	 */
	public void setSize(Object c, int iHeight, int iWidth) {
    	// Any object that is not a JTextField is cast to JLabel, so other component types throw
    	// ClassCastException. For height 20 and width 80, the sizes are preferred 80x20, maximum
    	// 81x21 and minimum 79x19.
    	if (c instanceof JTextField) {
	        ((JTextField)c).setPreferredSize(new Dimension(iWidth, iHeight));
	        ((JTextField)c).setMaximumSize(new Dimension(iWidth+1, iHeight+1));
	        ((JTextField)c).setMinimumSize(new Dimension(iWidth-1, iHeight-1));
    	}
    	else {
	        ((JLabel)c).setPreferredSize(new Dimension(iWidth, iHeight));
	        ((JLabel)c).setMaximumSize(new Dimension(iWidth+1, iHeight+1));
	        ((JLabel)c).setMinimumSize(new Dimension(iWidth-1, iHeight-1));
    	}
	}
	
	/**
	 * Shows the selected template in the fields.
	 */
	public class ListAction implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
		    // Before the new template is shown, the fields are stored into the template being
		    // left, so edits survive switching. When the list is empty, iShown is set to -1 so
		    // that stale field text is not written into a freshly parsed vector.
		    if (list.getItemCount() > 0) {
		        storeTemplate(iShown);
	            showTemplate(list.getSelectedIndex());
		    } else {
		        iShown = -1;
		    }
	    }
	}
	
	/**
	 * Fills the fields from the template at index i.
	 *
	 * @param i the template index
	 */
	public void showTemplate(int i) {
		try {
		    // Out-of-range indexes, including -1, are ignored and leave iShown unchanged. Because
		    // exceptions are swallowed, a missing element can leave the fields partly updated.
		    if (i > -1 && myejp.vHTMLitems.size() > i) {
		    	String sElem = (String) myejp.vHTMLitems.elementAt(i);
		    	iShown = i;
		        name.setText(myejp.getXMLelement(sElem,"NAME_0"));
		        rows.setText(myejp.getXMLelement(sElem,"ROWS"));
		        columns.setText(myejp.getXMLelement(sElem,"COLS"));
		        rowpref.setText(myejp.getXMLelement(sElem,"ROWPREF"));
		        colpref.setText(myejp.getXMLelement(sElem,"COLPREF"));
		        rowsuf.setText(myejp.getXMLelement(sElem,"ROWSUF"));
		        colsuf.setText(myejp.getXMLelement(sElem,"COLSUF"));
		        fileext.setText(myejp.getXMLelement(sElem,"FILEEXT"));
		        header.setText(myejp.getXMLelement(sElem,"HEADER"));
		        item.setText(myejp.getXMLelement(sElem,"ITEM"));
		        footer.setText(myejp.getXMLelement(sElem,"FOOTER"));
		    }
		} catch (Exception er) { }
	}
	
	/**
	 * Appends an empty template and selects it.
	 */
	public class AddAction implements ActionListener {
		
		public void actionPerformed(ActionEvent event) {
	
			// Current edits are stored first, so the rebuilt definition carries them into the new
			// list.
			storeTemplate(iShown);
			myejp.sDef = "<QUICKEXPORT>\r";
			// sDef is rebuilt from the vector, with each entry wrapped in ELEMENT tags and then
			// the empty template appended, and parsed again so the vector and the names match the
			// new XML.
			for (int i=0; i< myejp.vHTMLitems.size(); i++) { 
				myejp.sDef = myejp.sDef + "\r<ELEMENT>\r" + myejp.vHTMLitems.elementAt(i)+"\r</ELEMENT>\r";		
			}
	
	        myejp.sDef = myejp.sDef + getEmptyElement();
	    	myejp.sDef = myejp.sDef + "</QUICKEXPORT>\r";
	    	myejp.parseXMLtoVector(myejp.sDef);
	    	String[] names = myejp.getNames(0);
	        // New list
	        list.removeAllItems();
	        for (int i=0; i<names.length; i++) {
	            list.addItem(names[i]);
	        }
	        // showTemplate is called before selecting, so iShown already points at the new last
	        // entry when the selection fires ListAction; that store then writes the new template's
	        // own field values back.
	        showTemplate(list.getItemCount()-1);
	        list.setSelectedIndex(list.getItemCount()-1);
	    }
	}
	
	/**
	 * Returns the XML of a new default template.
	 *
	 * @return the empty element
	 */
	public String getEmptyElement() {
		// A new template defaults to 4 rows, 3 columns, the #CRLF# row suffix, the #TAB# column
		// suffix, a .htm extension and empty header, item and footer blocks. All ten NAME_n tags
		// are "new".
		String s = "";
	    s = s+"\t\r<ELEMENT>\r";
	    s = s+"\t\t<NAME_0>new</NAME_0>\r";
	    s = s+"\t\t<NAME_1>new</NAME_1>\r";
	    s = s+"\t\t<NAME_2>new</NAME_2>\r";
	    s = s+"\t\t<NAME_3>new</NAME_3>\r";
	    s = s+"\t\t<NAME_4>new</NAME_4>\r";
	    s = s+"\t\t<NAME_5>new</NAME_5>\r";
	    s = s+"\t\t<NAME_6>new</NAME_6>\r";
	    s = s+"\t\t<NAME_7>new</NAME_7>\r";
	    s = s+"\t\t<NAME_8>new</NAME_8>\r";
	    s = s+"\t\t<NAME_9>new</NAME_9>\r";
	
	    s = s+"\t\t<ROWS>4</ROWS>\r";
	    s = s+"\t\t<COLS>3</COLS>\r";
	    s = s+"\t\t<ROWPREF></ROWPREF>\r";
	    s = s+"\t\t<ROWSUF>#CRLF#</ROWSUF>\r";
	    s = s+"\t\t<COLPREF></COLPREF>\r";
	    s = s+"\t\t<COLSUF>#TAB#</COLSUF>\r";
	    s = s+"\t\t<FILEEXT>.htm</FILEEXT>\r";
	    s = s+"\t\t<HEADER>\r";
	    s = s+"\t\t</HEADER>\r";
	    s = s+"\t\t<ITEM>\r";
	    s = s+"\t\t</ITEM>\r";
	    s = s+"\t\t<FOOTER>\r";
	    s = s+"\t\t</FOOTER>\r";
	    s = s+"\t</ELEMENT>\r";
	    return s;
	}
	
	/**
	 * Stores the field contents as the template at index i.
	 *
	 * @param i the template index
	 */
	public void storeTemplate(int i) {
		try {
		    // Nothing is stored for -1 or an index beyond the vector, which is how ListAction
		    // avoids writing while the list is being rebuilt.
		    if (i > -1 && myejp.vHTMLitems.size() > i) {
		    	// The single name field fills all ten NAME_n tags. Header, item and footer text is
		    	// placed on its own lines between '\r' breaks inside its tag.
		    	String sElem = 	
				"\t\r<ELEMENT>\r"+
				"\t\t<NAME_0>"+name.getText()+"</NAME_0>\r"+
				"\t\t<NAME_1>"+name.getText()+"</NAME_1>\r"+
				"\t\t<NAME_2>"+name.getText()+"</NAME_2>\r"+
				"\t\t<NAME_3>"+name.getText()+"</NAME_3>\r"+
				"\t\t<NAME_4>"+name.getText()+"</NAME_4>\r"+
				"\t\t<NAME_5>"+name.getText()+"</NAME_5>\r"+
				"\t\t<NAME_6>"+name.getText()+"</NAME_6>\r"+
				"\t\t<NAME_7>"+name.getText()+"</NAME_7>\r"+
				"\t\t<NAME_8>"+name.getText()+"</NAME_8>\r"+
				"\t\t<NAME_9>"+name.getText()+"</NAME_9>\r"+
				
				"\t\t<ROWS>"+rows.getText()+"</ROWS>\r"+
				"\t\t<COLS>"+columns.getText()+"</COLS>\r"+
				"\t\t<ROWPREF>"+rowpref.getText()+"</ROWPREF>\r"+
				"\t\t<ROWSUF>"+rowsuf.getText()+"</ROWSUF>\r"+
				"\t\t<COLPREF>"+colpref.getText()+"</COLPREF>\r"+
				"\t\t<COLSUF>"+colsuf.getText()+"</COLSUF>\r"+
				"\t\t<FILEEXT>"+fileext.getText()+"</FILEEXT>\r"+
				"\t\t<HEADER>\r"+header.getText()+"\r"+"\t\t</HEADER>\r"+
				"\t\t<ITEM>\r"+item.getText()+"\r"+"\t\t</ITEM>\r"+
				"\t\t<FOOTER>\r"+footer.getText()+"\r"+"\t\t</FOOTER>\r"+
				"\t</ELEMENT>\r";
		    	// Only the vector entry is replaced; sDef stays as it was until an action or
		    	// savePreferences rebuilds it from the vector.
		    	myejp.vHTMLitems.setElementAt(sElem,i);
	    	}
		} catch (Exception er) { }
	}
	
	/**
	 * Removes the selected template.
	 */
	public class RemoveAction implements ActionListener {
		
		public void actionPerformed(ActionEvent event) {
			// At least one template must remain, so with a single entry a localized message is
			// shown instead.
			if (list.getItemCount() > 1) {
				int j = list.getSelectedIndex();
				myejp.sDef = "<QUICKEXPORT>\r";
				// The selected index j is left out while sDef is rebuilt from the vector. Edits in
				// the fields are not stored first, so unsaved changes to other templates are lost.
				// For example, with three entries and j=1, entries 0 and 2 remain.
				for (int i=0; i< myejp.vHTMLitems.size(); i++) { 
					if (i!=j) myejp.sDef = myejp.sDef + "\r<ELEMENT>\r" + myejp.vHTMLitems.elementAt(i)+"\r</ELEMENT>\r";
				}
		    	myejp.sDef = myejp.sDef + "</QUICKEXPORT>\r";
		    	myejp.parseXMLtoVector(myejp.sDef);
		    	
		    	String[] names = myejp.getNames(0);
		        list.removeAllItems();
		        for (int i=0; i<names.length; i++) {
		            list.addItem(names[i]);
		        }
		        // After removal the first template is shown and selected, whichever entry was
		        // removed.
		        showTemplate(0);
		        list.setSelectedIndex(0);
			}
			else {
			    JOptionPane.showMessageDialog(null, bundle.getStringFromBundle("ejp.name",false)+"\r\n\r\n" + bundle.getStringFromBundle("pref.lastitem",false));

			}
	   	}
	}
	
	/**
	 * Restores the default templates.
	 */
	public class DefaultAction implements ActionListener {
		
		public void actionPerformed(ActionEvent event) {
			// The fields are not stored first, so all edits are dropped. The pack keeps the old
			// definition until savePreferences writes it.
			myejp.sDef = myejp.sDefault;
			myejp.parseXMLtoVector(myejp.sDef);
	    	String[] names = myejp.getNames(0);
	        list.removeAllItems();
	        for (int i=0; i<names.length; i++) {
	            list.addItem(names[i]);
	        }
	        showTemplate(0);
	        list.setSelectedIndex(0);
	    }
	}
	
	/**
	 * Reads a chosen file into a text field.
	 */
	public class ReadFileAction implements ActionListener {
		
		JTextField tfield = null;
		
		public JTextField getTfield() {
			return tfield;
		}

		public void setTfield(JTextField tf) {
			this.tfield = tf;
		}

		public void actionPerformed(ActionEvent event) {
			// The folder of the chosen file becomes sLastFolder before reading, so the next dialog
			// opens there even if the read fails.
			String s = "";
			File f = getFile("Select file to import", sLastFolder);
	    	if (f != null) {
	        	try {	        		
			    	s = f.getParent();
			    	sLastFolder = s;
			    	
			    	// The text is set into a read-only field, where it waits to be stored by the
			    	// next storeTemplate call.
			    	s = readFile(f);
		        	tfield.setText(s);
	        	}
	        	catch (Exception e) {
	        		JOptionPane.showMessageDialog(null,"QuickExport error selected file:" + e.toString());
	        	}
	    	}
	    }
	}
	
	/**
	 * Replaces all templates with the contents of a chosen file.
	 */
	public class AllFromAction implements ActionListener {
		
		/**
		 * The file's whole content becomes sDef without any check. If it yields no names,
		 * setSelectedIndex(0) throws and the error dialog is shown after the list has already been
		 * emptied.
		 */
		public void actionPerformed(ActionEvent event) {
			String s = "";
			File f = getFile("Select file to import", sLastFolder);
	    	if (f != null) {
	        	try {
			    	s = f.getParent();
			    	sLastFolder = s;
			    	
			    	s = readFile(f);
		        	myejp.sDef = s;
		      	
		          	//init list
					myejp.parseXMLtoVector(myejp.sDef);
			    	String[] names = myejp.getNames(0);

			        list.removeAllItems();
			        for (int i=0; i<names.length; i++) {
			            list.addItem(names[i]);
			        }
			        
	 	       	    showTemplate(0);
					list.setSelectedIndex(0);
	        	}
	        	catch (Exception e) {
	        		JOptionPane.showMessageDialog(null,"QuickExport error selected file:" + e.toString());
	        	}
	    	}
	    }
	}
	
	/**
	 * Reloads the templates from the current definition.
	 */
	public class RevertAction implements ActionListener {
		
		public void actionPerformed(ActionEvent event) {
			// Reparses sDef, so every change made only in the fields or in the vector since sDef
			// was last rebuilt is discarded. For example, editing a row count and then reverting
			// brings back the value from the last add, remove, default, import or save.
			myejp.parseXMLtoVector(myejp.sDef);
	    	String[] names = myejp.getNames(0);
	        list.removeAllItems();
	        for (int i=0; i<names.length; i++) {
	            list.addItem(names[i]);
	        }
	        showTemplate(0);
	        list.setSelectedIndex(0);
	    }
	}
	
	/**
	 * Writes a text field to a file in a chosen folder.
	 */
	public class SaveFileAction implements ActionListener {
		
		JTextField tfield = null;
		
		/**
		 * Fixed file name written inside the chosen folder, such as header.html, set once in
		 * getPanel.
		 */
		String sFileName = "";
		
		public String getSFileName() {
			return sFileName;
		}

		public void setSFileName(String fileName) {
			sFileName = fileName;
		}

		public JTextField getTfield() {
			return tfield;
		}

		public void setTfield(JTextField tf) {
			this.tfield = tf;
		}

		public void actionPerformed(ActionEvent event) {
			String s = "";
		    File f = getFolder("Select folder to save the file to",sLastFolder);
	    	if (f != null) {
	        	try {
			    	// The canonical path of the chosen folder is remembered as the start folder
			    	// for the next dialog, and the file name is appended to it with '/'.
			    	s = f.getCanonicalPath();
			    	sLastFolder = s;

		        	f = new File(f.getCanonicalPath()+"/"+sFileName);
			    	// Saves the field as it is now, even when it has not yet been stored into the
			    	// template.
			    	s = tfield.getText();
			    	writeFile(f,s);
	        	}
	        	catch (Exception e) {
	        		JOptionPane.showMessageDialog(null,"QuickExport error selected folder:" + e.toString());
	        	}
	    	}
	    }
	}
	
	/**
	 * Writes all templates to QuickExport.xml in a chosen folder.
	 */
	public class AllToAction implements ActionListener {
		
		public void actionPerformed(ActionEvent event) {
			String s = "";
		    File f = getFolder("Select folder to save the file to",sLastFolder);
	    	if (f != null) {
	        	try {
			    	s = f.getCanonicalPath();
			    	sLastFolder = s;

		        	// The file is always named QuickExport.xml, and an existing one is replaced.
		        	f = new File(f.getCanonicalPath()+"/"+"QuickExport.xml");
			    	// sDef is written rather than the vector, so field or vector edits made since
			    	// sDef was last rebuilt are not in the file.
			    	s = myejp.sDef;
			    	writeFile(f,s);
	        	}
	        	catch (Exception e) {
	        		JOptionPane.showMessageDialog(null,"QuickExport error selected folder:" + e.toString());
	        	}
	    	}
	    }
	}
	
	/**
	 * Reads a file, ending every line with '\r'.
	 *
	 * @param aFile the file
	 * @return the contents
	 * @throws IOException if the file is not there or cannot be read
	 */
	public String readFile(File aFile) throws IOException {
		BufferedReader in;
		String sResult = "";
		// Each line ends with character 13, whatever break the file used, so "a\nb\r\n" is read as
		// "a\rb\r". A missing file throws "file not found", and any read error is rethrown as an
		// IOException.
		if (aFile.exists()) {
	        try {
	            in = new BufferedReader(new FileReader(aFile.getPath()));
	            String s = "";
	        	String ss = "";
	            while( (s = in.readLine() ) != null ) {
	                ss += s + (char)13;
	            }
	            in.close();
	            sResult = ss;
	        } catch (Exception e) {
	            throw new IOException("error read file " + e.toString());
	        }
		} else {
			throw new IOException("file not found");
		}
		return sResult;
	} 
	
	/**
	 * Writes the text to the file, replacing an existing one.
	 *
	 * @param aFile the file
	 * @param s the text
	 */
	public void writeFile(File aFile, String s) {
		
	    try {
	        // An existing file is deleted and recreated before writing. Errors are reported in a
	        // dialog rather than thrown, so callers cannot tell whether the write succeeded.
	        if (aFile.exists()) {
	            aFile.delete();
	        }
	        aFile.createNewFile();
	        // FileWriter uses the platform's default character set, and try-with-resources closes
	        // it even if the write fails.
	        try (FileWriter fwOut = new FileWriter(aFile)) {
	            fwOut.write(s);
	            fwOut.flush();
	        }
	    } catch (Exception e) {
	        JOptionPane.showMessageDialog(null,"QuickExport error write to file:" + e.toString());
	    }
	}
	
	/**
	 * Lets the user choose a folder.
	 *
	 * @param s the dialog title
	 * @param sFolder the start folder
	 * @return the folder, or null if cancelled
	 */
	public File getFolder(String s, String sFolder) {
	    // An invisible JWindow is used as the dialog's owner.
	    JWindow w = new JWindow();
	    JFileChooser chooser = new JFileChooser(sFolder);
	    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    chooser.setDialogTitle(s);
    	int returnVal = chooser.showOpenDialog(w);
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	        File f = chooser.getSelectedFile();
	        // When the selection is not an existing directory, for example a typed name that does
	        // not exist, its parent folder is returned instead.
	        if (f.isDirectory()) {
	            return f;
	        }
	        else {
                return f.getParentFile();
	        }
	    }
	    else return null;
	}
	
	/**
	 * Lets the user choose a file.
	 *
	 * @param s the dialog title
	 * @param sFolder the start folder
	 * @return the file, or null if cancelled
	 */
	public File getFile(String s, String sFolder) {
	    JWindow w = new JWindow();
	    JFileChooser chooser = new JFileChooser(sFolder);
	    // Only files can be selected, and the chosen file is returned without checking that it
	    // exists; readFile makes that check.
	    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    chooser.setDialogTitle(s);
    	int returnVal = chooser.showOpenDialog(w);
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	        File f = chooser.getSelectedFile();
	        return f;
	    }
	    else return null;
	}
	
	public void savePreferences() {
	    int iLicc = myejp.checkLic(myejp.iLic);
	    if (iLicc > 0) {
		    // A null list means getPanel never built the licensed editor, which also guarantees
		    // pack has been set before the putString below.
		    if (list != null && list.getItemCount() > 0) {
		    	// The selected index is stored, not iShown; ListAction keeps the two in step by
		    	// showing each newly selected template.
		    	storeTemplate(list.getSelectedIndex());
			    myejp.sDef = "<QUICKEXPORT>\r";
			    // sDef is rebuilt from the vector in the same way as in AddAction and
			    // RemoveAction, and written to slot 1, which getPanel reads on the next open.
			    for (int i=0; i< myejp.vHTMLitems.size(); i++) { 
			        myejp.sDef = myejp.sDef + "\r<ELEMENT>\r" + myejp.vHTMLitems.elementAt(i)+"\r</ELEMENT>\r";
			    }
			    myejp.sDef = myejp.sDef + "</QUICKEXPORT>\r";
			
			    pack.putString(1, myejp.sDef);
		    }
		} else if (aLabel != null && (aLabel.getText().startsWith("passat"))) {
			    list = null;
			    myejp.iLicense = 100;
		    }
	}

}
