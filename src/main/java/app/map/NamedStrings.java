package app.map;

import java.util.ArrayList;

public class NamedStrings {

    public String name;

    public String label;

    /**
     * Nothing here initializes values, so it stays null until assigned.
     */
    public ArrayList<String> values;
}
