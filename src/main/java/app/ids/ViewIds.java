package app.ids;

import jp.or.velranor.jisoumaps.tokyo.R;

/**
 * View tag keys; View.setTag(int, Object) takes only resource ids.
 */
public final class ViewIds {
    public static final int childrenAlphaTag = R.id.childrenAlphaTag;
}
