/*
 * Bundles a ClinicService with a Product and two forms of specification data, a map of named
 * values and a separate attribute string. Each setter stores only its own field, so nothing here
 * keeps the map and the string consistent with each other.
 */
package com.oblerio.yixin.core.model;

import java.util.Map;

public class ClinicProductWrap {
    private ClinicService clinicService;
    private Product product;
    /**
     * Stored by reference; the getter returns the same Map, so changes made through it are seen by
     * every holder of this wrapper.
     */
    private Map<String,Object> specServiceMap;
    private String specAttrsString;

    public Map<String, Object> getSpecServiceMap() {
        return specServiceMap;
    }

    public String getSpecAttrsString() {
        return specAttrsString;
    }

    public void setSpecAttrsString(String specAttrsString) {
        this.specAttrsString = specAttrsString;
    }

    public void setSpecServiceMap(Map<String, Object> specServiceMap) {
        this.specServiceMap = specServiceMap;
    }

    public ClinicService getClinicService() {
        return clinicService;
    }

    public void setClinicService(ClinicService clinicService) {
        this.clinicService = clinicService;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
