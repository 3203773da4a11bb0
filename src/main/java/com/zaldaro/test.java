/*
 * Runs QuickExport.makeConvert with a null first argument and a fixed space-separated settings
 * string.
 */
package com.zaldaro;

public class test {
    /** Creates a new instance of test */
    public test() {
    }
    public static void amain(String[] argv) {
        String stest = "JPEGQuality=10 Format=JPEG Resolution=150.0 MaxWidth=128 MaxHeight=128";
        QuickExport quickExport = new QuickExport();
        quickExport.makeConvert(null, stest);
    }
}
