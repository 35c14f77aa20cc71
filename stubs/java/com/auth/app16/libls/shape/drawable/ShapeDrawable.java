// Stand-in for the Shape library's ShapeDrawable: the platform ShapeDrawable under the library's name.
package com.auth.app16.libls.shape.drawable;

public class ShapeDrawable extends android.graphics.drawable.ShapeDrawable {
}
