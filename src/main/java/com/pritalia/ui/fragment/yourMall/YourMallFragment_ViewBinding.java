/*
 * Connects YourMallFragment's five view fields to the views with matching ids under a given root
 * view, and clears them again on unbind. The constructor fails if any of those ids is absent or
 * holds a view of another type, and unbind can run only once.
 */
package com.pritalia.ui.fragment.yourMall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class YourMallFragment_ViewBinding implements Unbinder {
    private YourMallFragment target;

    @UiThread
    public YourMallFragment_ViewBinding(YourMallFragment target, View source) {
        this.target = target;

        target.yourMallName = Utils.findRequiredViewAsType(source, R.id.your_mall_name, "field 'yourMallName'", TextView.class);
        target.yourMallCoord = Utils.findRequiredViewAsType(source, R.id.your_mall_coord, "field 'yourMallCoord'", TextView.class);
        target.yourMallTel = Utils.findRequiredViewAsType(source, R.id.your_mall_tel, "field 'yourMallTel'", TextView.class);
        target.yourMallList = Utils.findRequiredViewAsType(source, R.id.your_mall_list, "field 'yourMallList'", LinearLayout.class);
        target.yourMallFooter = Utils.findRequiredViewAsType(source, R.id.your_mall_footer, "field 'yourMallFooter'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        YourMallFragment target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so this binding no longer refers to the fragment.
        this.target = null;

        target.yourMallName = null;
        target.yourMallCoord = null;
        target.yourMallTel = null;
        target.yourMallList = null;
        target.yourMallFooter = null;
    }
}
