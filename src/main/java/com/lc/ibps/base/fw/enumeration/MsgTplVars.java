/*
 * Holds message template placeholder tokens; getName gives the token that message variable maps
 * are keyed by.
 */
package com.lc.ibps.base.fw.enumeration;

public enum MsgTplVars {
	/**
	 * 用户名
	 */
    PERSON_NAME("@@_PersonName");
	
    private final  String name;
    
    private MsgTplVars(String name){
        this.name = name;
    }
    
    public String getName(){
        return this.name;
    }
}
