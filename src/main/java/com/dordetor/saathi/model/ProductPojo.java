package com.dordetor.saathi.model;

/**
 * A product that can be shared into the chat.
 */
public class ProductPojo {

    private String productName;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
