/*
 * Pairs a subject id with its display name. The class is Serializable, so instances can travel in
 * Intent or Bundle extras.
 */
package com.ralrinex.piyue.history.bean;

import java.io.Serializable;

public class HistorySubject implements Serializable {
    private static final long serialVersionUID = -2938728000701056316L;
    public String subjectId;
    public String subjectName;

    public HistorySubject(String subjectId, String subjectName) {
        this.subjectId = subjectId;
        this.subjectName = subjectName;
    }
}
