/*
 * Serializable pair of a school id and a name; its only constructor takes both values.
 */
package com.ralrinex.piyue.login.Bean;

import java.io.Serializable;

public class SchoolItem implements Serializable{
	
	public SchoolItem(String schoolId,String schoolName){
		this.schoolId = schoolId;
		this.schoolName = schoolName;
	}
	
	public String schoolId;
    public String schoolName; 
}
