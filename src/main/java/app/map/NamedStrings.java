package app.map;

import java.util.ArrayList;

public class NamedStrings {

    public String header;

    public String footer;

    /**
     * Nothing here initializes rows, so it stays null until assigned.
     */
    public ArrayList<String> rows;
}
