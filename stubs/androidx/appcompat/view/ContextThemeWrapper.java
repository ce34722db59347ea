// Stand-in for AppCompat's ContextThemeWrapper: lets the JVM verify Glide's DrawableDecoderCompat, which names
// it; without AppCompatResources Glide then loads placeholders through the framework, as it does without AppCompat.
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
