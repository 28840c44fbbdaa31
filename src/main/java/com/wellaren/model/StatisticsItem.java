/*
 * Pairs a label with its value, both held as text.
 */
package com.wellaren.model;

public class StatisticsItem {
    public String label;
    public String value;
}
