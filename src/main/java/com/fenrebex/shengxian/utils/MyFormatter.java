package com.fenrebex.shengxian.utils;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** 饼图数值的格式（图表已 setUsePercentValues） */
public class MyFormatter implements ValueFormatter {
}
