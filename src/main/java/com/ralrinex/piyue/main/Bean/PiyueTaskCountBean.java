/*
 * Extends BaseBean with one public String field, markingTaskCount.
 */
package com.ralrinex.piyue.main.Bean;

import com.ralrinex.piyue.common.bean.BaseBean;


public class PiyueTaskCountBean extends BaseBean {

    public String markingTaskCount;
}
