/*
 * Contract for a module that is set up with an Application, shows, hides or re-texts content and
 * creates an AdManager.
 */
package app.view;

import android.app.Application;

import app.handler.AdManager;

public interface ViewModule
{
	AdManager createController(Application app);
	void hide();
	void show(ViewFactory<?> content);
	void setText(CharSequence text);
	void setup(Application app);
}
