/*
 * Middle levels of the nested tree: this building node lists units, and each unit lists
 * BBKRegisterHouse leaves.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKRegisterUnit {
    public String buildingName;//楼栋名称

    public List<BBKRegisterBuildUnit> subList;

    public class BBKRegisterBuildUnit {
        public String unitName;//单元名称

        public List<BBKRegisterHouse> subList;
    }

}
