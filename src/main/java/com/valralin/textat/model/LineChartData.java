/*
 * Pairs one series of double values with the int color used to draw it; both are fixed at
 * construction.
 */
package com.valralin.textat.model;

public class LineChartData {

    private final double[] data;
    private final int color;

    public LineChartData(double[] data, int color) {
        this.data = data;
        this.color = color;
    }

    public double[] getData() {
        return data;
    }

    public int getColor() {
        return color;
    }
}
