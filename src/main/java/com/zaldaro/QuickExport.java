/*
 * Exports catalog records to paged HTML files built from template strings, and exports a category
 * tree into a single file. Templates hold <$name$> placeholders that makeItem fills per record,
 * either with field text or with relative links to files it writes into subfolders of the target
 * folder. _OutputToHTML first expands #CR#-style tokens and shorthand placeholders, then groups
 * items into rows of iColumns and pages of iRows*iColumns. Each page gets its own header and a
 * shared footer that carries page links. saveCategories walks the categories depth first through
 * getCategories, appending text to the file as it goes, and most errors become dialogs or error
 * text in the output rather than exceptions.
 */
package com.zaldaro;

import com.canto.cumulus.AssetReference;
import com.canto.cumulus.AssetReferencePart;
import com.canto.cumulus.Catalog;
import com.canto.cumulus.CatalogCollection;
import com.canto.cumulus.Categories;
import com.canto.cumulus.Category;
import com.canto.cumulus.CumulusException;
import com.canto.cumulus.Field;
import com.canto.cumulus.FieldDefinition;
import com.canto.cumulus.GUID;
import com.canto.cumulus.MultiCatalogCollection;
import com.canto.cumulus.Pixmap;
import com.canto.cumulus.Record;
import com.canto.cumulus.StringEnumList;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JWindow;

/**
 * The two string fields are read and written only by the accessors below; the export methods take
 * every setting as a parameter instead.
 */
public class QuickExport {
	protected String sTarget = "";
	protected String sSource = "";

	public QuickExport() {
		super();
	}

	public String getTarget() {
		return sTarget;
	}

	public String getSource() {
		return sSource;
	}

	public void setTarget(String string) {
		sTarget = string;
	}

	public void setSource(String string) {
		sSource = string;
	}

	/**
	 * Constructing with these arguments runs the whole HTML export at once; the no-argument
	 * constructor leaves the helper methods to be called separately.
	 */
	public QuickExport(MultiCatalogCollection mCol, String sHTMLExtension, String sHeader, String sItem, String sFooter,String sTargetFolder, int iRows, int iColumns,String sRowPref, String sRowSuf, String sColPref, String sColSuf) {
		super();
		__OutputToHTML(mCol, sHTMLExtension, sHeader, sItem, sFooter,sTargetFolder, iRows, iColumns, sRowPref, sRowSuf, sColPref, sColSuf);
	}

	/**
	 * If sTargetFolder is not an existing directory, a folder chooser opens at the current
	 * directory. A cancelled chooser (null) or any exception ends the call without exporting;
	 * otherwise the chosen path replaces sTargetFolder.
	 */
	public void __OutputToHTML(MultiCatalogCollection mCol, String sHTMLExtension, String sHeader, String sItem, String sFooter,String sTargetFolder, int iRows, int iColumns,String sRowPref, String sRowSuf, String sColPref, String sColSuf) {
		File f = null;
		try {
			f = new File(sTargetFolder);
			if ((!f.exists()) || (!f.isDirectory())) {
				f = getFolder("Select target-folder", ".");
			}
		} catch (Exception e) {
			f = null;
		}
		if (f != null) {
			sTargetFolder = f.getPath();
			_OutputToHTML(mCol, sHTMLExtension, sHeader, sItem, sFooter,sTargetFolder, iRows, iColumns, sRowPref, sRowSuf, sColPref, sColSuf);
		}
	}
	
