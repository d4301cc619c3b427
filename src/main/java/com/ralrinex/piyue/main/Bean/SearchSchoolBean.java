package com.ralrinex.piyue.main.Bean;

import com.ralrinex.piyue.common.bean.BaseBean;
import com.ralrinex.piyue.login.Bean.SchoolItem;

import java.util.ArrayList;

/**
 * 描述：搜索学校bean类
 */


public class SearchSchoolBean extends BaseBean{


    /**
     *isMore是否有更多
     */
    public int isMore;
    /**
     * schoolItems搜索学校集合
     */
    public ArrayList<SchoolItem> schoolItems;

}
