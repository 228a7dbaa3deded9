/*
 * Creates a view for a context and describes where it is placed: gravity, margins and offsets.
 */
package app.view;

import android.content.Context;
import android.view.View;

public interface ViewFactory<V extends View>
{
	V createView(Context context);

	int getGravity();

	float getHorizontalMargin();

	int getXOffset();

	int getYOffset();

	float getVerticalMargin();
}
