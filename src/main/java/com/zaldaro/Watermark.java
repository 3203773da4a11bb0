/*
 * Draws a text label onto JPEG images and re-encodes them, taking the image either from a file or
 * from a Cumulus record field. addWatermarkToFile2 splits one delimited parameter string into the
 * separate settings and hands them to addWatermarkToFile, which reads the file, passes the bytes
 * to addWatermark and writes the result. The record-field methods render the stored Pixmap as a
 * JPEG, watermark it, put the new bytes into a pack and save the record. addWatermark sizes and
 * places the text with valueToInt, which accepts pixels or percentages, and picks the text colour
 * with getColor.
 */
package com.zaldaro;

import com.canto.cumulus.Field;
import com.canto.cumulus.Fields;
import com.canto.cumulus.GUID;
import com.canto.cumulus.Pack;
import com.canto.cumulus.Pixmap;
import com.canto.cumulus.Record;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class Watermark {
    
    public Watermark() {
    }
    
    /**
     * Tokens are matched by a case-insensitive prefix and need an '=' after their first character,
     * so "xpos=5" also sets x. A token that matches no key becomes the mark text, and later tokens
     * overwrite earlier ones. For example, "mark=Draft;x=10%;color=RED" gives mark "Draft", x
     * "10%" and color "RED", and the other settings stay empty.
     */
    public void addWatermarkToFile2(File fileIn, File fileOut, String sParam, String sSep) {
        String sMark = "", sX="", sY="", sSize="", sFont="", sColor="";
        if (sSep == null || sSep.trim().equals("")) sSep = ";";
        // With no parameters every setting stays an empty string, so addWatermark falls back to
        // its defaults.
        if (sParam == null || sParam.trim().equals("")) {
        } else {
            StringTokenizer st = new StringTokenizer(sParam, sSep);
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                // The key "mark" is tested first, so a token such as "mark=x" is never read as an
                // x value.
                if (s.toLowerCase().startsWith("mark") && s.indexOf("=") > 0) sMark = s.substring(s.indexOf("=")+1);
                else if (s.toLowerCase().startsWith("x") && s.indexOf("=") > 0) sX = s.substring(s.indexOf("=")+1);
                else if (s.toLowerCase().startsWith("y") && s.indexOf("=") > 0) sY = s.substring(s.indexOf("=")+1);
                else if (s.toLowerCase().startsWith("font") && s.indexOf("=") > 0) sFont = s.substring(s.indexOf("=")+1);
                else if (s.toLowerCase().startsWith("color") && s.indexOf("=") > 0) sColor = s.substring(s.indexOf("=")+1);
                else if (s.toLowerCase().startsWith("size") && s.indexOf("=") > 0) sSize = s.substring(s.indexOf("=")+1);
                else sMark = s;
            }
        }
        addWatermarkToFile(fileIn, fileOut, sMark, sX, sY, sSize, sFont, sColor);
    }
    /**
     * Does nothing when fileIn does not exist. Every failure, including an undecodable image,
     * comes back as a RuntimeException that names the input file.
     */
    public void addWatermarkToFile(File fileIn, File fileOut, String sMark, String sX, String sY, String sSize, String sFont, String sColor) {
        if (fileIn.exists()) {
            byte[] jpegData = null;
            try {
                try (FileInputStream fi = new FileInputStream(fileIn)) {
                    jpegData = new byte[(int) fileIn.length()];
                    int iRead = 0;
                    // A single read may return fewer bytes than asked for, so the loop keeps
                    // reading until the array is full or the stream ends.
                    while (iRead < jpegData.length) {
                        int n = fi.read(jpegData, iRead, jpegData.length - iRead);
                        if (n < 0) break;
                        iRead += n;
                    }
                }
                ByteArrayOutputStream outst = addWatermark(jpegData, sMark, sX, sY, sSize, sFont, sColor);
                // addWatermark returns null when decoding or encoding fails, and this turns that
                // case into the wrapped exception.
                if (outst == null) throw new IOException("no JPEG picture");
                // The input has been fully read and closed before this point, so fileOut may be
                // the same file as fileIn.
                if (fileOut.exists()) fileOut.delete();
                fileOut.createNewFile();
                try (FileOutputStream fo = new FileOutputStream(fileOut)) {
                    fo.write(outst.toByteArray());
                    fo.flush();
                }
            } catch (Exception e) {
                throw new RuntimeException("Watermark " + fileIn + ": " + e.getMessage(), e);
            }
        }
    }
    
    /**
     * Reads the thumbnail field and writes the result back into the same field.
     */
    public void addWatermarkToThumbnail(Record cuRecord, String sMark, String sX, String sY, String sSize, String sFont, String sColor) {
        addWatermarkToCumulusField(cuRecord, "thumbnail", "thumbnail", sMark, sX, sY, sSize, sFont, sColor);
    }
        
    /**
     * The name "thumbnail" (any case) selects the record's thumbnail field by GUID, and any other
     * name is looked up as a field name. Any exception, such as a missing field or a value that is
     * not a byte array, ends the method without saving anything.
     */
    public void addWatermarkToCumulusField(Record cuRecord, String sFieldFrom, String sFieldTo, String sMark, String sX, String sY, String sSize, String sFont, String sColor) {
        if (cuRecord != null) {
            try {
                Fields cuFields = cuRecord.getFields();
                Field cuField = null;
                if (sFieldFrom.equalsIgnoreCase("thumbnail")) {
                    cuField = cuFields.getFieldByID(GUID.UID_REC_THUMBNAIL);
                } else {
                    cuField = cuFields.getField(sFieldFrom);
                }
                
                
                Pixmap cuPixmap = new Pixmap((byte[])cuField.getValue());
                
                // The existing pack is kept so that its other items carry over, and only the image
                // bytes are replaced below.
                Pack p = cuPixmap.getPack();
                int iW = cuPixmap.getWidth();
                int iH = cuPixmap.getHeight();
                
                byte[] jpegData;
                // The JPEG is requested at the larger side, for example 200 for a 200x150 pixmap.
                if (iW > iH) {
                    jpegData = cuPixmap.getAsJPEG(iW);
                } else {
                    jpegData = cuPixmap.getAsJPEG(iH);
                }
                
                ByteArrayOutputStream outst = addWatermark(jpegData, sMark, sX, sY, sSize, sFont, sColor);
                
                // When watermarking fails the record is left untouched and is not saved.
                if (outst != null) {
                    // replace only the image data in the existing pack
                    p.putItemData(Pack.buildKey("TDat"), Pack.PACK_TYPE_BYTE, outst.toByteArray());
                    Field cuField2 = null;
                    if (sFieldTo.equalsIgnoreCase("thumbnail")) {
                        cuField2 = cuFields.getFieldByID(GUID.UID_REC_THUMBNAIL);
                    } else {
                        cuField2 = cuFields.getField(sFieldTo);
                    }
                    // The whole pack is serialized back into the target field, and the record is
                    // then saved.
                    cuField2.setValue(p.getData(0));
                    cuRecord.save();
                }
            } catch (Exception ex) {
            }
        }
    }
    
    
    
    /**
     * Builds a new record pack from scratch instead of reusing the source pack. Only width,
     * height, bits per pixel, colour mode, compression method, quality and the new JPEG bytes are
     * copied into it.
     */
    public void addWatermarkToCumulusFieldorig(Record cuRecord, String sFieldFrom, String sFieldTo, String sMark, String sX, String sY, String sSize, String sFont, String sColor) {
        if (cuRecord != null) {
            try {
                Fields cuFields = cuRecord.getFields();
                Field cuField = null;
                if (sFieldFrom.equalsIgnoreCase("thumbnail")) {
                    cuField = cuFields.getFieldByID(GUID.UID_REC_THUMBNAIL);
                } else {
                    cuField = cuFields.getField(sFieldFrom);
                }
                
                
                Pixmap cuPixmap = new Pixmap((byte[])cuField.getValue());
                
                
                int iW = cuPixmap.getWidth();
                int iH = cuPixmap.getHeight();
                // These values are read before the image is re-encoded so that they can be written
                // into the new pack.
                int ibpp = cuPixmap.getBitsPerPixel();
                int icm = cuPixmap.getColorMode();
                int icp = cuPixmap.getCompressMethod();
                int iq = cuPixmap.getQuality();
                
                byte[] jpegData;
                if (iW > iH) {
                    jpegData = cuPixmap.getAsJPEG(iW);
                } else {
                    jpegData = cuPixmap.getAsJPEG(iH);
                }
                
                ByteArrayOutputStream outst = addWatermark(jpegData, sMark, sX, sY, sSize, sFont, sColor);
                
                if (outst != null) {
                    Pack p = Pack.newRecordPack();
                    p.putInt(Pack.buildKey("TWid"), iW);
                    p.putInt(Pack.buildKey("THei"), iH);
                    p.putInt(Pack.buildKey("TBpp"), ibpp);
                    p.putInt(Pack.buildKey("TCol"), icm);
                    p.putInt(Pack.buildKey("TCom"), icp);
                    p.putItemData(Pack.buildKey("TDat"), 0, outst.toByteArray());
                    p.putInt(Pack.buildKey("TQua"), iq);
                    
                    Field cuField2 = null;
                    if (sFieldTo.equalsIgnoreCase("thumbnail")) {
                        cuField2 = cuFields.getFieldByID(GUID.UID_REC_THUMBNAIL);
                    } else {
                        cuField2 = cuFields.getField(sFieldTo);
                    }
                    cuField2.setValue(p.getData(0));
                    cuRecord.save();
                }
            } catch (Exception ex) {
            }
        }
    }
    
    /**
     * Returns a plain integer, or a percentage of h when the text ends in "%" or "percent". For
     * example "25%" with h=400 gives 100, "10 percent" with h=200 gives 20, and "33%" of 10
     * truncates to 3. Null, blank or unparsable input returns def, and negative numbers pass
     * through unchanged.
     */
    public int valueToInt(String s, int h, int def) {
        if (s == null || s.trim().equals("")) s = Integer.toString(def);
        int iResult = def;
        s = s.trim();
        try {
            if (s.endsWith("%") || s.toLowerCase().endsWith("percent")) {
                if (s.indexOf("%")>0) {
                    s = s.substring(0, s.indexOf("%"));
                } else {
                    s = s.substring(0, s.toLowerCase().indexOf("percent"));
                }
                s = s.trim();
                iResult = Integer.parseInt(s);
                iResult = h * iResult / 100;
            } else {
                iResult = Integer.parseInt(s);
            }
            return iResult;
        } catch (Exception e) {
            return def;
        }
    }
    
    /**
     * Decodes with the com.sun JPEG codec, draws the mark in bold, and re-encodes at quality 0.9.
     * Any exception, including null or non-JPEG input, makes it return null.
     */
    public ByteArrayOutputStream addWatermark(byte[] jpegData, String sMark, String sX, String sY, String sSize, String sFont, String sColor) {
        try {
            // Decode data...
            ByteArrayInputStream in = new ByteArrayInputStream(jpegData);
            JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(in);
            BufferedImage bi = decoder.decodeAsBufferedImage();
            
            // Strings: we can handle percentage (*100%) or real values
            int iW = bi.getWidth();
            int iH = bi.getHeight();
            
            // The size and y use the image height as the percentage base and x uses the width, and
            // each defaults to 20 pixels.
            int iSize = valueToInt(sSize, iH, 20);
            int iX = valueToInt(sX, iW, 20);
            int iY = valueToInt(sY, iH, 20);
            
            Graphics2D big = bi.createGraphics();
            big.drawImage(bi,null, 0, 0);
            
            if (sColor == null || sColor.trim().equals("")) sColor = "BLACK";
            big.setColor(getColor(sColor));
            
            if (sFont == null || sFont.trim().equals("")) sFont = "Dialog";
            if (sMark == null || sMark.trim().equals("")) sMark = "Watermark";
            
            big.setFont(new Font(sFont, Font.BOLD, iSize));
            // A value below 1 is measured from the centre, so x=-50 on a 400-wide image gives 150
            // and x=0 gives 200. A value past the edge is pulled back, and y, which is the text
            // baseline, becomes height-(size+1). For example a height of 300, size 20 and y=500
            // give 279.
            if (iX <1) iX = bi.getWidth()/2  + iX;
            if (iX > bi.getWidth()) iX = bi.getWidth() -20;
            if (iX <1) iX = 1;
            if (iY <1) iY = bi.getHeight()/2  + iY;
            if (iY > bi.getHeight()) iY = bi.getHeight() -(iSize + 1);
            if (iY <1) iY = 1;

            big.drawString(sMark, iX,iY);
            
            ByteArrayOutputStream outst = new ByteArrayOutputStream();
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outst);
            JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
            // The false argument leaves baseline forcing off for this quality setting.
            param.setQuality(0.9F, false);
            encoder.setJPEGEncodeParam(param);
            encoder.encode(bi);
            
            return outst;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * "R:G:B" with exactly three parts builds an RGB colour, and any other part count gives black.
     * Names are matched case-insensitively, and an unknown name also gives black. A non-numeric or
     * out-of-range component throws, and addWatermark turns that into a null result.
     */
    public Color getColor(String sValue) {
        if (sValue.indexOf(":") > -1) {
            StringTokenizer st = new StringTokenizer(sValue, ":");
            if (st.countTokens() == 3) {
                int R = Integer.parseInt(st.nextToken());
                int G = Integer.parseInt(st.nextToken());
                int B = Integer.parseInt(st.nextToken());
                return new Color(R, G, B);
            } else {
                return Color.black;
            }
            
        } else {
            if (sValue.equalsIgnoreCase("LIGHT_GRAY")) return Color.lightGray;
            else if (sValue.equalsIgnoreCase("GRAY")) return Color.gray;
            else if (sValue.equalsIgnoreCase("BLACK")) return Color.black;
            else if (sValue.equalsIgnoreCase("WHITE")) return Color.white;
            else if (sValue.equalsIgnoreCase("RED")) return Color.red;
            else if (sValue.equalsIgnoreCase("GREEN")) return Color.green;
            else if (sValue.equalsIgnoreCase("BLUE")) return Color.blue;
            else if (sValue.equalsIgnoreCase("CYAN")) return Color.cyan;
            else if (sValue.equalsIgnoreCase("DARK_GRAY")) return Color.darkGray;
            else if (sValue.equalsIgnoreCase("MAGENTA")) return Color.magenta;
            else if (sValue.equalsIgnoreCase("ORANGE")) return Color.orange;
            else if (sValue.equalsIgnoreCase("YELLOW")) return Color.yellow;
            else return Color.black;
        }
    }
}
