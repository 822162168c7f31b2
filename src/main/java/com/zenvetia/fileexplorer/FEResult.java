package com.zenvetia.fileexplorer;

import java.io.Serializable;

/**
 * Serializable result holding the chosen paths.
 */
public class FEResult implements Serializable{
    /**
     * RESULT to content data.
     */
    public String[] mAllPath;
    /**
     * RESULT to control which language was in language list.
     */
    public byte mLanguage;
    
    /**
     * mLanguage stays 0 here.
     */
    public FEResult(String[] aAllPath) {
        this.mAllPath = aAllPath;
    }
    
    public FEResult(String[] aAllPath, byte aResultLanguage) {
        this.mAllPath = aAllPath;
        this.mLanguage = aResultLanguage;
    }
}
