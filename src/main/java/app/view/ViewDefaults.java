/*
 * Fixed layout defaults for any ViewFactory: centered gravity, zero margins and zero offsets; the
 * argument is never read.
 */
package app.view;

import android.view.Gravity;

public final class ViewDefaults
{
	public static float getDefaultVerticalMargin(ViewFactory<?> content)
	{
		return 0f;
	}

	public static float getDefaultHorizontalMargin(ViewFactory<?> content)
	{
		return 0f;
	}

	public static int getDefaultGravity(ViewFactory<?> content)
	{
		return Gravity.CENTER;
	}

	public static int getDefaultXOffset(ViewFactory<?> content)
	{
		return 0;
	}

	public static int getDefaultYOffset(ViewFactory<?> content)
	{
		return 0;
	}
}
