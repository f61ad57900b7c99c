/*
 * Resolves resources and views by their string names at run time, through Resources.getIdentifier
 * and the context's own package name. Each typed getter fixes the type string passed to getResId.
 * The drawable, string, view and inflate helpers look up the id this way and pass it straight to
 * the platform call. An unknown name gives id 0, which the id getters return unchanged. The
 * visibility helpers accept null views and hide with GONE.
 */
package com.melberel.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Looks resources up by name in the app's package, since the SDK has no generated R class.
 */
public class ResourceUtil {

    public static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists; for example,
        // getLayoutId(context, "no_such_layout") gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getResId(context, name, "color");
    }

    public static int getAnimId(Context context, String name) {
        return getResId(context, name, "anim");
    }

    public static int getRawId(Context context, String name) {
        return getResId(context, name, "raw");
    }

    public static int getMenuId(Context context, String name) {
        return getResId(context, name, "menu");
    }

    public static Drawable getDrawable(Context context, String name) {
        // With an unknown name the id is 0, and getDrawable throws Resources.NotFoundException
        // rather than returning null.
        return context.getDrawable(getDrawableId(context, name));
    }

    public static String getString(Context context, String name) {
        return context.getString(getResId(context, name, "string"));
    }

    public static String format(Context context, String name, Object... formatArgs) {
        // formatArgs fill the string resource's format placeholders, as String.format would.
        return context.getString(getResId(context, name, "string"), formatArgs);
    }

    public static <T extends View> T findView(Activity activity, String name) {
        // The generic return type lets callers assign the result to any View subtype without a
        // cast; a wrong type fails with ClassCastException at the assignment.
        return activity.findViewById(getResId(activity, name, "id"));
    }

    public static <T extends View> T findChildView(View parent, String name) {
        // Searches only the parent and its descendants, and takes the package name from the
        // parent's context.
        return parent.findViewById(getResId(parent.getContext(), name, "id"));
    }

    /**
     * The view is inflated with the parent's layout params but not attached to it.
     */
    public static View inflate(Context context, String name, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(getLayoutId(context, name), parent, false);
    }

    public static void hide(View view) {
        setVisible(view, false);
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE also removes the view's space from layout, unlike INVISIBLE.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
