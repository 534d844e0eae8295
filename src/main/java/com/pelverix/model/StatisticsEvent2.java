/*
 * Holds a second set of statistics event key strings as public constants, each value spelled in
 * Mixed_Case; the class has no methods or instance state.
 */
package com.pelverix.model;

import java.io.Serializable;

public class StatisticsEvent2 implements Serializable
{

    /**
     * Fixed id; the class has only static members, so there is no instance state to serialize.
     */
    private static final long serialVersionUID = 1L;

    public static final String Person_Balance = "Person_Balance";

    public static final String Person_Comment = "Person_Comment";

    /**
     * Reader-side keys run from here to Read_Batch_PV, each named as in its value apart from this
     * first one and SPEAKING_OPERATION.
     */
    public static final String READ_EXCERPT_SHARE = "Read_Excerpt_Share";

    public static final String SPEAKING_OPERATION = "Speaking_Operation";

    public static final String Read_Tabbar_Click = "Read_Tabbar_Click";

    public static final String Read_Schedule_Click = "Read_Schedule_Click";

    public static final String Read_Nav_Click = "Read_Nav_Click";

    public static final String Read_Single_Click = "Read_Single_Click";

    public static final String Read_Chapter_Comment = "Read_Chapter_Comment";

    public static final String Read_Single_PV = "Read_Single_PV";

    public static final String Read_Batch_PV = "Read_Batch_PV";

    public static final String Purchase_Succeed = "Purchase_Succeed";

    public static final String Recharge_Source = "Recharge_Source";
}
