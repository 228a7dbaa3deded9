/*
 * A single-method predicate that decides whether a character sequence matches.
 */
package app.view;

public interface CharFilter
{
	boolean matches(CharSequence sequence);
}
