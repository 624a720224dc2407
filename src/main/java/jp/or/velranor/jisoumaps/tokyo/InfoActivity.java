package jp.or.velranor.jisoumaps.tokyo;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.map.NamedStrings;

/**
 * Shows the config's info sections: each header, its rows, then its footer.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup list = showList(this, R.string.info);

        ArrayList<NamedStrings> sections = AppController.getInstance().sections;
        if (sections == null) {
            return;
        }
        for (NamedStrings section : sections) {
            addText(list, section.header, R.style.TextAppearance_AppCompat_Title);
            if (section.rows != null) {
                for (String row : section.rows) {
                    addText(list, row, R.style.TextAppearance_AppCompat_Body1);
                }
            }
            addText(list, section.footer, R.style.TextAppearance_AppCompat_Caption);
        }
    }

    /**
     * Sets the list layout with its toolbar (up goes to the manifest's parent) and returns the list.
     */
    static ViewGroup showList(AppCompatActivity activity, int title) {
        activity.setContentView(R.layout.activity_list);
        activity.setSupportActionBar(activity.findViewById(R.id.toolbar));
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle(title);
        return activity.findViewById(R.id.list);
    }

    /**
     * Adds one line of text; a missing text adds nothing.
     */
    static void addText(ViewGroup list, String text, int appearance) {
        if (text == null) {
            return;
        }
        TextView view = new TextView(list.getContext());
        view.setTextAppearance(appearance);
        view.setPadding(0, 8, 0, 8);
        view.setText(text);
        list.addView(view);
    }
}
