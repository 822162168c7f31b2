/*
 * Holds one store order and can only be built through the nested Builder, because the constructor
 * is private. The Builder starts from defaults: a count of 1, a unit price of PRICE, empty strings
 * and a null product name. create() copies every field into a new order and computes the total
 * once. SuperStoreUtility.getEncodeData reads the order's getters to write each field into the
 * request text.
 */
package com.zenvetia.bcr.worldcard.superstore;

public class PPMarketOrder {
    /**
     * Public and not final. Builder reads it in its field initializer, so a change affects only
     * builders created afterwards.
     */
    public static int PRICE = 1590;
    private String mProductName;
    private int mProductCount;
    private int mProductUnitPrice;
    /**
     * Set only in create(), as unit price × count; no setter changes it later.
     */
    private int mProductTotalPrice;
    private String mCustomerName;
    private String mCustomerPhone;
    private boolean mIsNeedBusinessNumber;
    private String mBusinessNumber;
    private String mBusinessTitle;
    private String mFamilyStoreNumber;
    private String mNote;
    private String mInfo;

    private PPMarketOrder() {}

    public static class Builder {
        /**
         * No default, so it stays null unless set. String concatenation in getEncodeData would
         * then write the text "null".
         */
        private String mProductName;
        /**
         * An order built without setProductCount is for one unit at PRICE.
         */
        private int mProductCount = 1;
        private int mProductUnitPrice = PRICE;
        private String mCustomerName = "";
        private String mCustomerPhone = "";
        private boolean mIsNeedBusinessNumber;
        private String mBusinessNumber = "";
        private String mBusinessTitle = "";
        /**
         * Defaults to "" because getEncodeData calls replaceAll on the note, which a null note
         * could not take.
         */
        private String mNote = "";
        private String mFamilyStoreNumber = "";
        private String mInfo = "";

        /**
         * Each call returns a new order from the builder's current values, so the builder can be
         * changed and reused. With unit price 1590 and count 3, the total is 4770.
         */
        public PPMarketOrder create() {
            PPMarketOrder marketOrder = new PPMarketOrder();
            marketOrder.mProductName = mProductName;
            marketOrder.mProductCount = mProductCount;
            marketOrder.mProductUnitPrice = mProductUnitPrice;
            marketOrder.mProductTotalPrice = mProductUnitPrice * mProductCount;
            marketOrder.mCustomerName = mCustomerName;
            marketOrder.mCustomerPhone = mCustomerPhone;
            marketOrder.mIsNeedBusinessNumber = mIsNeedBusinessNumber;
            marketOrder.mBusinessNumber = mBusinessNumber;
            marketOrder.mBusinessTitle = mBusinessTitle;
            marketOrder.mNote = mNote;
            marketOrder.mFamilyStoreNumber = mFamilyStoreNumber;
            marketOrder.mInfo = mInfo;
            return marketOrder;
        }

        public void setProductName(String aProductName) {
            mProductName = aProductName;
        }

        public void setProductCount(int aProductCount) {
            mProductCount = aProductCount;
        }

        public void setProductUnitPrice(int aProductUnitPrice) {
            mProductUnitPrice = aProductUnitPrice;
        }

        public void setCustomerName(String aCustomerName) {
            mCustomerName = aCustomerName;
        }

        public void setCustomerPhone(String aCustomerPhone) {
            mCustomerPhone = aCustomerPhone;
        }

        public void setIsNeedBusinessNumber(boolean aIsNeedBusinessNumber) {
            mIsNeedBusinessNumber = aIsNeedBusinessNumber;
        }

        public void setBusinessNumber(String aBusinessNumber) {
            mBusinessNumber = aBusinessNumber;
        }

        /**
         * Stores into the business title field, which both getBusinessTitle methods return.
         */
        public void setBusinessName(String aBusinessName) {
            mBusinessTitle = aBusinessName;
        }

        public void setNote(String aNote) {
            mNote = aNote;
        }

        public void setFamilyStoreNumber(String aFamilyStoreNumber) {
            mFamilyStoreNumber = aFamilyStoreNumber;
        }

        public void setInfo(String aInfo) {
            mInfo = aInfo;
        }

        public String getProductName() {
            return mProductName;
        }

        public int getProductUnitPrice() {
            return mProductUnitPrice;
        }

        public int getProductCount() {
            return mProductCount;
        }

        public String getCustomerName() {
            return mCustomerName;
        }

        public String getCustomerPhone() {
            return mCustomerPhone;
        }

        public boolean getIsNeedBusinessNumber() {
            return mIsNeedBusinessNumber;
        }

        public String getBusinessNumber() {
            return mBusinessNumber;
        }

        public String getBusinessTitle() {
            return mBusinessTitle;
        }

        public String getNote() {
            return mNote;
        }

        public String getFamilyStoreNumber() {
            return mFamilyStoreNumber;
        }
    }

    public String getProductName() {
        return mProductName;
    }

    public int getProductCount() {
        return mProductCount;
    }

    public int getProductUnitPrice() {
        return mProductUnitPrice;
    }

    public int getProductTotalPrice() {
        return mProductTotalPrice;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public String getCustomerPhone() {
        return mCustomerPhone;
    }

    public boolean getIsNeedBusinessNumber() {
        return mIsNeedBusinessNumber;
    }

    public String getBusinessNumber() {
        return mBusinessNumber;
    }

    public String getBusinessTitle() {
        return mBusinessTitle;
    }

    public String getFamilyStoreNumber() {
        return mFamilyStoreNumber;
    }

    public String getNote() {
        return mNote;
    }

    public String getInfo() {
        return mInfo;
    }
}
