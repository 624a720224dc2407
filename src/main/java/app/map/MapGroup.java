/*
 * Plain data holder pairing a group name with its list of MapInfo entries.
 */
package app.map;

import java.util.ArrayList;

public class MapGroup {

    public String name;

    public ArrayList<MapInfo> maps;
}
