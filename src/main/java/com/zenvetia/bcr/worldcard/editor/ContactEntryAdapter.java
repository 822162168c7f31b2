package com.zenvetia.bcr.worldcard.editor;

/**
 * Holds Entry, the base of the editor's rows.
 */
public class ContactEntryAdapter {

    /**
     * One row of a contact: its kind (EditContactActivity's CONTACTS_KIND_*), its label, up to
     * seven texts (an address uses all seven parts) and the lines its text field shows.
     */
    public static class Entry {
        public int kind;
        public String label;
        public String data1;
        public String data2;
        public String data3;
        public String data4;
        public String data5;
        public String data6;
        public String data7;
        public int maxLines;
    }
}
