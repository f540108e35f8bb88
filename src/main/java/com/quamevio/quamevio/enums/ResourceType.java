package com.quamevio.quamevio.enums;

/**
 * Resource types looked up by name, with the type name Resources.getIdentifier expects.
 */
public enum ResourceType {
    DRAWABLE("drawable");

    private final String resourceType;

    ResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceType() {
        return resourceType;
    }
}
