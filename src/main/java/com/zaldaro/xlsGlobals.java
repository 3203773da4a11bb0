/*
 * Saves a Cumulus server's list of served catalogs to a text file and adds catalogs back from such
 * a list. getServerCatalogsAsString writes one line per catalog, holding the full name, the shared
 * flag and the published flag separated by tabs, and ends each line with \r.
 * saveServerCatalogsToFile writes that text to a file. AddServerCatalogsFromFile reads a file back
 * into the same \r-joined form for AddServerCatalogsFromString, which adds every listed catalog
 * not already served. bDialog chooses between message dialogs and console output, and bDebug turns
 * on progress messages.
 */
package com.zaldaro;

import com.canto.cumulus.Catalog;
import com.canto.cumulus.CatalogCollection;
import com.canto.cumulus.CumulusException;
import com.canto.cumulus.Server;
import com.canto.cumulus.ServerCatalog;
import com.canto.cumulus.ServerCatalogs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class xlsGlobals {
    
    // add catalogs to the server from the list read from the file fFile
    public void AddServerCatalogsFromFile(Server cuServer, File fFile, boolean bDebug, boolean bDialog) {
        // A missing file is ignored without any message.
        if (fFile.exists()) {
            try {
                FileReader fwIn = new FileReader(fFile);
                BufferedReader in = new BufferedReader(fwIn);   
                
                // The first line is read on its own so that the rejoined text has no leading \r.
                // If the file is empty, sFile stays null and the tokenizer in
                // AddServerCatalogsFromString throws, which is reported as an error.
                String sFile = in.readLine();
                String ss = "";
                while ((ss = in.readLine())!= null) sFile = sFile + "\r" + ss;
                
                in.close();
                AddServerCatalogsFromString(cuServer, sFile, bDebug, bDialog);
            } catch (IOException e) {
                if (bDialog) {
                    JOptionPane.showMessageDialog(null, "Error:" + e.getMessage());
                } else {
                    System.out.println("Error:" + e.getMessage());
                }
            }
        }
    }
    
    // take the list passed as parameter and add catalogs found to the current
    // server, and set the IsShared and IsPublishedToInternet accordingly
    public void AddServerCatalogsFromString(Server cuServer, String sFile, boolean bDebug, boolean bDialog){
        // The current catalog list is fetched once, before the loop, and is used for every
        // existence check.
        String s = getServerCatalogsAsString(cuServer, bDebug, bDialog);
        
        try {
            // StringTokenizer skips empty tokens, so blank lines never reach the loop body.
            StringTokenizer st = new StringTokenizer(sFile, "\r");
            while (st.hasMoreTokens()) {
                String ss = st.nextToken();
                StringTokenizer st2 = new StringTokenizer(ss, "\t");
                if (st2.hasMoreTokens()) {
                    String ssName = st2.nextToken();
                    // The comparison ignores case, and the first line needs startsWith because it
                    // has no \r before it.
                    if (!s.toLowerCase().startsWith(ssName.toLowerCase() + "\t") && s.toLowerCase().indexOf("\r" + ssName.toLowerCase() + "\t")<=-1) {
                        // the \r before and the \t after the name keep it from
                        // matching only part of another catalog name
                        
                        ServerCatalog cuServerCatalog = cuServer.getServerCatalogs().addServerCatalog(ssName);
                        if (bDebug) {
                            if (bDialog) {
                                JOptionPane.showMessageDialog(null, "Catalogs added:" + ssName);
                            } else {
                                System.out.println("Catalogs added:" + ssName);
                            }
                        }
                        
                        // The shared and published columns are optional. Only the text "true" sets
                        // a flag, and any other value leaves that flag as the server set it.
                        if (st2.hasMoreTokens()) {
                            ssName = st2.nextToken();
                            if (ssName.equalsIgnoreCase("true")) cuServerCatalog.setIsShared(true);
                        }
                        if (st2.hasMoreTokens()) {
                            ssName = st2.nextToken();
                            if (ssName.equalsIgnoreCase("true")) cuServerCatalog.setIsPublishedToInternet(true);
                        }
                    } else {
                        if (bDebug) {
                            if (bDialog) {
                                JOptionPane.showMessageDialog(null, "Catalogs exists:" + ssName);
                            } else {
                                System.out.println("Catalogs exists:" + ssName);
                            }
                        }
                    }
                    
                }
            }
        } catch (Exception e) {
            if (bDialog) {
                JOptionPane.showMessageDialog(null, "Error:" + e.getMessage());
            } else {
                System.out.println("Error:" + e.getMessage());
            }
        }
    }
    
    // save the list of served catalogs to a file
    // save collection name, sharing and internet settings to file
    public void saveServerCatalogsToFile(Server cuServer, File fFile, boolean bDebug, boolean bDialog) {
        // Any existing file is removed first and then recreated with the current list.
        if (fFile.exists()) fFile.delete();
        
        String s = getServerCatalogsAsString(cuServer, bDebug, bDialog);
        try {
            fFile.createNewFile();
            FileWriter fwOut = new FileWriter(fFile);
            fwOut.write(s);
            fwOut.flush();
            fwOut.close();
        } catch (IOException e) {
            if (bDialog) {
                JOptionPane.showMessageDialog(null, "Error:" + e.getMessage());
            } else {
                System.out.println("Error:" + e.getMessage());
            }
        }
    }
    
    
    /**
     * Each catalog is opened only to read its full name and is then closed. If an exception is
     * thrown before the name is appended, that catalog's line is just "\r", which
     * AddServerCatalogsFromString later skips as blank.
     */
    public String getServerCatalogsAsString(Server cuServer, boolean bDebug, boolean bDialog) {
        String s = "";
        ServerCatalogs cuServerCatalogs = cuServer.getServerCatalogs();
        int iCount = cuServerCatalogs.countServerCatalogs();
        if (bDebug) {
            if (bDialog) {
                JOptionPane.showMessageDialog(null, "Count Catalogs:" + iCount);
            } else {
                System.out.println("Count Catalogs:" + iCount);
            }
        }
        for (int i = 0; i < iCount; i++) {
            ServerCatalog cuServerCatalog = cuServerCatalogs.getServerCatalog(i);
            
            CatalogCollection cuCollection;
            try {
                cuCollection = cuServerCatalog.open();
                Catalog cuCatalog = cuCollection.getCatalog();
                // A finished line looks like "Photos\ttrue\tfalse\r".
                s = s + cuCatalog.getFullName();
                s = s + "\t" + cuServerCatalog.getIsShared();
                s = s + "\t" + cuServerCatalog.getIsPublishedToInternet();
                if (bDebug) {
                    if (bDialog) {
                        JOptionPane.showMessageDialog(null, "Catalog:" + cuCatalog.getFullName() + "  LAN:" + cuServerCatalog.getIsShared() + "  Web:" + cuServerCatalog.getIsPublishedToInternet());
                    } else {
                        System.out.println("Catalog:" + cuCatalog.getFullName() + "  LAN:" + cuServerCatalog.getIsShared() + "  Web:" + cuServerCatalog.getIsPublishedToInternet());
                    }
                }
                cuCollection.close();
            } catch (CumulusException e) {
                if (bDialog) {
                    JOptionPane.showMessageDialog(null, "Error:" + e.getMessage());
                } else {
                    System.out.println("Error:" + e.getMessage());
                }
            }
            // add an enter at the end of the line
            s = s + "\r";
        }
        return s;
    }
}