	/**
	 * The folder chooser always opens here, and its path overwrites the sTargetFolder argument.
	 * All output goes into one file named "Categories" plus sHTMLExtension: the header replaces
	 * any old file, then each confirmed top-level subtree is appended. Text passes only through
	 * writeFileReplace, so #TAB#, #CR#, #LF# and #CRLF# expand but the <$...$> shorthands of
	 * _OutputToHTML do not.
	 */
	public void saveCategories(Categories cuCats, String sHTMLExtension, String sHeader, String sItem, String sFooter,String sTargetFolder, int iRows, int iColumns,String sRowPref, String sRowSuf, String sColPref, String sColSuf) {
		File f = null;
		try {
			f = getFolder("Select target-folder", ".");
		} catch (Exception e) {
			f = null;
		}
		if (f != null) {
			sTargetFolder = f.getPath();
			String sf = new File(f, "Categories" + sHTMLExtension).getPath();
			try {
				ProcessWindow pw= new ProcessWindow("QuickExport - Exporting", 400, 200, "Cancel", true);
				pw.setState(0, 0, "Start Export Categories", "Start Export\r\n");
				String sTree = "";
				writeFileReplace(sf, sHeader,true);
				for (int i = 0; i < cuCats.countCategories(); i++) {
					// Each top-level category needs a Yes in the confirm dialog; any other answer
					// skips just that category.
					if (JOptionPane.showConfirmDialog(null, "Export Main Category:" + cuCats.getCategory(i).getName()) == JOptionPane.YES_OPTION) {
						// A false return from setState stops the loop over the remaining top-level
						// categories.
						if (pw.setState(0, 0, cuCats.getCategory(i).getName(), cuCats.getCategory(i).getName() + "\r\n")) {
							// getCategories appends its own opening text to the file and returns
							// only the closing text still pending. That text is carried into the
							// next call so it is written before the next sibling's opening.
							sTree = getCategories(sf,pw,sTree, cuCats.getCategory(i), sHTMLExtension, sHeader, sItem, sFooter,sTargetFolder, iRows, iColumns, sRowPref, sRowSuf, sColPref, sColSuf);
						} else {
							break;
						}
					}
				}
				// The last pending closing text and the footer are appended together; bDelete
				// false keeps what was written so far.
				sTree = sTree + sFooter;
				writeFileReplace(sf, sTree, false);
				pw.setState(0, 0, "DONE", "DONE");
				pw.close(9999, "Close");
				pw = null;
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "QuickExport export categories, ERROR:" + e.getMessage(), "QuickExport", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/**
	 * Replaces each <$name$> with getCategoryField. The loop runs while a "<$" exists and the
	 * first "$>" lies more than two characters after it, so the name is never empty: "<$name$>"
	 * has "$>" at 6 > 0+2 and is replaced, while "<$$>" has "$>" at 2 and stops the loop.
	 */
	public String getCategoryFields(String s, Category cuCat) {
			while((s.indexOf("<$")>-1)&&(s.indexOf("$>")>(s.indexOf("<$")+2))){
				s = s.substring(0,s.indexOf("<$")) + getCategoryField(s.substring(s.indexOf("<$") + 2, s.indexOf("$>")),cuCat) + s.substring(s.indexOf("$>") + 2);
			}
		return s;
	}
	
	/**
	 * "name" or "category name" and "path" or "category path" match in any case; any other text is
	 * looked up as a category field and rendered with toString. Only CumulusException is turned
	 * into error text; other exceptions reach the caller.
	 */
	public String getCategoryField(String sField, Category cuCat) {
		String s = "";
		try {
			if ((sField.equalsIgnoreCase("name"))||(sField.equalsIgnoreCase("category name"))){
				s = cuCat.getName();
			} else if ((sField.equalsIgnoreCase("path"))||(sField.equalsIgnoreCase("category path"))){
				s = getCategoriePath(cuCat);
			} else {
				s = cuCat.getFields().getField(sField).toString();
			}
		} catch (CumulusException e) {
			s = "Error CategoryField:" + sField + ":" + e.getMessage();
		}
		return s;
	}
	
	/**
	 * Appends the indent, the row prefix with category fields and the category's record lines,
	 * writes them to the file, then clears sTree. Each child receives the previous child's
	 * returned closing text as its starting sTree, so that text is written just before the child's
	 * own opening. For A with children B and C, the file gets A-open, B-open, then B-close with
	 * C-open, and C-close plus A-close is returned for the caller to write.
	 */
	public String getCategories(String sf,ProcessWindow pw, String sTree, Category cuCat, String sHTMLExtension, String sHeader, String sItem, String sFooter,String sTargetFolder, int iRows, int iColumns,String sRowPref, String sRowSuf, String sColPref, String sColSuf) {
		Categories cuCats;
		cuCats = cuCat.getSubCategories();
		sTree = sTree + getLineTAB(cuCat, "#TAB#") + getCategoryFields(sRowPref,cuCat)  + getCategorie(pw,cuCat, sHTMLExtension, sHeader, sItem, sFooter,sTargetFolder, iRows, iColumns, sRowPref, sRowSuf, sColPref, sColSuf);
		writeFileReplace(sf,sTree, false);
		sTree = "";
		for (int i = 0; i < cuCats.countCategories(); i++) {
			if (pw.setState(0, 0, cuCats.getCategory(i).getName(), cuCats.getCategory(i).getName() + "\r\n")) {
				sTree = getCategories(sf, pw, sTree, cuCats.getCategory(i), sHTMLExtension, sHeader, sItem, sFooter,sTargetFolder,iRows, iColumns, sRowPref, sRowSuf, sColPref, sColSuf);
			} else {
				break;
			}
		}
		sTree = sTree + getLineTAB(cuCat, "#TAB#") + getCategoryFields(sRowSuf,cuCat) ; 
		return sTree;
	}
	
	/**
	 * Repeats sTab once per category level. For example, level 2 with "#TAB#" gives "#TAB##TAB#",
	 * which writeFileReplace later turns into two tab characters.
	 */
	public String getLineTAB(Category cuCat,String sTab) {
		String s = "";
		for (int i = 0; i < cuCat.getLevel(); i++) {
			s = s + sTab;
		}
		return s;
	}
	/**
	 * Walks parent links up to the root and prepends each name with "/". For example, "Sub" under
	 * "Main" gives "Main/Sub".
	 */
	public String getCategoriePath(Category cuCat) {
		Category cat = cuCat;
		String s = cat.getName();
		while(cat.getParentCategory()!=null) {
			cat = cat.getParentCategory();
			s=cat.getName() + "/" + s ;
		}
		return s;
	}
	
	/**
	 * Records are queried only when the row prefix, the row suffix or the item template is not
	 * blank. Each record line gets one more #TAB# than the category's indent. The column prefix
	 * and suffix also pass through makeItem, so they may hold placeholders.
	 */
	public String getCategorie(ProcessWindow pw,Category cuCat, String sHTMLExtension, String sHeader, String sItem, String sFooter,String sTargetFolder, int iRows, int iColumns,String sRowPref, String sRowSuf, String sColPref, String sColSuf) {	 
		String sResult = "";
		if ((!sRowPref.trim().equals(""))||(!sRowSuf.trim().equals(""))||(!sItem.trim().equals(""))){
			int[] iIDList = new int[1];
			iIDList[0] = cuCat.getID();
			try {
				// The search runs on a clone, so the category's own collection is not changed by
				// findMatchingRecords.
				CatalogCollection cuCatCol = cuCat.getCatalogCollection().cloneCatalogCollection();
				cuCatCol.findMatchingRecords(iIDList);
				int k = cuCatCol.getRecords().countRecords();
				for (int i = 0; i < k; i++) {
					Record cuRecord = cuCatCol.getRecords().getRecord(i);
					// A false return from setState ends the record loop early; the lines gathered
					// so far are still returned.
					if (!pw.setState(0, 0, cuRecord.toString(), "rec:" + cuRecord.toString() + "\r\n"))
						break;
					if (!sColPref.trim().equalsIgnoreCase("")) {
						sResult = sResult+ getLineTAB(cuCat, "#TAB#") + "#TAB#" + makeItem(cuRecord, sColPref, sTargetFolder);
					}
					if (!sItem.trim().equalsIgnoreCase("")) {
						sResult = sResult+ getLineTAB(cuCat, "#TAB#") + "#TAB#" + makeItem(cuRecord, sItem, sTargetFolder);
					}
					if (!sColSuf.trim().equalsIgnoreCase("")) {
						sResult = sResult+ getLineTAB(cuCat, "#TAB#") + "#TAB#" + makeItem(cuRecord, sColSuf, sTargetFolder);
					}
					cuRecord = null;
				}
				cuCatCol.close();
				cuCatCol = null;
			} catch (Exception e) {
				// Any failure during the query is appended to the returned text as an error line
				// instead of being thrown.
				sResult = sResult+ "Error getCategorie Records:" + e.getMessage();
			}
		}
		// Garbage collection and finalization are requested after every category, even when no
		// records were queried.
		System.gc();
		System.runFinalization();
		return sResult;
	}
	
	
	/**
	 * Replaces every occurrence, scanning again from the start after each replacement. For
	 * example, "a#TAB#b" with "#TAB#" and a tab gives "a", tab, "b". The whole-string and index-0
	 * branches give the same result as the general substring branch. On an exception, a dialog is
	 * shown and the partly replaced string is returned.
	 */
	public String myReplace(String sIn,String sSearch, String sBy) {
		String sResult = sIn;
		int c = 0;
		try {
			c = sResult.indexOf(sSearch);
			while(c > -1) {
				if (sResult.equals(sSearch)){
					sResult = sBy;
				} else if (c == 0) {
					sResult = sBy + sResult.substring(sSearch.length());
				} else {
					sResult = sResult.substring(0,c) + sBy + sResult.substring(c + sSearch.length());
				} 
				c = sResult.indexOf(sSearch);
			}
		} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Replace, ERROR:" + e.toString(),"Output to HTML", JOptionPane.INFORMATION_MESSAGE);
		}
		return sResult;
	}

	/**
	 * Applies the pairs in index order, so later pairs see the output of earlier ones. The loop is
	 * bounded by sBy.length, so sSearch must be at least that long. An empty input comes back
	 * unchanged.
	 */
	public String myReplaceAll(String sIn,String[] sSearch, String[] sBy) {
		String sResult = sIn;
		if (!sIn.equals("")){
			for (int i = 0; i <sBy.length; i++) {
				sResult = myReplace(sResult, sSearch[i] , sBy[i]);
			}
		}
		return sResult;
	}

	private void _OutputToHTML(MultiCatalogCollection mCol, String sHTMLExtension, String sHeader, String sItem, String sFooter,String sTargetFolder, int iRows, int iColumns,String sRowPref, String sRowSuf, String sColPref, String sColSuf) {
		ProcessWindow pw= new ProcessWindow("QuickExport - Exporting", 400, 200, "Cancel", true);
		try {
			// Pairs match by index. The four #..# tokens become CR, LF, CRLF and tab.
			// <$PreviewLink$> becomes a link whose target is a <$pixel#...$> conversion.
			// <$Thumbnail$> becomes an img tag around <$Thumbnail#128$>. The navigation bar
			// shorthand becomes <$navigation$>, which makeFooter fills.
			String[] sSearch = {"#CR#","#LF#","#CRLF#","#TAB#","<$/PreviewLink$>","<$PreviewLink$>","<$navigationBar(Previous, Next)$>","<$Thumbnail$>"} ;
			String[] sBy = {"\r","\n","\r\n","\t","</a>","<a href='<$pixel#JPEGQuality=10 Format=JPEG Resolution=72.0$>'>","<$navigation$>","<img src='<$Thumbnail#128$>'>"};

			sRowPref = myReplaceAll(sRowPref, sSearch, sBy);
			sRowSuf = myReplaceAll(sRowSuf, sSearch, sBy);
			sColPref = myReplaceAll(sColPref, sSearch, sBy);
			sColSuf = myReplaceAll(sColSuf, sSearch, sBy);
			sHeader = myReplaceAll(sHeader, sSearch, sBy);
			sItem = myReplaceAll(sItem, sSearch, sBy);
			// The footer is expanded before makeFooter runs, so the navigation bar shorthand has
			// already become <$navigation$>.
			sFooter = myReplaceAll(sFooter, sSearch, sBy);
			String sItems = "";
			int iCountRecords = mCol.countRecords();
			// "output" is the file base name when there are no records; otherwise the first
			// record's catalog name is used.
			String sColName = "output";
			if (iCountRecords > 0) {
				Record record = mCol.getRecord(0);
				sColName = record.getCatalogCollection().getCatalog().getName();
			}

			// A dot after position 0 splits the value. For example, "gallery.html" gives base name
			// "gallery" and extension ".html", while ".htm" has its dot at 0 and is kept whole as
			// the extension.
			if (sHTMLExtension.indexOf(".")> 0){
				sColName = sHTMLExtension.substring(0,sHTMLExtension.indexOf("."));
				sHTMLExtension = sHTMLExtension.substring(sHTMLExtension.indexOf("."));
			}
			
			int iCountPages = 0;
			// Rounds the page count up. For example, 25 records with 4 rows × 3 columns gives
			// 25/12 = 2, and 2*12 = 24 < 25, so 3 pages. A zero row or column count throws
			// ArithmeticException, which the catch below reports.
			int iPages = iCountRecords / (iRows * iColumns); 
			if ((iPages * iRows * iColumns) < iCountRecords) 
				iPages = iPages + 1;
			// The footer is built once and reused unchanged on every page.
			sFooter = makeFooter(sColName, sHTMLExtension, sFooter, iPages);
			pw.setState(iCountRecords, 0, "Start Export", "Start Export\r\n");
			for (int i = 0; i < iCountRecords; i++) {
				// A row starts whenever i is a multiple of iColumns. For example, with 3 columns
				// the row prefix goes before items 0, 3 and 6.
				if (((i / iColumns) * iColumns) == i) {
					sItems = sItems + sRowPref;
				}
				sItems = sItems + sColPref + makeItem(mCol.getRecord(i),sItem, sTargetFolder) + sColSuf;
				// The row suffix follows every iColumns-th item, so a partly filled last row gets
				// no suffix.
				if ((((i + 1) / iColumns) * iColumns) == (i + 1)) {
					sItems = sItems + sRowSuf;
				}
				// When the page is full, it is written as base name plus page number plus
				// extension, for example "gallery2.html", and the item buffer is reset.
				if ((((i + 1) / (iColumns * iRows)) * (iColumns * iRows)) == (i + 1)) {
					iCountPages = iCountPages + 1;
					writeFile(sTargetFolder + "/" + sColName + iCountPages + sHTMLExtension, makeHeader(sColName, sHeader, iCountPages) + sItems + sFooter);
					sItems = "";
				} 
				// A false return from setState stops the export; the items gathered so far are
				// still written below.
				if (!pw.setState(iCountRecords, (i+1),mCol.getRecord(i).toString(), mCol.getRecord(i).toString() + "\r\n"))
					break;
			}
			// Leftover items become one more page. If no page filled up, a single page 1 is
			// written even for zero records.
			if (iCountPages > 0) {
				if (!sItems.equals("")){
					iCountPages = iCountPages + 1;
					writeFile(sTargetFolder + "/" + sColName + iCountPages + sHTMLExtension, makeHeader(sColName, sHeader, iCountPages) + sItems + sFooter);
				}
			} else {
				writeFile(sTargetFolder + "/" + sColName + 1 + sHTMLExtension, makeHeader(sColName, sHeader,1) + sItems + sFooter);
			}
			pw.setState(0,0, "DONE", "DONE");
			pw.close(9999,"Stop");
			 pw = null;
		} catch (Exception e) {
			// The error is shown in a dialog and in the progress window before the window is
			// closed.
			JOptionPane.showMessageDialog(null, "_QuickExport, ERROR:" + e.toString(), "QuickExport", JOptionPane.INFORMATION_MESSAGE);
			pw.setState(0,0, "ERROR", "ERROR-" + e.toString());
			pw.close(9999,"Stop");
			 pw = null;
		}
	}

	/**
	 * The page list starts with "page(s):&nbsp;". One page gives a plain "1"; otherwise there is a
	 * link per page, so 3 pages of "gallery" with ".html" link gallery1.html to gallery3.html. The
	 * base name passes through textToHTML. Only the first <$navigation$> (14 characters) is
	 * replaced.
	 */
	public String makeFooter(String sName, String sHTML, String sFooter,int iPages) {
		sName = textToHTML(sName);
		String s = "page(s):&nbsp;";
		if (iPages == 1) {
			s = s + "1";
		} else {
			for (int i = 1; i < iPages + 1 ; i++) {
				s = s + "<a href='" + sName + i + sHTML + "'>" + i + "</a>&nbsp;";
			}
		}
		if (sFooter.indexOf("<$navigation$>") > -1) {
			sFooter = sFooter.substring(0, sFooter.indexOf("<$navigation$>")) + s
					+ sFooter.substring(sFooter.indexOf("<$navigation$>") + 14);
		}
		return sFooter;
	}

	/**
	 * The first <$filename$> (12 characters, matched in any case) is removed without a substitute.
	 * The first exact <$page$> (8 characters) becomes name-page, for example "gallery-2".
	 */
	public String makeHeader(String sName, String sHeader, int iPage) {
		if (sHeader.toLowerCase().indexOf("<$filename$>") > -1) {
			sHeader = sHeader.substring(0, sHeader.toLowerCase().indexOf("<$filename$>"))
				+ sHeader.substring(sHeader.toLowerCase().indexOf("<$filename$>") + 12);
		}
		if (sHeader.indexOf("<$page$>") > -1) {
			sHeader = sHeader.substring(0, sHeader.indexOf("<$page$>")) + sName + "-" + iPage
					+ sHeader.substring(sHeader.indexOf("<$page$>") + 8);
		}
		return sHeader ;
	}

	/**
	 * Each pass takes the text between the first "<$" and the first "$>" as a name, resolves it to
	 * s and splices s in place, until no "<$" remains. The name's prefix selects the branch:
	 * assetfile, pixel, helios, opi, catalogname, or a field name. sCat carries joined category
	 * names from the lookup step to the no-field step of the same pass. On an exception, a dialog
	 * is shown and the partly filled item is returned.
	 */
	public String makeItem(Record cuRecord, String sItem, String sTargetFolder) {
		try {
			String sCat = "";
			while (sItem.indexOf("<$") > -1) {
				String s = "";
				String sFieldName = sItem.substring(sItem.indexOf("<$") + 2, sItem.indexOf("$>"));
				// The asset is copied into the image subfolder and linked as "image/" plus the
				// encoded file name. A watermark is applied only when "#watermark(" appears after
				// position 0 and the copy ends in .jpg. Its argument is the text after
				// "#watermark(" minus the final character, so "assetfile#watermark(abc,10)" gives
				// "abc,10".
				if (sFieldName.toLowerCase().startsWith("assetfile")) {
					File fFolder = new File(sTargetFolder + "/image");
					if ((!fFolder.exists()) || (!fFolder.isDirectory())) {
						fFolder.mkdir();
					}
					try {
						File fFile = cuRecord.copyAssetTo(fFolder);
						s = "image/" + textToHTML(fFile.getName());
						try {
							if ((sFieldName.toLowerCase().indexOf("#watermark(") > 0)&&(fFile.getName().toLowerCase().endsWith(".jpg"))) {
								String sParam2 = sFieldName.substring(sFieldName.toLowerCase().indexOf("#watermark(") + 11,sFieldName.length() - 1);
								Watermark myMark = new Watermark();
								myMark.addWatermarkToFile2(fFile , fFile, sParam2, ",");
							}
						} catch (Exception e) {
							s = "watermark-error-" + e.toString();
						}
					} catch (Exception e) {
						s = e.toString();
					}
				} else if (sFieldName.toLowerCase().startsWith("pixel")) {
					String sParam2 = "";
					if (sFieldName.toLowerCase().indexOf("#watermark(") > 0) {
						sParam2 = sFieldName.substring(sFieldName.toLowerCase().indexOf("#watermark(") + 11,
								sFieldName.length() - 1);
						sFieldName = sFieldName.substring(0, sFieldName.toLowerCase().indexOf("#watermark("));
					}
					StringTokenizer st = new StringTokenizer(sFieldName, "#");
					String sParam = st.nextToken();
					sParam = st.nextToken();
					String sName = cuRecord.getCatalogCollection().getCatalog().getName() + "_"
							+ Integer.toString(cuRecord.getID());
					File fFolder = new File(sTargetFolder + "/pixel");
					if ((!fFolder.exists()) || (!fFolder.isDirectory())) {
						fFolder.mkdir();
					}
					try {
						File fFile = cuRecord.convertAsset(fFolder, makeConvert(cuRecord, sParam),
								GUID.UID_AS_PIXEL_CONVERTER);
						// The converted file is renamed to catalog name, "_", record ID and
						// ".jpg". fFile is then pointed at that name for the link and the
						// watermark step.
						sName = sName + ".jpg";
						fFile.renameTo(new File(fFile.getParentFile().getCanonicalPath() + "/" + sName));
						fFile = new File(fFile.getParentFile(), sName);
						s = "pixel/" + textToHTML(sName);
						try {
							if ((sParam2.length() > 0)&&(fFile.getName().toLowerCase().endsWith(".jpg"))) {
								Watermark myMark = new Watermark();
								myMark.addWatermarkToFile2(fFile , fFile, sParam2, ",");
							}
						} catch (Exception e) {
							s = "watermark-error-" + e.toString();
						}
					} catch (Exception e) {
						s = e.toString();
					}
				} else if (sFieldName.toLowerCase().startsWith("helios")) {
					String sParam2 = "";
					if (sFieldName.toLowerCase().indexOf("#watermark(") > 0) {
						sParam2 = sFieldName.substring(sFieldName.toLowerCase().indexOf("#watermark(") + 11,
								sFieldName.length() - 1);
						sFieldName = sFieldName.substring(0, sFieldName.toLowerCase().indexOf("#watermark("));
					}
					StringTokenizer st = new StringTokenizer(sFieldName, "#");
					String sParam = st.nextToken();
					sParam = st.nextToken();
					File fFolder = new File(sTargetFolder + "/helios");
					if ((!fFolder.exists()) || (!fFolder.isDirectory())) {
						fFolder.mkdir();
					}
					try {
						File fFile = cuRecord.convertAsset(fFolder, makeConvert(cuRecord, sParam),
								new GUID("{C69AA321-68D2-11d6-B650-0050BAEBA6C7}"));
						s = "helios/" + textToHTML(fFile.getName());
						try {
							if ((sParam2.length() > 0)&&(fFile.getName().toLowerCase().endsWith(".jpg"))) {
								Watermark myMark = new Watermark();
								myMark.addWatermarkToFile2(fFile , fFile, sParam2, ",");
							}
						} catch (Exception e) {
							s = "watermark-error-" + e.toString();
						}
					} catch (Exception e) {
						s = e.toString();
					}
				} else if (sFieldName.toLowerCase().startsWith("opi")) {
					String sParam2 ="";
					if (sFieldName.toLowerCase().indexOf("#watermark(") > 0) {
						sParam2 = sFieldName.substring(sFieldName.toLowerCase().indexOf("#watermark(") + 11,
								sFieldName.length() - 1);
						sFieldName = sFieldName.substring(0, sFieldName.toLowerCase().indexOf("#watermark("));
					}
					StringTokenizer st = new StringTokenizer(sFieldName, "#");
					String sParam = st.nextToken();
					sParam = st.nextToken();
					File fFolder = new File(sTargetFolder + "/opi");
					if ((!fFolder.exists()) || (!fFolder.isDirectory())) {
						fFolder.mkdir();
					}
					try {
						// Any conversion parameter containing "hi" in any case selects "GetHiRes";
						// anything else selects "GetLowRes".
						if (sParam.toLowerCase().indexOf("hi")>-1){
							sParam = "GetHiRes";
						} else {
							sParam = "GetLowRes";
						}
						File fFile = cuRecord.convertAsset(fFolder, sParam, GUID.UID_AS_OPI);
						s = "opi/" + textToHTML(fFile.getName());
						try {
							if ((sParam2.length() > 0)&&(fFile.getName().toLowerCase().endsWith(".jpg"))) {
								Watermark myMark = new Watermark();
								myMark.addWatermarkToFile2(fFile , fFile, sParam2, ",");
							}
						} catch (Exception e) {
							s = "watermark-error-" + e.toString();
						}
					} catch (Exception e) {
						s = e.toString();
					}
				} else if (sFieldName.equalsIgnoreCase("catalogname")) {
					s = cuRecord.getCatalogCollection().getCatalog().getName();
				} else {
					// The name may carry "#size". A non-numeric size makes parseInt throw into the
					// outer catch, and an absent size stays 0.
					StringTokenizer st = new StringTokenizer(sFieldName, "#");
					sFieldName = st.nextToken();
					int iSize = 0;
					if (st.hasMoreTokens()) {
						iSize = Integer.parseInt(st.nextToken());
					}
					Field cuField = null;
					try {
						// Braced names are read as field GUIDs, and the fixed names map to
						// built-in record field IDs. Any lookup failure leaves cuField null, so s
						// stays empty unless category text was collected.
						if (sFieldName.startsWith("{") && (sFieldName.endsWith("}"))) {
							GUID g = new GUID(sFieldName);
							cuField = cuRecord.getFields().getFieldByID(g);
						} else if (sFieldName.equalsIgnoreCase("thumbnail")) {
							cuField = cuRecord.getFields().getFieldByID(GUID.UID_REC_THUMBNAIL);
						} else if (sFieldName.equalsIgnoreCase("thumbnail2")) {
							cuField = cuRecord.getFields().getFieldByID(GUID.UID_REC_THUMBNAIL);
						} else if (sFieldName.equalsIgnoreCase("record name")) {
							cuField = cuRecord.getFields().getFieldByID(GUID.UID_REC_RECORD_NAME);
						} else if (sFieldName.equalsIgnoreCase("file format")) {
							cuField = cuRecord.getFields().getFieldByID(GUID.UID_REC_FORMAT);
						} else if (sFieldName.equalsIgnoreCase("volume name")) {
							cuField = cuRecord.getFields().getFieldByID(GUID.UID_REC_VOLUME_NAME);
						} else if (sFieldName.equalsIgnoreCase("folder name")) {
							cuField = cuRecord.getFields().getFieldByID(GUID.UID_REC_FOLDER_NAME);
						} else if (sFieldName.equalsIgnoreCase("asset modification date")) {
							cuField = cuRecord.getFields().getFieldByID(GUID.UID_REC_ASSET_MODIFICATION_DATE);
						} else if (sFieldName.equalsIgnoreCase("asset creation date")) {
							cuField = cuRecord.getFields().getFieldByID(GUID.UID_REC_ASSET_CREATION_DATE);
						} else if (sFieldName.equalsIgnoreCase("notes")) {
							cuField = cuRecord.getFields().getFieldByID(GUID.UID_REC_NOTES);
						} else if (sFieldName.toLowerCase().startsWith("assetreference")) {
							cuField = null;
							AssetReference ar = cuRecord.getAssetReference();
							AssetReferencePart arp = null;
							if (ar != null) {
								if (sFieldName.toLowerCase().endsWith("win")) {
									arp = ar.getPart(GUID.UID_AS_WIN_FILE);
								} else if (sFieldName.toLowerCase().endsWith("unix")) {
									arp = ar.getPart(GUID.UID_AS_UNIX_FILE);
								} else if (sFieldName.toLowerCase().endsWith("mac")) {
									arp = ar.getPart(GUID.UID_AS_MAC_FILE);
								} else if (sFieldName.toLowerCase().endsWith("url")) {
									arp = ar.getPart(GUID.UID_AS_URL);
								} else if (sFieldName.toLowerCase().endsWith("vault")) {
									arp = ar.getPart(GUID.UID_AS_VAULT);
								} else if (sFieldName.toLowerCase().endsWith("zip")) {
									arp = ar.getPart(GUID.UID_AS_ZIP);
								} else {
									if (ar.countParts() > 0) {
										arp = ar.getPart(0);
									}
								}
								if (arp != null) {
									s = arp.getDisplayString();
								}
							}
						} else if (sFieldName.equalsIgnoreCase("categories")) {
							Categories cuCats = cuRecord.getCategories();
							for (int ii = 0; ii < cuCats.countCategories(); ii++) {
								if (sCat.equals("")) {
									sCat = cuCats.getCategory(ii).getName();
								} else {
									sCat = sCat + "," + cuCats.getCategory(ii).getName();
								}
							}
							cuField = null;
						} else {
							cuField = cuRecord.getFields().getField(sFieldName);
						}
					} catch (Exception e) {
						cuField = null;
					}
					// A field is rendered only when it has a value and its definition is found in
					// the catalog's record layout. The switch on the type code casts the value as
					// shown in each case.
					if ((cuField != null)&&(cuField.getHasValue())) {
						Catalog cuCatalog = cuRecord.getCatalogCollection().getCatalog();
						FieldDefinition cuFieldDef = cuCatalog.getRecordLayout().getFieldDefinitions()
								.getFieldDefinitionByID(cuField.getFieldUID());
						if (cuFieldDef != null) {
							switch (cuFieldDef.getFieldType()) { 
							case 0:
								// The array names are swapped: sSearch holds the real CR, LF and
								// tab, and these become #CR#, #LF# and #TAB#. writeFile in
								// _OutputToHTML keeps these tokens as literal text, while
								// writeFileReplace in the category export turns them back into
								// characters.
								if (cuField.getHasValue()) {
									s = (String) cuField.getValue();
									String[] sBy = {"#CR#","#LF#","#TAB#"} ;
									String[] sSearch = {"\r","\n","\t"};
									s = myReplaceAll(s, sSearch, sBy);
								}
								break;
							case 1:
								if (cuField.getHasValue()) {
									Boolean b = (Boolean) cuField.getValue();
									s = b.toString();
								}
								break;
							case 2:
								if (cuField.getHasValue()) {
									Integer b = (Integer) cuField.getValue();
									s = b.toString();
								}
								break;
							case 3:
								if (cuField.getHasValue()) {
									Double b = (Double) cuField.getValue();
									s = b.toString();
								}
								break;
							case 4:
								if (cuField.getHasValue()) {
									Date b = (Date) cuField.getValue();
									s = b.toString();
								}
								break;
							case 5:
								break;
							case 6:
								// For "thumbnail2", the file is named after the asset name with
								// its extension swapped to .jpg and filtered by checkFileName, so
								// "My Photo.tif" becomes "My_Photo.jpg". The record ID is used
								// when there is no asset name. Other thumbnail names use catalog
								// name, "_", record ID and ".jpg". iSize is passed through to
								// saveTHUMBNAIL.
								String sName = "";
								if (sFieldName.equalsIgnoreCase("thumbnail2")){
									sName = Integer.toString(cuRecord.getID());
									Field cuField2 = cuRecord.getFields().getFieldByID(GUID.UID_REC_ASSET_NAME);
									if (cuField2.getHasValue()) {
										sName = (String)cuField2.getValue();
									}
									if (sName.lastIndexOf(".") > -1) {
										sName = sName.substring(0, sName.lastIndexOf(".")) + ".jpg";
									} else {
										sName = sName + ".jpg";
									}
									sName = checkFileName(sName);
								} else {
									sName = cuRecord.getCatalogCollection().getCatalog().getName() + "_"
											+ Integer.toString(cuRecord.getID()) + ".jpg";
								}
								File fFolder = new File(sTargetFolder + "/thumbnail");
								if ((!fFolder.exists()) || (!fFolder.isDirectory())) {
									fFolder.mkdir();
								}
								saveTHUMBNAIL(fFolder, sName, cuField, iSize);
								s = "thumbnail/" + textToHTML(sName);
								break;
							case 7:
								// The integer value is looked up as an ID in the field
								// definition's string list.
								if (cuField.getHasValue()){
									Integer ii = (Integer) cuField.getValue();
									s = getFieldListString(cuFieldDef, ii.intValue());
								}
								break;
							case 8:
								s = sFieldName;
								break;
							default:
								s = sFieldName;
								break;
							}
						}
					} else {
						// When no field was found, the collected category text is used once and
						// then cleared.
						if (!sCat.equals("")) {
							s = sCat;
							sCat = "";
						}
					}
				}
				// Everything from the first "<$" to the first "$>" inclusive is replaced. For
				// example, "<p><$Record Name$></p>" becomes "<p>" plus the record name plus
				// "</p>".
				sItem = sItem.substring(0, sItem.indexOf("<$")) + s + sItem.substring(sItem.indexOf("$>") + 2);
			}
			return sItem;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "QuickExport-item, ERROR:" + e.toString(), "QuickExport", JOptionPane.INFORMATION_MESSAGE);
		}
		return sItem;
	}

	/**
	 * Max limits are resolved first, and the min pass then runs on that result; each pass turns
	 * its keys into plain Width= and Height= entries.
	 */
	public String makeConvert(Record cuRecord, String sParam) {
		String sResult = makeConvertMax(cuRecord, sParam);
		sResult = makeConvertMin(cuRecord, sResult);
		return sResult;
	}
 
	/**
	 * Example: "Format=JPEG MaxWidth=200" on an 800×600 record. The key becomes " Width=#IMAXW# ",
	 * iMaxW is 200 and iMaxH stays 999999, so fW = 800/200 = 4 > fH. That gives iMaxH = 600/4 =
	 * 150 and the result "Format=JPEG  Width=200  Height=150". The side with the larger ratio sets
	 * the scale, so aspect is kept. Without a record, 200×120 is assumed.
	 */
	public String makeConvertMax(Record cuRecord, String sParam) {
		String sResult = sParam;
		// 999999 means no limit; a value below 1 also resets to it, and both limits at 999999
		// leave the text unchanged.
		int iMaxH = 999999;
		int iMaxW = 999999;
		try {
			if (sResult.indexOf("MaxHeight=") > -1) {
				try {
					int i = sResult.indexOf("MaxHeight=");
					String ss = sResult.substring(0, i);
					String s = sResult.substring(i+10) + " Height=#IMAXH# ";
					String sss = s.substring(0,s.indexOf(" "));
					s = s.substring(s.indexOf(" "));
					iMaxH = Integer.parseInt(sss);
					if (iMaxH<1) iMaxH = 999999;
					sResult = ss + s;
				} catch (Exception e){
					// A bad number restores the original parameter text, which also undoes an
					// earlier MaxHeight rewrite.
					sResult = sParam;
				}
			}
			if (sResult.indexOf("MaxWidth=") > -1) {
				try {
					int i = sResult.indexOf("MaxWidth=");
					String ss = sResult.substring(0, i);
					String s = sResult.substring(i+9) + " Width=#IMAXW# ";
					String sss = s.substring(0,s.indexOf(" "));
					s = s.substring(s.indexOf(" "));
					iMaxW = Integer.parseInt(sss);
					if (iMaxW<1) iMaxW = 999999;
					sResult = ss + s;
				}catch (Exception e){
					sResult = sParam;
				}
			}

			if ((iMaxH<999999)||(iMaxW<999999)){
				Integer iH = 200;
				Integer iW = 120;
				if (cuRecord != null) {
					iH = (Integer) cuRecord.getFields().getField("Vertical Pixels").getValue();
					iW = (Integer) cuRecord.getFields().getField("Horizontal Pixels").getValue();
				}
				float fH = iH.floatValue() / iMaxH;
				float fW = iW.floatValue() / iMaxW;
				if (fW<=fH) {
					iMaxW = (int) (iW.floatValue() / fH);
				} else {
					iMaxH = (int) (iH.floatValue() / fW);
				}
				sResult = " " + sResult + " ";
				if (sResult.indexOf("Width=#IMAXW#")>-1) {
					sResult=sResult.substring(0,sResult.indexOf("Width=#IMAXW#")) + "Width=" +  iMaxW + sResult.substring(sResult.indexOf("Width=#IMAXW#") + 13);
				} else {
					sResult = sResult +  " Width=" + iMaxW + " ";
				}
				if (sResult.indexOf("Height=#IMAXH#")>-1) {
					sResult=sResult.substring(0,sResult.indexOf("Height=#IMAXH#")) + "Height=" +  iMaxH + sResult.substring(sResult.indexOf("Height=#IMAXH#") + 14);
				} else {
					sResult = sResult +  " Height=" + iMaxH   + " ";
				}
				sResult= sResult.trim();
			} 
			return sResult;
		} catch (Exception e) {
			sResult = " " + sParam + " ";
			if (sResult.indexOf("MaxHeight=")>-1) {
				sResult=sResult.substring(0,sResult.indexOf("MaxHeight=")) + "Height=" +  "128" + sResult.substring(sResult.indexOf("MaxHeight=") + 10);
			}
			if (sResult.indexOf("MaxWidth=")>-1) {
				sResult=sResult.substring(0,sResult.indexOf("MaxWidth=")) + "Width=" +  "128" + sResult.substring(sResult.indexOf("MaxWidth=") + 9);
			}
			sResult= sResult.trim();
			JOptionPane.showMessageDialog(null, "makeConvertMax\r\n\r\nin:"+ sParam + "\r\n\r\nout:" + sResult + "\r\n\r\nERROR:"+e.toString());
			return sResult;
		}
	}

	/**
	 * Mirrors makeConvertMax, but the side with the smaller ratio sets the scale so both minimums
	 * are met. Example: MinHeight=300 on an 800×600 record gives fH = 2 and fW = 800, so iMinW =
	 * 800/2 = 400, producing Width=400 and Height=300. Without a record, the sizes are the
	 * minimums themselves. A value of 1 means no minimum.
	 */
	public String makeConvertMin(Record cuRecord, String sParam) {
		String sResult = sParam;
		int iMinH = 1;
		int iMinW = 1;
		try {
			if (sResult.indexOf("MinHeight=") > -1) {
				try {
					int i = sResult.indexOf("MinHeight=");
					String ss = sResult.substring(0, i);
					String s = sResult.substring(i+10) + " Height=#IMINH# ";
					String sss = s.substring(0,s.indexOf(" "));
					s = s.substring(s.indexOf(" "));
					iMinH = Integer.parseInt(sss);
					if (iMinH<1) iMinH = 1;
					sResult = ss + s;
				} catch (Exception e){
					sResult = sParam;
				}
			}
			if (sResult.indexOf("MinWidth=") > -1) {
				try {
					int i = sResult.indexOf("MinWidth=");
					String ss = sResult.substring(0, i);
					String s = sResult.substring(i+9) + " Width=#IMINW# ";
					String sss = s.substring(0,s.indexOf(" "));
					s = s.substring(s.indexOf(" "));
					iMinW = Integer.parseInt(sss);
					if (iMinW<1) iMinW = 1;
					sResult = ss + s;
				}catch (Exception e){
					sResult = sParam;
				}
			}
			if ((iMinH>1)||(iMinW>1)){
				Integer iH = iMinH;
				Integer iW = iMinW;
				if (cuRecord != null) {
					iH = (Integer) cuRecord.getFields().getField("Vertical Pixels").getValue();
					iW = (Integer) cuRecord.getFields().getField("Horizontal Pixels").getValue();
				}
				float fH = iH.floatValue() / iMinH;
				float fW = iW.floatValue() / iMinW;
				if (fW>=fH) {
					iMinW = (int) (iW.floatValue() / fH);
				} else {
					iMinH = (int) (iH.floatValue() / fW);
				}
				sResult = " " + sResult + " ";
				if (sResult.indexOf("Width=#IMINW#")>-1) {
					sResult=sResult.substring(0,sResult.indexOf("Width=#IMINW#")) + "Width=" +  iMinW + sResult.substring(sResult.indexOf("Width=#IMINW#") + 13);
				} else {
					sResult = sResult +  " Width=" + iMinW   + " ";
				}
				if (sResult.indexOf("Height=#IMINH#")>-1) {
					sResult=sResult.substring(0,sResult.indexOf("Height=#IMINH#")) + "Height=" +  iMinH + sResult.substring(sResult.indexOf("Height=#IMINH#") + 14);
				} else {
					sResult = sResult +  " Height=" + iMinH   + " ";
				}
				sResult= sResult.trim();
			} 
			return sResult;
		} catch (Exception e) {
			sResult = " " + sParam + " ";
			if (sResult.indexOf("MinHeight=")>-1) {
				sResult=sResult.substring(0,sResult.indexOf("MinHeight=")) + "Height=" +  "128" + sResult.substring(sResult.indexOf("MinHeight=") + 10);
			}
			if (sResult.indexOf("MinWidth=")>-1) {
				sResult=sResult.substring(0,sResult.indexOf("MinWidth=")) + "Width=" +  "128" + sResult.substring(sResult.indexOf("MinWidth=") + 9);
			}
			sResult= sResult.trim();
			JOptionPane.showMessageDialog(null, "makeConvertMin\r\n\r\nin:"+ sParam + "\r\n\r\nout:" + sResult + "\r\n\r\nERROR:"+e.toString());
			return sResult;
		}
	}

	/**
	 * Characters in the allowed set are kept, CR (13) becomes "<BR>", and every other character
	 * becomes "%" and two hex digits of its code. For example, "/" (47 = 2×16+15) gives "%2F" and
	 * LF gives "%0A".
	 */
	public String textToHTML(String s) {
		String sResult = "";
		String ss = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,!?+-_=;:()";
		for (int i = 0; i < s.length(); i++) {
			if (ss.indexOf(s.substring(i, i + 1)) > -1) {
				sResult = sResult + s.substring(i, i + 1);
			} else {
				int j = s.charAt(i);
				if (j == 13)
				  {
					sResult = sResult + "<BR>";
				} else {
					int k = j / 16;
					sResult = sResult + "%" + decimalToHex(k);
					int l = j - (k * 16);
					sResult = sResult + decimalToHex(l);
				}
			}
		}
		return sResult;
	}

	/**
	 * Every character outside letters, digits, ".", "-", "_" and "%" becomes "_", so the length
	 * never changes. For example, "My Photo.jpg" becomes "My_Photo.jpg".
	 */
	public String checkFileName(String s) {
		String sResult = "";
		String ss = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.-_%";
		for (int i = 0; i < s.length(); i++) {
			if (ss.indexOf(s.substring(i, i + 1)) > -1) {
				sResult = sResult + s.substring(i, i + 1);
			} else {
				sResult = sResult + "_";
			}
		}
		return sResult;
	}

	/**
	 * Maps 0 to 15 onto one hex digit; any other value yields "0".
	 */
	public String decimalToHex(int k) {
		String sResult = "";
		switch (k) {
			case 0 :
				sResult = "0";
				break;
			case 1 :
				sResult = "1";
				break;
			case 2 :
				sResult = "2";
				break;
			case 3 :
				sResult = "3";
				break;
			case 4 :
				sResult = "4";
				break;
			case 5 :
				sResult = "5";
				break;
			case 6 :
				sResult = "6";
				break;
			case 7 :
				sResult = "7";
				break;
			case 8 :
				sResult = "8";
				break;
			case 9 :
				sResult = "9";
				break;
			case 10 :
				sResult = "A";
				break;
			case 11 :
				sResult = "B";
				break;
			case 12 :
				sResult = "C";
				break;
			case 13 :
				sResult = "D";
				break;
			case 14 :
				sResult = "E";
				break;
			case 15 :
				sResult = "F";
				break;
			default :
				sResult = "0";
		}
		return sResult;
	}

	/**
	 * The field's bytes are read as a Pixmap and turned into JPEG at iSize when positive, else at
	 * the larger side (160×120 uses 160). The result is decoded and re-encoded at quality 0.9,
	 * then written over the named file. Exceptions are only printed, so the caller links the name
	 * either way.
	 */
	public void saveTHUMBNAIL(File fFolder, String sFileName, Field cuField, int iSize) {
		try {
			Pixmap cuPixmap = new Pixmap((byte[]) cuField.getValue());
			int iW = cuPixmap.getWidth();
			int iH = cuPixmap.getHeight();
			byte[] jpegData;
			if (iSize > 0) {
				jpegData = cuPixmap.getAsJPEG(iSize);
			} else {
				if (iW > iH) {
					jpegData = cuPixmap.getAsJPEG(iW);
				} else {
					jpegData = cuPixmap.getAsJPEG(iH);
				}
			}
			
			ByteArrayInputStream in = new ByteArrayInputStream(jpegData);
			JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(in);
			BufferedImage bi = decoder.decodeAsBufferedImage();
			ByteArrayOutputStream outst = new ByteArrayOutputStream();
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outst);
			JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
			param.setQuality(0.9F, false);
			encoder.setJPEGEncodeParam(param);
			encoder.encode(bi);
			File f = new File(fFolder.getPath() + "/" + sFileName);
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(outst.toByteArray());
			fo.flush();
			fo.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the list string with the given ID, or "" after printing the stack trace on any
	 * failure.
	 */
	public String getFieldListString(FieldDefinition cuFieldDef, int iID) {
		try {
			StringEnumList cStringList = cuFieldDef.getStringEnumList();
			return cStringList.getStringByID(iID).getString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Each line is trimmed and ended with CRLF, so "  a \n b" gives "a\r\nb\r\n". Any failure
	 * returns "".
	 */
	public String readFile(String sFile) {
		try {
			String sResult = "";
			BufferedReader in = new BufferedReader(new FileReader(sFile));
			String line = "";
			while ((line = in.readLine()) != null)
			{
				sResult = sResult + line.trim() + "\r\n";
			}
			in.close();
			return sResult;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Expands only the four whitespace tokens before writing; <$...$> placeholders are left as
	 * they are.
	 */
	public void writeFileReplace(String sFile, String s, boolean bDelete) {
		String[] sSearch = {"#CR#","#LF#","#CRLF#","#TAB#"} ;
		String[] sBy = {"\r","\n","\r\n","\t"};
		s = myReplaceAll(s, sSearch, sBy);
		writeFile(sFile,s,bDelete);
	}
	
	/**
	 * The two-argument form always replaces any existing file.
	 */
	public void writeFile(String sFile, String s){
		writeFile(sFile,s,true);
	}
	
	/**
	 * With bDelete, an existing file is removed first. The writer then opens in append mode, so
	 * with bDelete false the text is added to the end. FileWriter uses the platform's default
	 * encoding. An IOException becomes a dialog.
	 */
	public void writeFile(String sFile, String s,boolean bDelete) {
		File fFile = new File(sFile);
		try {
			if ((fFile.exists())&&(bDelete)) {
				fFile.delete();
			}
			if (!fFile.exists()) {
				fFile.createNewFile();
			}
			FileWriter fwOut = new FileWriter(fFile, true);
			fwOut.write(s);
			fwOut.flush();
			fwOut.close();
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(null, "QuickExport write file, ERROR:" + e1.toString(), "QuickExport", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * The chooser accepts directories only and uses a new JWindow as owner. Cancel returns null,
	 * and a selection that is not a directory yields its parent.
	 */
	public File getFolder(String s, String sFolder)
	{
		JWindow w = new JWindow();
		JFileChooser chooser = new JFileChooser(sFolder);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle(s);
		int returnVal = chooser.showOpenDialog(w);
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			File f = chooser.getSelectedFile();
			if (f.isDirectory()) {
				return f;
			} else {
				return f.getParentFile();
			}
		}
		else
			return null;
	}

	/**
	 * Same dialog, accepting files or directories and returning the selection unchanged, or null
	 * on cancel.
	 */
	public File getFileOrFolder(String s, String sFolder)
	{
		JWindow w = new JWindow();
		JFileChooser chooser = new JFileChooser(sFolder);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle(s);
		int returnVal = chooser.showOpenDialog(w);
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			File f = chooser.getSelectedFile();
			return f;
		}
		else
			return null;
	}

	/**
	 * Files-only variant; returns the chosen file, or null when the dialog is not approved.
	 */
	public File getFile(String s, String sFolder) {
		JWindow w = new JWindow();
		JFileChooser chooser = new JFileChooser(sFolder);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle(s);
		int returnVal = chooser.showOpenDialog(w);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();
			return f;
		} else {
			return null;
		}
	}
}
