/*
 * Product code and pkValue pair, both as text; ApiClient.addToEvidenceBase sends a list of these
 * as JSON.
 */
package com.nortetor.ip360.modle;

public class ProductPKValueCode {
    private String productCode;
    private String pkValue;

    public String getProductCode() { return productCode; }
    public void setProductCode(String productCode) { this.productCode = productCode; }
    public String getPkValue() { return pkValue; }
    public void setPkValue(String pkValue) { this.pkValue = pkValue; }
}
