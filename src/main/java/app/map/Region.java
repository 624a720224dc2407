/*
 * Holds a named bounding box as nullable north, east, west and south values.
 */
package app.map;

public class Region {

    public String name;

    public Double north;

    public Double east;

    public Double west;

    public Double south;
}
