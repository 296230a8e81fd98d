/*
 * One pie-chart slice with a fixed label, int value and color, plus a sweep angle that can change
 * after construction.
 */
package com.valralin.textat.model;

public class PieChartData {

    private final String label;
    private final int data;
    private float angleData;
    private final int color;

    public PieChartData(String label, int data, int color) {
        this.label = label;
        this.data = data;
        this.color = color;
    }

    /**
     * angleData arrives as an int and is widened to float; the three-argument constructor instead
     * leaves it at 0 until setAngleData is called.
     */
    public PieChartData(String label, int data, int angleData, int color) {
        this.label = label;
        this.data = data;
        this.angleData = angleData;
        this.color = color;
    }

    public void setAngleData(float angleData) {
        this.angleData = angleData;
    }

    public float getAngleData() {
        return angleData;
    }

    public int getColor() {
        return color;
    }

    public int getData() {
        return data;
    }

    public String getLabel() {
        return label;
    }
}
