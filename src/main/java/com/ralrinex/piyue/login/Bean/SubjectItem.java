/*
 * Serializable pair of a subject id and a name, with public fields.
 */
package com.ralrinex.piyue.login.Bean;

import java.io.Serializable;

public class SubjectItem implements Serializable{
    public String subjectId; 
    public String subjectName; 
}
