package com.oblerio.sharedPref;

/**
 * Each constant's value is the preference key it is stored under; changing a string orphans values
 * saved under the old key.
 */
public enum ConfigValueTag {
	UUID("UUID"),
	PROFESSION("PROFESSION"),
	ALREADYBINDBAIDUPUSH("ALREADYBINDBAIDUPUSH"),
	HASLOOKPEERCONSULTDETAIL("HASLOOKPEERCONSULTDETAIL"),
	DOCTORREALNAME("DOCTORREALNAME");
	
	/**
     * The value of the tag
     */
    private String value = null;
    /**
     * Get the vlaue of the tag
     *
     * @return the value of the tag
     */
    public String getValue() {
        return value;
    }
    /**
     * Constructor of ConfigValueTag
     *
     * @param tag Tag string
     */
    ConfigValueTag(String tag) {
        this.value = tag;
    }
}
